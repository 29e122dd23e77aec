// Stand-in for a small reflection utility library (com.common.reflect; not served by any
// registry). It really calls the named methods, hidden ones too; any failure gives null.
package com.common.reflect;

import java.lang.reflect.Method;

public class ReflectHelper {

    private ReflectHelper() {
    }

    /**
     * Calls className.methodName(args) and returns its result, or null on any failure.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        return ReflectUtils.invokeStaticMethod(className, methodName, types, args);
    }

    /**
     * Calls target.methodName(args), looking the method up in the target's class and then in its
     * superclasses, and returns its result, or null on any failure.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] types, Object[] args) {
        try {
            return invoke(target.getClass(), target, methodName, types, args);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    private static Object invoke(Class<?> cls, Object target, String methodName, Class<?>[] types, Object[] args)
            throws Exception {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, types);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + methodName);
    }
}

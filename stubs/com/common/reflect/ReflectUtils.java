// Stand-in for a small reflection utility library (com.common.reflect; not served by any
// registry). It really calls the named static method; any failure gives null.
package com.common.reflect;

import java.lang.reflect.Method;

public class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * Calls className.methodName(args) and returns its result, or null when the class or method
     * is missing or the call fails.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}

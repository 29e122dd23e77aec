/*
 * Calls a public method by name through reflection and returns its result, or null when the call
 * cannot be made or fails.
 */
package com.melsavio.filemanager.util;

import java.lang.reflect.Method;

public class ReflectUtils {
	public static Object invoke(
			Object instance, String method_name) {
		return invoke(instance, method_name, null);
	}

	/**
	 * Parameter types are taken from each argument's runtime class. A method declared with a
	 * supertype, interface or primitive parameter, such as int for an Integer argument, is
	 * therefore not found and null is returned. A null element throws NullPointerException here.
	 */
	public static Object invoke(
			Object instance, String method_name, Object[] args) {
		Object obj = null;
		if ((args == null) || (args.length == 0)) {
			obj = invoke(instance, method_name, null, null);
		} else {
			Class[] argsClass = new Class[args.length];
			for (int i = 0; i < args.length; i++) {
				argsClass[i] = args[i].getClass();
			}

			obj = invoke(instance, method_name, argsClass, args);
		}

		return obj;
	}

	/**
	 * getMethod sees only public methods, inherited ones included. Any exception, whether from a
	 * null instance, lookup or the invoked method itself, gives null, and a void method also
	 * yields null.
	 */
	public static Object invoke(
			Object instance, String method_name, Class<?>[] argsType, Object[] args) {
		Object obj = null;
		try {
			Class cls = instance.getClass();
			Method method = cls.getMethod(method_name, argsType);
			obj = method.invoke(instance, args);
		} catch (Exception ex) {
			// any failure yields null
		}

		return obj;
	}
}

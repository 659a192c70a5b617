/*
 * Thin wrappers over java.lang.reflect that look up a declared method or constructor, make it
 * accessible and invoke it. Lookup and call are split so a caller can keep the Method or
 * Constructor and reuse it.
 */
package com.calsalia.app.maia.core.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    public static Method getMethod(Class<?> clazz, String name, Class<?>... paramTypes) throws NoSuchMethodException {
        // getDeclaredMethod finds private members declared on clazz itself, but never inherited
        // ones.
        Method method = clazz.getDeclaredMethod(name, paramTypes);
        method.setAccessible(true);
        return method;
    }

    public static Object invokeMethod(Method method, Object target, Object... args)
            throws InvocationTargetException, IllegalAccessException {
        return method.invoke(target, args);
    }

    public static Constructor<?> getConstructor(Class<?> clazz, Class<?>... paramTypes) throws NoSuchMethodException {
        Constructor<?> constructor = clazz.getDeclaredConstructor(paramTypes);
        constructor.setAccessible(true);
        return constructor;
    }

    public static Object getNewInstance(Constructor<?> constructor, Object... args)
            throws InvocationTargetException, IllegalAccessException, InstantiationException {
        return constructor.newInstance(args);
    }
}

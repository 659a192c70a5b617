package com.calsalia.app.maia.base.util;

import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * Calls the method of className (also a hidden one) on target; null when it is missing or
     * fails.
     */
    public static Object invokeMethod(Object target, String className, String methodName,
                                      Class<?>[] paramTypes, Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            LogUtils.e(e);
            return null;
        }
    }
}

/*
 * Extracts the type argument that an object's runtime class supplies to its generic supertype,
 * either one level deep (first) or two levels deep (second: the first argument nested inside the
 * first argument). The two entry points check the generic interfaces declared directly on the
 * runtime class and use the interface helpers when any exist, otherwise they fall back to the
 * generic superclass. Each helper throws IllegalArgumentException when a needed type argument is
 * absent.
 */
package com.calsalia.app.maia.network.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericTypeUtils {
    public GenericTypeUtils() {
    }

    /**
     * For an anonymous new Callback<List<User>>(){} that implements a generic interface, this
     * returns List<User>; a class with no interface that extends Base<User> yields User.
     * getGenericInterfaces lists only interfaces declared on the runtime class itself, not
     * inherited ones.
     */
    public static <T> Type getFirstGenericType(T t) throws IllegalArgumentException {
        Type[] types = t.getClass().getGenericInterfaces();
        return types.length > 0 ? getInterfaceFirstGenericType(types) : getClassFirstGenericType(t);
    }

    /**
     * Same dispatch as getFirstGenericType, but it descends one level further:
     * Callback<Response<User>> yields User.
     */
    public static <T> Type getSecondGenericType(T t) throws IllegalArgumentException {
        Type[] types = t.getClass().getGenericInterfaces();
        return types.length > 0 ? getInterfaceSecondGenericType(types) : getClassSecondGenericType(t);
    }

    /**
     * Reads the superclass as written in the extends clause; a raw or non-generic superclass is
     * not a ParameterizedType and is rejected.
     */
    public static <T> Type getClassFirstGenericType(T t) throws IllegalArgumentException {
        Type type = t.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalArgumentException("未指定泛型类型");
        } else {
            Type[] types = ((ParameterizedType)type).getActualTypeArguments();
            if (types.length <= 0) {
                throw new IllegalArgumentException("未指定泛型类型");
            } else {
                return types[0];
            }
        }
    }

    /**
     * The first type argument must itself be parameterized. With extends Base<List<User>> this
     * returns User, while extends Base<User> throws because User has no arguments.
     */
    public static <T> Type getClassSecondGenericType(T t) throws IllegalArgumentException {
        Type type = t.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalArgumentException("未指定泛型类型");
        } else {
            Type[] types = ((ParameterizedType)type).getActualTypeArguments();
            if (types.length <= 0) {
                throw new IllegalArgumentException("未指定泛型类型");
            } else if (types[0] instanceof ParameterizedType) {
                types = ((ParameterizedType)types[0]).getActualTypeArguments();
                if (types.length <= 0) {
                    throw new IllegalArgumentException("未指定多重泛型类型");
                } else {
                    return types[0];
                }
            } else {
                throw new IllegalArgumentException("未指定多重泛型类型");
            }
        }
    }

    /**
     * Walks every interface and overwrites returnType each time, so with several interfaces the
     * result is the first argument of the last one. One non-generic interface anywhere in the
     * array makes the whole call throw. An empty array returns null.
     */
    public static Type getInterfaceFirstGenericType(Type[] types) throws IllegalArgumentException {
        Type returnType = null;
        Type[] allTypes = types;
        int count = types.length;

        for(int i = 0; i < count; ++i) {
            Type type = allTypes[i];
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalArgumentException("未指定泛型类型");
            }

            Type[] nextTypes = ((ParameterizedType)type).getActualTypeArguments();
            if (nextTypes.length <= 0) {
                throw new IllegalArgumentException("未指定泛型类型");
            }

            returnType = nextTypes[0];
        }

        return returnType;
    }

    /**
     * Same loop as the first-type helper, but it takes the first argument of each interface's
     * first argument; the last interface wins.
     */
    public static Type getInterfaceSecondGenericType(Type[] types) throws IllegalArgumentException {
        Type returnType = null;
        Type[] allTypes = types;
        int count = types.length;

        for(int i = 0; i < count; ++i) {
            Type nextType = allTypes[i];
            if (!(nextType instanceof ParameterizedType)) {
                throw new IllegalArgumentException("未指定泛型类型");
            }

            Type[] nextTypes = ((ParameterizedType)nextType).getActualTypeArguments();
            if (nextTypes.length <= 0) {
                throw new IllegalArgumentException("未指定泛型类型");
            }

            if (!(nextTypes[0] instanceof ParameterizedType)) {
                throw new IllegalArgumentException("未指定多重泛型类型");
            }

            nextTypes = ((ParameterizedType)nextTypes[0]).getActualTypeArguments();
            if (nextTypes.length <= 0) {
                throw new IllegalArgumentException("未指定多重泛型类型");
            }

            returnType = nextTypes[0];
        }

        return returnType;
    }
}

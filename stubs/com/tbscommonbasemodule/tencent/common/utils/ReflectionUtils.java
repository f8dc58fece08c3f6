// Stand-in for the outside base library's ReflectionUtils: calls a method by name, answering
// null when it is missing or throws.
package com.tbscommonbasemodule.tencent.common.utils;

import java.lang.reflect.Method;

public class ReflectionUtils {
    public static Object invokeInstance(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        return invoke(target.getClass(), target, name, types, args);
    }

    public static Object invokeStatic(Class<?> clazz, String name, Class<?>[] types, Object... args) {
        return invoke(clazz, null, name, types, args);
    }

    private static Object invoke(Class<?> clazz, Object target, String name, Class<?>[] types, Object[] args) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }
}

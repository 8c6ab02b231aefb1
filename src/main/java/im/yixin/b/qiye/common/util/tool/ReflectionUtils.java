package im.yixin.b.qiye.common.util.tool;

import java.lang.reflect.Method;

/**
 * Calls a method by name, also a hidden or private one, on an object or its superclasses.
 */
public class ReflectionUtils {

    /**
     * Calls the method named name that takes as many arguments as given (null: none). Returns its
     * result, or null when there is no such method or the call failed.
     */
    public static Object invokeMethod(Object target, String name, Object[] args) {
        if (target == null || name == null) {
            return null;
        }
        int count = args == null ? 0 : args.length;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == count) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args == null ? new Object[0] : args);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}

package im.yixin.b.qiye.module.clouddisk.util;

import im.yixin.qiye.common.util.Logger;

/**
 * The cloud disk's log: each line is tagged with the given tag, or the simple class name of the
 * object that writes it.
 */
public class L {

    private static String tag(Object who) {
        if (who == null) {
            return "CloudDisk";
        }
        if (who instanceof String) {
            return (String) who;
        }
        return who instanceof Class ? ((Class<?>) who).getSimpleName() : who.getClass().getSimpleName();
    }

    public static void d(Object who, String msg) {
        Logger.debug(tag(who), msg);
    }

    public static void i(Object who, String msg) {
        Logger.info(tag(who), msg);
    }

    public static void e(Object who, String msg) {
        Logger.error(tag(who), msg);
    }
}

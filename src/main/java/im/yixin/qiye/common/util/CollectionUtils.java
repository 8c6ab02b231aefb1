package im.yixin.qiye.common.util;

import java.util.Collection;
import java.util.List;

/**
 * Checks on collections that accept null.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** index points at an element of list. */
    public static boolean isValidIndex(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean isIndexValid(List<?> list, int index) {
        return isValidIndex(list, index);
    }

    public static boolean isInRange(List<?> list, int index) {
        return isValidIndex(list, index);
    }
}

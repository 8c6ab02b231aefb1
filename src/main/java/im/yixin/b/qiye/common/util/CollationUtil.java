package im.yixin.b.qiye.common.util;

// SKELETON (being written)
public class CollationUtil {
}

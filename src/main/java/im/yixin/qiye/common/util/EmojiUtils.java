package im.yixin.qiye.common.util;

// SKELETON (being written)
public class EmojiUtils {
}

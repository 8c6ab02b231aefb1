package im.yixin.qiye.common.util2;

// SKELETON (being written)
public class ClipboardHelper {
}

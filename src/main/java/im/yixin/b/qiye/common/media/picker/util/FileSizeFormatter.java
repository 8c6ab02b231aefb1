package im.yixin.b.qiye.common.media.picker.util;

// SKELETON (being written)
public class FileSizeFormatter {
}

package im.yixin.app.qiye.common.media.picker.cache;

// SKELETON (being written)
public class BitmapTransform {
}

package im.yixin.b.qiye.common.ui.views.imageview;

// SKELETON (being written)
public class ZoomGestureListener {
}

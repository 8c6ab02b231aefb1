package im.yixin.b.qiye.common.ui.views.imageview;

/**
 * What a picture viewer is told: a tap, the picture dragged away, or asked to close.
 */
public interface ImageViewListener {
    void onTap();

    /** The picture was dragged down and let go: close the viewer. */
    void onDragClose();

    /** Closing was asked for by a gesture (double tap outside the picture, back fling). */
    void onClose();
}

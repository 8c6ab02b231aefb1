package im.yixin.b.qiye.common.ui.views.largeimage;

import android.graphics.PointF;

/**
 * How a large picture starts out: decoded at 1/scale of its size, centred on center, turned by
 * orientation degrees.
 */
public final class ImageViewState {
    private final int scale;
    private final PointF center;
    private final int orientation;

    public ImageViewState(int scale, PointF center, int orientation) {
        this.scale = scale;
        this.center = center;
        this.orientation = orientation;
    }

    public int getScale() {
        return scale;
    }

    public PointF getCenter() {
        return center;
    }

    public int getOrientation() {
        return orientation;
    }
}

package im.yixin.b.qiye.common.media.picker.view;

import im.yixin.b.qiye.common.media.picker.imageaware.ZoomableViewAware;
import im.yixin.b.qiye.common.ui.views.imageview.BaseZoomableImageView;
import im.yixin.qiye.common.util2.DensityUtils;

/**
 * The image-loader target of the picture viewer. A picture from a local file is decoded at up
 * to twice the screen size, so zooming keeps its detail.
 */
public class PickerImageAware extends ZoomableViewAware {
    public boolean fromFile;

    public PickerImageAware(BaseZoomableImageView imageView) {
        super(imageView);
    }

    @Override
    public int getWidth() {
        return fromFile ? DensityUtils.screenWidth * 2 : super.getWidth();
    }

    @Override
    public int getHeight() {
        return fromFile ? DensityUtils.screenHeight * 2 : super.getHeight();
    }
}

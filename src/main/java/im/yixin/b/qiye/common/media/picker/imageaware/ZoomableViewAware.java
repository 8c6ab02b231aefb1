package im.yixin.b.qiye.common.media.picker.imageaware;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.common.ui.views.imageview.BaseZoomableImageView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Adapts a BaseZoomableImageView to Universal Image Loader's ImageAware interface, holding it
 * weakly. Both drawables and bitmaps are handed to the view as a Bitmap via setBitmap, with
 * drawables converted first. Target size is either the view's current size or eight times the
 * screen size when useFixedSize is set, which lets the loader decode a large image for zooming.
 */
public class ZoomableViewAware implements ImageAware {

  /**
   * When true, the reported size ignores the view; for example, a 1080-pixel-wide screen gives a
   * target width of 8640.
   */
  private boolean useFixedSize = false;

    public ZoomableViewAware(BaseZoomableImageView imageView) {
        this(imageView, false);
    }

    public ZoomableViewAware(BaseZoomableImageView imageView, boolean useFixedSize) {
        this.viewRef = new WeakReference<BaseZoomableImageView>(imageView);
        this.useFixedSize = useFixedSize;
    }
    protected Reference<BaseZoomableImageView> viewRef;

    @Override
    public int getWidth() {
        BaseZoomableImageView view = viewRef.get();
        if (view != null) {
            return useFixedSize ? 8 * DensityUtils.screenWidth : view.getWidth();
        }
        return 0;
    }

    @Override
    public int getHeight() {
        BaseZoomableImageView view = viewRef.get();
        if (view != null) {
            return useFixedSize ? 8 * DensityUtils.screenHeight : view.getHeight();
        }
        return 0;
    }

    @Override
    public ViewScaleType getScaleType() {
        final BaseZoomableImageView imageView = viewRef.get();
        if (imageView != null) {
            // Always FIT_INSIDE while the view is alive, whatever the view's own scale settings
            // are.
            return ViewScaleType.FIT_INSIDE;
        } else {
            return null;
        }
    }

    @Override
    public View getWrappedView() {
        return viewRef.get();
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        BaseZoomableImageView view = viewRef.get();
        // The view's hashCode while it is alive, and the wrapper's own hash after it is collected.
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        BaseZoomableImageView view = viewRef.get();
        if (view != null) {
            Bitmap bitmap = drawableToBitmap(drawable);
            view.setBitmap(bitmap);
            return true;
        }
        return false;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        BaseZoomableImageView view = viewRef.get();
        if (view != null) {
            view.setBitmap(bitmap);
            return true;
        }
        return false;
    }

  /**
   * Draws the drawable at its intrinsic size into a new bitmap. A drawable that is not opaque gets
   * ARGB_8888 to keep alpha; an opaque one uses RGB_565, which takes half the memory.
   */
  public static Bitmap drawableToBitmap(Drawable drawable){
    Bitmap bitmap= Bitmap.createBitmap(
            drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight(),
            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
    Canvas canvas=new Canvas(bitmap);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    drawable.draw(canvas);
    return bitmap;
  }
}

/*
 * Adapts an ImageView to Universal Image Loader's ImageAware interface, holding the view only
 * through a WeakReference so loading never keeps it alive. Width and height are taken from the
 * measured size, then layout params, then ImageView's private max size read by reflection. Decoded
 * bitmaps are rotated upright by BitmapRotator using the file path given at construction before
 * they are shown. Every view call returns 0, null or false once the view has been collected.
 */
package im.yixin.b.qiye.common.media.picker.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import im.yixin.qiye.common.bitmap.BitmapRotator;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Wrapper for {@link android.widget.ImageView ImageView}. Transforms the bitmap with the file path after decoding.
 */
public class ImageViewAware2 implements ImageAware {
    private String filePath;
    protected Reference<ImageView> viewRef;
    protected boolean measureByView;

    /**
     * Measures from layout params rather than the view's measured size, and keeps the path used
     * for rotation.
     */
    public ImageViewAware2(ImageView imageView, String filePath) {
        this(imageView, false);
        this.filePath = filePath;
    }

    /**
     * This constructor leaves filePath null.
     */
    public ImageViewAware2(ImageView imageView, boolean measureByView) {
        this.viewRef = new WeakReference<ImageView>(imageView);
        this.measureByView = measureByView;
    }

    @Override
    public int getWidth() {
        ImageView view = viewRef.get();
        if (view != null) {
            int width = 0;
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            // Measured width is used only when measureByView is on and the width is not
            // WRAP_CONTENT. Example: MATCH_PARENT is -1, so it is not used as a size and the code
            // falls through to mMaxWidth.
            if (measureByView && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = view.getWidth();
            }
            if (width <= 0 && params != null) width = params.width; // Get layout width parameter
            if (width <= 0)
                width = readMaxField(view, "mMaxWidth"); // Check maxWidth parameter
            return width;
        }
        return 0;
    }

    @Override
    public int getHeight() {
        ImageView view = viewRef.get();
        if (view != null) {
            int height = 0;
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            if (measureByView && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = view.getHeight();
            }
            if (height <= 0 && params != null) height = params.height; // Get layout height parameter
            if (height <= 0)
                height = readMaxField(view, "mMaxHeight"); // Check maxHeight parameter
            return height;
        }
        return 0;
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView view = viewRef.get();
        if (view != null) {
            return ViewScaleType.fromImageView(view);
        }
        return null;
    }

    @Override
    public View getWrappedView() {
        return getImageView();
    }

    public ImageView getImageView() {
        return viewRef.get();
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        ImageView view = viewRef.get();
        // While the view is alive the id is its hashCode, so two wrappers of one view get the same
        // id; after collection the wrapper's own hash is used.
        return view == null ? super.hashCode() : view.hashCode();
    }

    /**
     * Reads a private int field of ImageView. A value that is not positive, Integer.MAX_VALUE, or
     * any reflection failure all give 0, which means no size limit.
     */
    private static int readMaxField(Object instance, String fieldName) {
        int result = 0;
        try {
            Field maxField = ImageView.class.getDeclaredField(fieldName);
            maxField.setAccessible(true);
            int maxVal = (Integer) maxField.get(instance);
            if (maxVal > 0 && maxVal < Integer.MAX_VALUE) {
                result = maxVal;
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        ImageView view = viewRef.get();
        if (view != null) {
            view.setImageDrawable(drawable);
            return true;
        }
        return false;
    }

    /**
     * The decoded bitmap is turned upright by the EXIF orientation of this wrapper's file before
     * display.
     */
    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        ImageView view = viewRef.get();
        if (view != null) {
            view.setImageBitmap(BitmapRotator.rotate(filePath, bitmap));
            return true;
        }
        return false;
    }
}

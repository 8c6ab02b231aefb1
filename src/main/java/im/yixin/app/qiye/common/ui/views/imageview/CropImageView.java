/*
 * Lets the user move and zoom a picture under a frame centred in the view, then cuts out what lies
 * inside the frame. updateFrame sizes the frame from the view size and the output size, and runs
 * again after each size change or output change. onDraw darkens everything outside the frame.
 * getCroppedBitmap maps the frame back into picture pixels and scales the cut to the output size.
 * getCroppedData and saveCroppedImage encode that cut as JPEG at quality 90 and then recycle it.
 */
package im.yixin.app.qiye.common.ui.views.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import im.yixin.b.qiye.common.ui.views.imageview.MultiTouchZoomableImageView;

/**
 * Crops a picture: the picture can be moved and zoomed under a frame of the output's shape in
 * the middle of the view; the part inside the frame is cut out at the output size.
 */
public class CropImageView extends MultiTouchZoomableImageView {
    /**
     * Share of the view's width and height left free on each side, so the frame fits within 80% of
     * each.
     */
    private static final float FRAME_MARGIN = 0.1f;

    private int outputWidth;
    private int outputHeight;
    private final RectF frame = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f);
        setDoubleTapZoomEnabled(true);
    }

    /** Size of the cut-out picture in pixels (0: the frame's size on screen). */
    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
        updateFrame();
        invalidate();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /** Frees the picture. */
    public void release() {
        Bitmap old = bitmap;
        setBitmap(null);
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }

    /**
     * Fits the largest frame with the output's aspect ratio into the margined area and centres it;
     * with no output size set, the frame is square. Example: a 1000x800 view and a 300x400 output
     * give ratio 0.75, maxW 800 and fh 1066.7. That exceeds maxH 640, so fh becomes 640 and fw
     * 480, and the frame spans 260,80 to 740,720.
     */
    private void updateFrame() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float ratio = outputWidth > 0 && outputHeight > 0 ? (float) outputWidth / outputHeight : 1f;
        float maxW = w * (1 - 2 * FRAME_MARGIN);
        float maxH = h * (1 - 2 * FRAME_MARGIN);
        float fw = maxW;
        float fh = fw / ratio;
        if (fh > maxH) {
            fh = maxH;
            fw = fh * ratio;
        }
        frame.set((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        Path shade = new Path();
        // Even-odd filling turns the inner frame rectangle into a hole, so only the area outside
        // the frame is darkened.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addRect(frame, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    /** The part of the picture inside the frame, at the output size; null without a picture. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || bitmap.isRecycled() || frame.isEmpty()) {
            return null;
        }
        // baseMatrix followed by suppMatrix is used as the picture-to-view mapping. Its inverse
        // takes the frame's view coordinates back to picture pixels, and a matrix that cannot be
        // inverted yields null.
        Matrix display = new Matrix(baseMatrix);
        display.postConcat(suppMatrix);
        Matrix inverse = new Matrix();
        if (!display.invert(inverse)) {
            return null;
        }
        RectF src = new RectF(frame);
        inverse.mapRect(src);
        // The mapped rectangle is rounded and clamped to the picture's bounds, so a frame reaching
        // past the picture's edge cuts only the part that exists. A frame with no overlap at all
        // gives null.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int right = Math.min(bitmap.getWidth(), Math.round(src.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(src.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        if (outputWidth > 0 && outputHeight > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(cut, outputWidth, outputHeight, true);
            // The intermediate cut is recycled only when it is separate from both the scaled
            // result and the view's own picture, because createBitmap and createScaledBitmap may
            // return their input itself.
            if (scaled != cut && cut != bitmap) {
                cut.recycle();
            }
            cut = scaled;
        }
        // When the cut is the view's own picture, a copy is returned instead. Callers can then
        // recycle the result, as getCroppedData and saveCroppedImage do, without recycling the
        // picture still on screen.
        if (cut == bitmap) {
            cut = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return cut;
    }

    /** The cut-out picture as JPEG bytes; null when there is nothing to cut. */
    public byte[] getCroppedData() {
        Bitmap cut = getCroppedBitmap();
        if (cut == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
        cut.recycle();
        return out.toByteArray();
    }

    /** Saves the cut-out picture as JPEG to path; false when that fails. */
    public boolean saveCroppedImage(String path) {
        Bitmap cut = getCroppedBitmap();
        if (cut == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            cut.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // written already
                }
            }
        }
    }
}

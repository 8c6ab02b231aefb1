// Stand-in for the gif-drawable library's animated drawable (pl.droidsonroids.gif.GifDrawable), on
// Android's own decoders: android.graphics.Movie plays the animation, frame timings come from the
// GIF's own graphic control blocks, and BitmapFactory gives a still first frame where Movie cannot
// decode.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable implements Animatable {

    /** Delay GIF viewers use for a frame that gives none (or a very short one). */
    private static final int DEFAULT_DELAY_MS = 100;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Movie movie;
    private Bitmap still;
    private final int[] frameDelays;
    private final int width;
    private final int height;
    private boolean running;
    private boolean recycled;
    private long startTime;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    /**
     * This constructor is package-private in this stub, while the library's GifDrawable(byte[])
     * constructor is public, so code outside this package cannot create the drawable from bytes
     * here.
     */
    GifDrawable(byte[] data) throws IOException {
        if (data == null || data.length < 6 || !new String(data, 0, 3, "ISO-8859-1").equals("GIF")) {
            throw new IOException("not a GIF");
        }
        frameDelays = readFrameDelays(data);
        Movie decoded = null;
        try {
            decoded = Movie.decodeByteArray(data, 0, data.length);
        } catch (RuntimeException e) {
            decoded = null;
        }
        if (decoded != null && decoded.width() > 0 && decoded.height() > 0) {
            movie = decoded;
            width = decoded.width();
            height = decoded.height();
        } else {
            still = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (still == null) {
                throw new IOException("GIF cannot be decoded");
            }
            width = still.getWidth();
            height = still.getHeight();
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Walks the GIF blocks and returns each frame's delay in ms (at least one frame).
     */
    private static int[] readFrameDelays(byte[] d) {
        List<Integer> delays = new ArrayList<>();
        int pos = 6;
        if (d.length < 13) {
            return new int[]{DEFAULT_DELAY_MS};
        }
        int flags = d[10] & 0xff;
        pos = 13;
        if ((flags & 0x80) != 0) {
            pos += 3 * (1 << ((flags & 0x07) + 1));
        }
        int pendingDelay = DEFAULT_DELAY_MS;
        while (pos < d.length) {
            int block = d[pos] & 0xff;
            if (block == 0x21 && pos + 1 < d.length) {
                int label = d[pos + 1] & 0xff;
                if (label == 0xf9 && pos + 5 < d.length) {
                    int cs = ((d[pos + 5] & 0xff) << 8 | (d[pos + 4] & 0xff));
                    pendingDelay = cs * 10 < 20 ? DEFAULT_DELAY_MS : cs * 10;
                }
                pos = skipSubBlocks(d, pos + 2);
            } else if (block == 0x2c) {
                if (pos + 9 >= d.length) {
                    break;
                }
                int imageFlags = d[pos + 9] & 0xff;
                pos += 10;
                if ((imageFlags & 0x80) != 0) {
                    pos += 3 * (1 << ((imageFlags & 0x07) + 1));
                }
                pos += 1; // LZW minimum code size
                pos = skipSubBlocks(d, pos);
                delays.add(pendingDelay);
                pendingDelay = DEFAULT_DELAY_MS;
            } else {
                break; // 0x3b trailer or damaged data
            }
        }
        if (delays.isEmpty()) {
            return new int[]{DEFAULT_DELAY_MS};
        }
        int[] result = new int[delays.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = delays.get(i);
        }
        return result;
    }

    private static int skipSubBlocks(byte[] d, int pos) {
        while (pos < d.length) {
            int size = d[pos] & 0xff;
            pos += 1;
            if (size == 0) {
                break;
            }
            pos += size;
        }
        return pos;
    }

    public int getNumberOfFrames() {
        return frameDelays.length;
    }

    public int getDuration() {
        int total = 0;
        for (int delay : frameDelays) {
            total += delay;
        }
        return total;
    }

    /** The frame at frameIndex as a new bitmap. */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        if (frameIndex < 0 || frameIndex >= frameDelays.length) {
            throw new IndexOutOfBoundsException("frame " + frameIndex + " of " + frameDelays.length);
        }
        if (recycled) {
            return null;
        }
        if (movie == null) {
            // When Movie cannot decode the data, this stub returns a copy of the one still image
            // for every valid frame index. The library decodes the frame that was asked for.
            return still.copy(Bitmap.Config.ARGB_8888, false);
        }
        int time = 0;
        for (int i = 0; i < frameIndex; i++) {
            time += frameDelays[i];
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        movie.setTime(time);
        movie.draw(new Canvas(frame), 0, 0);
        return frame;
    }

    /** Frees the frames; the drawable draws nothing afterwards. */
    public void recycle() {
        recycled = true;
        running = false;
        unscheduleSelf(nextFrame);
        movie = null;
        if (still != null) {
            still.recycle();
            still = null;
        }
    }

    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public void draw(Canvas canvas) {
        if (recycled) {
            return;
        }
        Rect bounds = getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) width, bounds.height() / (float) height);
        if (movie != null) {
            int duration = getDuration();
            // This stub loops the animation endlessly by taking the elapsed time modulo one loop's
            // duration, and it ignores the GIF's loop count. The library stops once the loops the
            // GIF names are done.
            int time = running && duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0;
            movie.setTime(time);
            movie.draw(canvas, 0, 0, paint);
            if (running && frameDelays.length > 1) {
                scheduleSelf(nextFrame, SystemClock.uptimeMillis() + frameDelays[0]);
            }
        } else if (still != null) {
            canvas.drawBitmap(still, 0, 0, paint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!running && !recycled) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}

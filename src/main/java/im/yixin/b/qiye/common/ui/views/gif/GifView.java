/*
 * Decodes a raw resource into a Movie once and, while playing, redraws it every animation frame,
 * choosing the frame from elapsed uptime. setGifResource and play reset the clock, so the next
 * draw starts at the first frame. stop keeps showing the first frame and schedules no further
 * draws.
 */
package im.yixin.b.qiye.common.ui.views.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF from a raw resource, scaled to fit the view, looping until stopped.
 */
public class GifView extends View {
    private Movie movie;
    private long startTime;
    private boolean playing;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("deprecation")
    public void setGifResource(int rawId) {
        InputStream in = getResources().openRawResource(rawId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // already read
            }
        }
        // Zero means unset; the next onDraw stamps the current time.
        startTime = 0;
        invalidate();
    }

    public void play() {
        playing = true;
        startTime = 0;
        invalidate();
    }

    public void stop() {
        playing = false;
        invalidate();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null or zero-sized movie draws nothing; the size check also keeps the scale below from
        // becoming infinite.
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        // A GIF reporting no duration is played as one second, so the modulo never divides by
        // zero; 2500 ms into a 1000 ms loop shows time 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime(playing ? (int) ((now - startTime) % duration) : 0);
        // Fits by the smaller ratio and then centres: a 100x50 movie in a 300x300 view scales by 3
        // and is shifted 75 px down.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (playing) {
            postInvalidateOnAnimation();
        }
    }
}

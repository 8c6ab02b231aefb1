// Stand-in for the gif-drawable library's view (pl.droidsonroids.gif.GifImageView): an ImageView whose
// setImageURI plays a GIF through the stand-in GifDrawable and shows other images as ImageView does.
package pl.droidsonroids.gif;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    setImageDrawable(new GifDrawable(out.toByteArray()));
                    return;
                }
            } catch (IOException | RuntimeException e) {
                // Not a readable GIF: shown the plain way below.
            }
        }
        super.setImageURI(uri);
    }
}

// Stand-in for the gif-drawable library's builder (pl.droidsonroids.gif.GifDrawableBuilder): reads
// the GIF from a path, file or asset and builds a GifDrawable (see there: Android's own decoders).
package pl.droidsonroids.gif;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawableBuilder {

    private interface Source {
        InputStream open() throws IOException;
    }

    private Source source;
    private GifDrawable reused;

    public GifDrawableBuilder from(final String filePath) {
        source = new Source() {
            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(filePath);
            }
        };
        return this;
    }

    public GifDrawableBuilder from(File file) {
        return from(file.getPath());
    }

    public GifDrawableBuilder from(final AssetManager assets, final String assetName) {
        source = new Source() {
            @Override
            public InputStream open() throws IOException {
                return assets.open(assetName);
            }
        };
        return this;
    }

    /** The drawable the new one replaces; its frames are freed when the new one is built. */
    public GifDrawableBuilder with(GifDrawable drawable) {
        this.reused = drawable;
        return this;
    }

    public GifDrawable build() throws IOException {
        if (source == null) {
            throw new IOException("no GIF source set");
        }
        byte[] data;
        try (InputStream in = source.open()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        }
        GifDrawable drawable = new GifDrawable(data);
        if (reused != null && reused != drawable) {
            reused.recycle();
            reused = null;
        }
        return drawable;
    }
}

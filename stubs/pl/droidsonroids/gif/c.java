// Stand-in for the gif-drawable library's drawable under its short build name (pl.droidsonroids.gif.c):
// the same GifDrawable; every drawable the stand-in builders make is one of these.
package pl.droidsonroids.gif;

import java.io.IOException;

public class c extends GifDrawable {
    c(byte[] data) throws IOException {
        super(data);
    }
}

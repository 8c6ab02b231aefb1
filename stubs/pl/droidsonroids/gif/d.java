// Stand-in for the gif-drawable library's builder under its short build name (pl.droidsonroids.gif.d):
// the same GifDrawableBuilder.
package pl.droidsonroids.gif;

public class d extends GifDrawableBuilder {
}

package im.yixin.b.qiye.common.util.bitmap;

/**
 * The size a picture's thumbnail is shown at in a message: its shape kept, its long side no more
 * than the max edge and its short side no less than the min edge (then cut to the max edge).
 */
public class ThumbSizeCalculator {

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static ImageSize getThumbSize(float width, float height, float maxEdge, float minEdge) {
        if (width <= 0 || height <= 0) {
            return new ImageSize((int) minEdge, (int) minEdge);
        }
        float scale = Math.min(1f, maxEdge / Math.max(width, height));
        float w = width * scale;
        float h = height * scale;
        float shortSide = Math.min(w, h);
        if (shortSide < minEdge) {
            float up = minEdge / shortSide;
            w = Math.min(maxEdge, w * up);
            h = Math.min(maxEdge, h * up);
        }
        return new ImageSize(Math.round(w), Math.round(h));
    }
}

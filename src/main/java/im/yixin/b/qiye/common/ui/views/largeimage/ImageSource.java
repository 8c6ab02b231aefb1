package im.yixin.b.qiye.common.ui.views.largeimage;

/**
 * Where a large picture comes from: a file.
 */
public final class ImageSource {
    private final String path;

    private ImageSource(String path) {
        this.path = path;
    }

    public static ImageSource fromPath(String path) {
        return new ImageSource(path);
    }

    public String getPath() {
        return path;
    }
}

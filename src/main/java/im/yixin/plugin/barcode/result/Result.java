package im.yixin.plugin.barcode.result;

/**
 * What the decoder found in a frame or image.
 */
public final class Result {

    private final String text;
    private final String format;

    public Result(String text, String format) {
        this.text = text;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public String getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return text;
    }
}

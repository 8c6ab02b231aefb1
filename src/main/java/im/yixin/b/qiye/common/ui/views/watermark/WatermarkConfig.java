/*
 * Holds the watermark drawing settings in final fields that the constructor sets once; every
 * getter returns its field unchanged, so an instance never changes after it is built.
 */
package im.yixin.b.qiye.common.ui.views.watermark;

/**
 * How the watermark is drawn: its two lines of text, their size and colours, the tilt, and the
 * spacing of the repeated marks. Made by WatermarkBuilder.
 */
public class WatermarkConfig {
    private final String firstText;
    private final String secondText;
    private final int textSize;
    private final int textColor;
    private final int marginX;
    private final int spacing;
    private final int gap;
    private final int paddingTop;
    private final int paddingBottom;
    /**
     * The tilt of the marks is a float, unlike the integer sizes and spacings.
     */
    private final float angle;
    private final int secondTextColor;

    /**
     * There are eleven positional arguments, many of them adjacent ints, so swapping two (marginX
     * and spacing, say) still compiles; callers must keep this exact order. The second line's
     * colour comes last, apart from textColor.
     */
    public WatermarkConfig(String firstText, String secondText, int textSize, int textColor, int marginX, int spacing,
                           int gap, int paddingTop, int paddingBottom, float angle, int secondTextColor) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.textSize = textSize;
        this.textColor = textColor;
        this.marginX = marginX;
        this.spacing = spacing;
        this.gap = gap;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.angle = angle;
        this.secondTextColor = secondTextColor;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getMarginX() {
        return marginX;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getGap() {
        return gap;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public float getAngle() {
        return angle;
    }

    public int getSecondTextColor() {
        return secondTextColor;
    }

}

/*
 * A fluent builder for WatermarkConfig. The constructor fixes the text size at 12 dp, sets two
 * opaque text colors and uses a 30 degree angle. Only the texts, spacing, gap and bottom padding
 * can be changed afterward. build passes every field positionally into a new config.
 */
package im.yixin.b.qiye.common.ui.views.watermark;

import android.graphics.Color;

import im.yixin.qiye.common.util2.DensityUtils;

public class WatermarkBuilder {
    private int textSize;
    private int textColor;
    private String firstText;
    private String secondText;
    /**
     * There is no setter for marginX, so it stays 0 in every config built here.
     */
    private int marginX;
    private int spacing;
    private int gap;
    /**
     * There is no setter for paddingTop, so it stays 0.
     */
    private int paddingTop;
    private int paddingBottom;
    /**
     * Angle in degrees; Watermark converts it with Math.toRadians.
     */
    private float angle;
    private int secondTextColor;


    public WatermarkBuilder() {
        // Converted from dp so the text scales with screen density.
        this.textSize = DensityUtils.dip2px(12);
        this.textColor = Color.parseColor("#FFDDDDDD");
        this.angle = 30;
        this.secondTextColor = Color.parseColor("#FFE0E0E0");
    }


    public WatermarkBuilder setFirstText(String firstText) {
        this.firstText = firstText;
        return this;
    }

    public WatermarkBuilder setSecondText(String secondText) {
        this.secondText = secondText;
        return this;
    }

    public WatermarkBuilder setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public WatermarkBuilder setGap(int gap) {
        this.gap = gap;
        return this;
    }

    public WatermarkBuilder setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        return this;
    }

    public WatermarkConfig build() {
        // The argument order must match the WatermarkConfig constructor; a swapped pair of ints
        // would compile but give the wrong layout.
        return new WatermarkConfig(firstText, secondText, textSize, textColor, marginX, spacing, gap,
                paddingTop, paddingBottom, angle, secondTextColor);
    }
}

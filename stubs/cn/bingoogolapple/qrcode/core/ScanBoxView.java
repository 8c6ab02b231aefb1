// Stand-in for the bga-qrcode library's scan box overlay (cn.bingoogolapple.qrcode.core.ScanBoxView):
// draws the square the code is aimed into and the tip text under it.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ScanBoxView extends View {
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tipText = "";
    private boolean showBox;

    public ScanBoxView(Context context) {
        super(context);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText != null ? tipText : "";
        invalidate();
    }

    void setShowBox(boolean showBox) {
        this.showBox = showBox;
        invalidate();
    }

    boolean isShowBox() {
        return showBox;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showBox) {
            return;
        }
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // Only a white outline is drawn here; the library's box also darkens the area around it
        // and draws corner marks and a moving scan line.
        canvas.drawRect(left, top, left + size, top + size, boxPaint);
        if (!tipText.isEmpty()) {
            canvas.drawText(tipText, getWidth() / 2f, top + size + textPaint.getTextSize() * 2, textPaint);
        }
    }
}

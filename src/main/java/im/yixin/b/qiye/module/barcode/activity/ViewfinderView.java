/*
 * Draws the overlay above the camera preview: it darkens everything outside a framing rectangle,
 * adds corner brackets, animates a scan-line bitmap up and down inside the frame, and prints a tip
 * below it. The frame size comes from barcodeCapture, which the activity assigns; until that field
 * is set and returns a frame, nothing is drawn. Each onDraw moves the line one step and posts a
 * ViewfinderRefreshTask 20 ms later on a main-thread handler.
 */
package im.yixin.b.qiye.module.barcode.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.plugin.barcode.contract.BarcodeCapture;
import im.yixin.qiye.R;

public final class ViewfinderView extends View {

    /**
     * Static, so shared by every instance. It is set on an instance's first frame to the frame
     * height divided by 50, with a minimum of 1; a 500 px frame gives 10 px per frame.
     */
    private static int scanStep;// 扫描动画步长(y轴方向)

    /**
     * lineTop and lineBottom always differ by bitmapHeight and may extend past the frame edges;
     * the drawn rect is clipped to the frame.
     */
    private int lineTop;// 扫描线top坐标
    private int lineBottom;// 扫描线bottom坐标

    private int bitmapHeight;

    private int scrollOffset = 0;
    /**
     * Ensures the line's starting position and the step are computed only once, from the first
     * frame drawn.
     */
    private boolean initialized = false;

    /**
     * 摄像头管理器
     */
    BarcodeCapture barcodeCapture;
    /**
     * 扫描线图片下移
     */
    Bitmap scanDownBitmap;

    /**
     * 扫描线图上移
     */
    Bitmap scanUpBitmap;

    /**
     * 扫描框外部蒙版颜色
     */
    private final int maskColor;

    /**
     * 扫描到图之后蒙版颜色
     */
    private final int resultColor;
    /**
     * 0 -> 图片下移 1-> 图片上移
     */
    private int scanDirection;

    private Handler handler;
    /**
     * Allocated once in the constructor and overwritten on every draw.
     */
    Rect bitmapRect;
    Rect framingRect;

    private final Paint maskPaint;

    /**
     * scan Tip
     */
    private String tip;

    private final Paint textPaint;

    private float tipWidth;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapRect = new Rect();
        framingRect = new Rect();
        // The main looper makes the posted refresh run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        scanDirection = 0;
        scanDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_down);
        scanUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_up);

        // The down bitmap's height is used for the line in both directions.
        bitmapHeight = scanDownBitmap.getHeight();

        tip = getContext().getString(R.string.barcode_tip);
        textPaint = new Paint();
        textPaint.setColor(getContext().getResources().getColor(R.color.color_grey_eaeaea));
        textPaint.setTextSize(DensityUtils.dip2px(14f));
        // Measured once so each draw can center the tip without measuring again.
        tipWidth = textPaint.measureText(tip);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (barcodeCapture == null) {
            return;
        }
        Rect origFrame = barcodeCapture.getFramingRect(false);
        if (origFrame == null) {
            return;
        }

        // Keeps the module's frame width and left/right edges but centers it vertically in this
        // view. A 1200 px view and a 400 px frame give top 400 and bottom 800.
        int yCenter = (getMeasuredHeight() - (origFrame.bottom - origFrame.top)) / 2;

        framingRect.left = origFrame.left;
        framingRect.top = yCenter;
        framingRect.right = origFrame.right;
        framingRect.bottom = yCenter + origFrame.bottom - origFrame.top;

        if (!initialized) {
            initialized = true;
            // The line starts just above the frame, with its bottom on the frame top, so it slides
            // into view.
            lineTop = framingRect.top - bitmapHeight;
            lineBottom = framingRect.top;
            scanStep = framingRect.height()/50;
            if (scanStep == 0) {
                scanStep = 1;
            }
        }
        // Moves the frame up by half of scrollOffset; a scrollOffset of 0 leaves it in place.
        framingRect.offset(0, -scrollOffset / 2);
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened

        maskPaint.setColor(maskColor);
        // Four bands cover the areas above, left of, right of and below the frame.
        canvas.drawRect(0, 0, width, framingRect.top, maskPaint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom, maskPaint);
        canvas.drawRect(framingRect.right, framingRect.top, width, framingRect.bottom, maskPaint);
        canvas.drawRect(0, framingRect.bottom, width, height, maskPaint);

        maskPaint.setColor(getResources().getColor(R.color.capture_border_color));
        // top left
        int blackAreaStep = 30;
        int blackAreaThickness = 6;
        canvas.drawRect(framingRect.left - blackAreaThickness, framingRect.top - blackAreaThickness,
                framingRect.left - blackAreaThickness + 2*blackAreaStep, framingRect.top,
                maskPaint);
        canvas.drawRect(framingRect.left - blackAreaThickness, framingRect.top,
                framingRect.left, framingRect.top - blackAreaThickness + 2*blackAreaStep,
                maskPaint);
        // bottom left
        canvas.drawRect(framingRect.left - blackAreaThickness,
                framingRect.bottom + blackAreaThickness - 2*blackAreaStep,
                framingRect.left, framingRect.bottom + blackAreaThickness,
                maskPaint);
        canvas.drawRect(framingRect.left, framingRect.bottom,
                framingRect.left - blackAreaThickness + 2*blackAreaStep, framingRect.bottom + blackAreaThickness,
                maskPaint);
        // top right
        canvas.drawRect(framingRect.right + blackAreaThickness - 2*blackAreaStep, framingRect.top - blackAreaThickness,
                framingRect.right + blackAreaThickness, framingRect.top,
                maskPaint);
        canvas.drawRect(framingRect.right, framingRect.top,
                framingRect.right + blackAreaThickness, framingRect.top - blackAreaThickness + 2*blackAreaStep,
                maskPaint);
        // bottom right
        canvas.drawRect(framingRect.right + blackAreaThickness - 2*blackAreaStep, framingRect.bottom,
                framingRect.right + blackAreaThickness, framingRect.bottom + blackAreaThickness,
                maskPaint);
        canvas.drawRect(framingRect.right, framingRect.bottom + blackAreaThickness - 2*blackAreaStep,
                framingRect.right + blackAreaThickness, framingRect.bottom,
                maskPaint);

        bitmapRect.left = framingRect.left;
        bitmapRect.right = framingRect.right;

        // Example with a frame from 100 to 600, a bitmap height of 20 and a step of 10. The line
        // starts at 80; once lineTop reaches 580, lineBottom hits 600. The line is then reset to
        // top 590, bottom 610, and the direction flips to up.
        if (scanDirection == 0) {
            lineTop += scanStep;
            lineBottom = lineTop + bitmapHeight;
            if (lineBottom >= framingRect.bottom) {
                lineTop = framingRect.bottom - scanStep;
                lineBottom = lineTop + bitmapHeight;
                scanDirection = 1;
            }
        } else {
            // Moving up mirrors this: when lineTop reaches the frame top, the line is placed with
            // its bottom one step below the top, and the direction flips back to down.
            lineTop -= scanStep;
            lineBottom = lineTop + bitmapHeight;
            if (lineTop <= framingRect.top) {
                lineBottom = framingRect.top + scanStep;
                lineTop = lineBottom - bitmapHeight;
                scanDirection = 0;
            }
        }
        // Clamping to the frame squeezes the bitmap into the visible part while the line enters or
        // leaves.
        if (lineTop <= framingRect.top) {
            bitmapRect.top = framingRect.top;
        } else {
            bitmapRect.top = lineTop;
        }
        if (lineBottom >= framingRect.bottom) {
            bitmapRect.bottom = framingRect.bottom;
        } else {
            bitmapRect.bottom = lineBottom;
        }

        // The bitmap is chosen from the direction after this frame's move, so a flip shows the new
        // image at once.
        Bitmap bitmap = (scanDirection == 0 ? scanDownBitmap : scanUpBitmap);
        canvas.drawBitmap(bitmap, null, bitmapRect, maskPaint);
        // The tip is centered horizontally across the view and placed 30 dp below the frame's
        // bottom edge.
        canvas.drawText(tip, (getMeasuredWidth() - tipWidth) / 2, framingRect.bottom + DensityUtils.dip2px(30f), textPaint);
        // schedule the next animation frame
        handler.postDelayed(new ViewfinderRefreshTask(this), 20);
    }

}

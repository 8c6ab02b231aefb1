/*
 * Draws a bitmap-based on/off switch whose thumb follows the finger and snaps to one side on
 * release. Four layer drawables are turned once into checked and unchecked background and thumb
 * bitmaps. thumbX, dragging and checked together decide which bitmaps are drawn and where. onTouch
 * updates that state and notifies the listener, while setChecked and setCheckedQuietly change it
 * from code, the latter with the listener detached. The size comes from the checked background
 * unless the parent fixes it.
 */
package im.yixin.b.qiye.common.ui.views.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import im.yixin.qiye.R;

public class SwitchButton extends View implements View.OnTouchListener {
  private Bitmap checkedBackground;
  private Bitmap checkedThumb;
  private Bitmap uncheckedBackground;
  private Bitmap uncheckedThumb;
  private boolean dragging;
  private boolean checked = false;
  /**
   * Mirrors listener != null and is set together with it in setOnChangedListener.
   */
  private boolean hasListener = false;
  private OnChangeListener listener;
  private float downX, thumbX;

  // set by setChecked(true): the next draw puts the thumb at checkedBounds
  private boolean pendingRedraw;
  private Rect uncheckedBounds;
  private Rect checkedBounds;

  private boolean resetOnClick = false;

  public SwitchButton(Context context) {
    super(context);

    initBitmaps();
  }

  public SwitchButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    initBitmaps();
  }

  @SuppressWarnings("unused")
  public SwitchButton(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);

    initBitmaps();
  }

  private void initBitmaps() {

    LayerDrawable checkBack = (LayerDrawable)getResources()
        .getDrawable(R.drawable.slider_back_ground_checked);
    LayerDrawable uncheckBack = (LayerDrawable)getResources()
        .getDrawable(R.drawable.slider_back_ground_uncheck);
    LayerDrawable uncheckFront = (LayerDrawable)getResources()
        .getDrawable(R.drawable.slider_fore_ground_uncheck_circle);
    LayerDrawable checkFront = (LayerDrawable)getResources()
        .getDrawable(R.drawable.slider_fore_ground_checked_circle);

      checkedBackground = toBitmap(checkBack);
    uncheckedBackground = toBitmap(uncheckBack);
    uncheckedThumb = toBitmap(uncheckFront);
    checkedThumb = toBitmap(checkFront);

    // Thumb slots: at the left edge when off, flush with the background's right edge when on.
    // Example: background 100 wide and thumb 40 wide give a checked left edge of 60.
    uncheckedBounds =
        new Rect(0, 0, uncheckedThumb.getWidth(), uncheckedThumb.getHeight());
    checkedBounds =
        new Rect(uncheckedBackground.getWidth() - uncheckedThumb.getWidth(), 0,
	        uncheckedBackground.getWidth(), uncheckedThumb.getHeight());

    setOnTouchListener(this);

  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    Matrix matrix = new Matrix();
    Paint paint = new Paint();

    float x;

    // The background follows which half of the track thumbX falls in.
    if (thumbX < checkedBackground.getWidth() / 2) {
      canvas.drawBitmap(uncheckedBackground, matrix, paint);
    } else {
      canvas.drawBitmap(checkedBackground, matrix, paint);
    }

    if (dragging) {
      // While dragging, the thumb is centred under the finger. Example: thumb 40 wide and finger
      // at 70 give x = 50.
      if (thumbX >= checkedBackground.getWidth()) {
        x = checkedBackground.getWidth() - uncheckedThumb.getWidth() / 2;
      } else {
        x = thumbX < 0 ? 0 : thumbX - uncheckedThumb.getWidth() / 2;
      }
    } else {
      if (checked) {
        x = checkedBounds.left;
        // When idle and checked, the checked background is drawn over whichever background was
        // drawn above.
        canvas.drawBitmap(checkedBackground, matrix, paint);
      } else {
        x = uncheckedBounds.left;
      }
    }

    if (pendingRedraw) {
	    canvas.drawBitmap(checkedBackground, matrix, paint);
      x = checkedBounds.left;
      pendingRedraw = false; // reset
    }

    // Clamps x to the track: a 100-wide background and 40-wide thumb keep x between 0 and 60. Only
    // the dragging draw below uses x.
    if (x < 0) {
      x = 0;
    } else if (x > checkedBackground.getWidth() - uncheckedThumb.getWidth()) {
      x = checkedBackground.getWidth() - uncheckedThumb.getWidth();
    }
    if (dragging) {
      // The thumb bitmap switches at the same halfway point as the background.
      if (thumbX < checkedBackground.getWidth() / 2) {
        canvas.drawBitmap(uncheckedThumb, x, 0, paint);
      } else {
        canvas.drawBitmap(checkedThumb, x, 0, paint);
      }
    } else {
      if (checked) {
        canvas.drawBitmap(checkedThumb, checkedBounds.left, 0, paint);
      } else {
        canvas.drawBitmap(uncheckedThumb, uncheckedBounds.left, 0, paint);
      }
    }
  }

  @Override public boolean onTouch(View v, MotionEvent event) {
    boolean oldState = checked;

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A press outside the background is not handled here, so the event goes on to the view's
        // own handling.
        if (event.getX() > checkedBackground.getWidth() || event.getY() > checkedBackground.getHeight()) {
          return false;
        }
        dragging = true;
        downX = event.getX();
        thumbX = downX;
        break;
      case MotionEvent.ACTION_MOVE:
        thumbX = event.getX();
        break;
      case MotionEvent.ACTION_UP:
        dragging = false;
        boolean lastCheckedState = checked;

        // The release position picks the side: at or past half the background width means checked.
        if (event.getX() >= checkedBackground.getWidth() / 2) {
          thumbX = checkedBackground.getWidth() - uncheckedThumb.getWidth() / 2;
          checked = true;
        } else {
          thumbX = thumbX - uncheckedThumb.getWidth() / 2;
          checked = false;
        }


        // on Click
        if (lastCheckedState == checked) {
          if (event.getX() >= checkedBackground.getWidth() / 2) {
            thumbX = 0;
            checked = false;
          } else {
            thumbX = checkedBackground.getWidth() - uncheckedThumb.getWidth() / 2;
            checked = true;
          }
        }

        // Because of the flip above, the state has always changed by this point, so the listener
        // hears once per release.
        if (hasListener) {
          listener.OnChanged(this, checked);
        }

        break;
      case MotionEvent.ACTION_CANCEL: {

        dragging = false;
        boolean lastChecked1 = checked;

        // Cancel snaps by the last thumbX instead of an event position and never flips, so the
        // listener is told only when the side actually changed.
        if (thumbX >= checkedBackground.getWidth() / 2) {
          thumbX = checkedBackground.getWidth() - uncheckedThumb.getWidth() / 2;
          checked = true;
        } else {
          thumbX = thumbX - uncheckedThumb.getWidth() / 2;
          checked = false;
        }

        if (hasListener && lastChecked1 != checked) {
          listener.OnChanged(this, checked);
        }

      }
      break;
      default:
        break;
    }

    // With resetOnClick set, a gesture that began unchecked ends unchecked, and no redraw is
    // requested here.
    if (!oldState && resetOnClick) {
      checked = false;
    } else {
      invalidate();
    }

    // Consumes every event that reaches this point; only the refused ACTION_DOWN returns false.
    return true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = measureSize(widthMeasureSpec, true);
    int height = measureSize(heightMeasureSpec, false);
    setMeasuredDimension(width, height);
  }

  public void setCheckedQuietly(boolean checked) {
    // Holds the current listener, detaches it around setChecked, and puts the same one back
    // afterwards.
    OnChangeListener listener = this.listener;
    setOnChangedListener(null);
    setChecked(checked);
    setOnChangedListener(listener);
  }

  public void setOnChangedListener(OnChangeListener listener) {
    hasListener = listener != null;
    this.listener = listener;
  }

  public void setChecked(boolean checked) {
    // Only true requests the checked redraw; false also moves thumbX to 0, so the unchecked
    // background is drawn.
    pendingRedraw = checked;
    this.checked = checked;

    if (!checked) {
      thumbX = 0;
    }
    invalidate();
  }

  public interface OnChangeListener {
    void OnChanged(View v, boolean checkState);
  }

  /**
   * Convert a layerDrawable to bitmap
   *
   * @param drawable drawable
   * @return bitmap
   */
  private Bitmap toBitmap(final LayerDrawable drawable) {

    final int inWidth = drawable.getIntrinsicWidth();
    final int inHeight = drawable.getIntrinsicHeight();

    // ARGB_8888 keeps the drawables' transparency, and the bitmap takes the drawable's intrinsic
    // size.
    final Bitmap bitmap = Bitmap.createBitmap(inWidth, inHeight, Bitmap.Config.ARGB_8888);

    final Canvas canvas = new Canvas(bitmap);

    drawable.setBounds(0, 0, inWidth, inHeight);

    drawable.draw(canvas);

    return bitmap;
  }

  private int measureSize(int measureSpec, boolean isWidth) {
    int result = 0;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop()
        + getPaddingBottom();
    // EXACTLY uses the parent's size. Otherwise the size is the checked background plus padding,
    // with the switch_padding_top dimension added to the height, and AT_MOST caps it at the spec.
    // Example: a 100-wide background, 10 padding on each side and AT_MOST 80 give 80.
    if (specMode == MeasureSpec.EXACTLY) {
      // We were told how big to be
      result = specSize;
    } else {
      switch (specMode) {
        case MeasureSpec.AT_MOST:
        default:
          if (isWidth) {
            result = checkedBackground.getWidth() + padding;
          } else {
            Resources resources = getContext().getResources();
            int topPadding = resources.getDimensionPixelSize(R.dimen.switch_padding_top);
            result = checkedBackground.getHeight() + padding + topPadding;
          }
          if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
          }
          break;
      }
    }

    return result;
  }
}

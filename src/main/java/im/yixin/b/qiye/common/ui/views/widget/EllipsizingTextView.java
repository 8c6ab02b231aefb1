/*
 * Truncates its text to a line limit at draw time and appends "..." itself instead of using the
 * platform ellipsize. onTextChanged stores the untruncated text in fullText and flags an update.
 * onDraw then measures that text with a StaticLayout at the current width and spacing, drops words
 * until the text plus dots fits, and sets the result. The settingText flag keeps this internal
 * setText from overwriting fullText, and listeners hear only when the ellipsized state flips.
 */
package im.yixin.b.qiye.common.ui.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view that cuts its text to the maximum line count and ends it with "...".
 * Listeners are told when the ellipsized state changes.
 */
public class EllipsizingTextView extends TextView {
  private final List<EllipsizeListener> listeners = new ArrayList<>();
  private boolean ellipsized;
  private int maxLineCount = 2;
  /**
   * Mirrored from setLineSpacing because buildLayout must count lines with the same spacing the
   * view uses.
   */
  private float lineSpacingMultiplier = 1.0f;
  private float lineSpacingExtra = 0.0f;
  private boolean needsUpdate;
  private boolean settingText;
  private String fullText;

  public EllipsizingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    int superMaxLines = super.getMaxLines();
    // Adopts a finite positive max-lines value already applied by the superclass, such as one from
    // XML; an unlimited or non-positive value keeps the default of 2.
    if (superMaxLines > 0 && superMaxLines != Integer.MAX_VALUE) maxLineCount = superMaxLines;
  }

  public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    int superMaxLines = super.getMaxLines();
    if (superMaxLines > 0 && superMaxLines != Integer.MAX_VALUE) maxLineCount = superMaxLines;
  }

  public void addEllipsizeListener(EllipsizeListener listener) {
    listeners.add(listener);
  }

  @Override public void setMaxLines(int maxLines) {
    super.setMaxLines(maxLines);
    this.maxLineCount = maxLines;
    needsUpdate = true;
  }

  @Override public int getMaxLines() {
    return maxLineCount;
  }

  @Override public void setLineSpacing(float add, float mult) {
    this.lineSpacingExtra = add;
    this.lineSpacingMultiplier = mult;
    super.setLineSpacing(add, mult);
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    // Skips the text that applyEllipsis writes itself, so fullText remains the untruncated source.
    if (!settingText) {
      fullText = text.toString();
      needsUpdate = true;
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    if (needsUpdate) {
      // Clears the platform ellipsis so that only this class shortens the text.
      super.setEllipsize(null);
      applyEllipsis();
    }
    super.onDraw(canvas);
  }

  @Override public void setEllipsize(TextUtils.TruncateAt where) {
    // Not supported.
  }

  private void applyEllipsis() {
    String workingText = fullText;
    boolean ellipsized = false;

    // A limit of -1 disables truncation, and the full text is then set unchanged.
    if (getMaxLines() != -1) {
      Layout layout = buildLayout(workingText);
      int maxLines = getMaxLines();
      if (layout.getLineCount() > maxLines) {
        workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
        while (buildLayout(workingText + "...").getLineCount() > maxLines) {
          int lastSpace = workingText.lastIndexOf(' ');
          // A single word too long to fit is kept and the dots are added anyway, so the loop
          // always ends.
          if (lastSpace == -1) {
            break;
          }
          workingText = workingText.substring(0, lastSpace);
        }
        workingText = workingText + "...";
        ellipsized = true;
      }
    }
    if (!workingText.equals(getText())) {
      settingText = true;
      try {
        setText(workingText);
      } finally {
        settingText = false;
      }
    }
    needsUpdate = false;
    // Listeners fire only when the state changes, not on every redraw.
    if (ellipsized != this.ellipsized) {
      this.ellipsized = ellipsized;
      for (EllipsizeListener listener : listeners) {
        listener.onEllipsizeChanged(ellipsized);
      }
    }
  }

  private Layout buildLayout(String text) {
    // Lays text out at the view's width minus horizontal padding, so the line counts match what
    // the view draws.
    return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
        Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false /* includepad */);
  }

  /**
   * Interface definition for a callback to be invoked when an ellipsize change occurs.
   */
  public interface EllipsizeListener {

    /**
     * Called when the ellipsize state of a {@link EllipsizingTextView} changes.
     *
     * @param ellipsized will be <code>true</code> if the text was ellipsized, <code>false</code>
     * otherwise.
     */
    void onEllipsizeChanged(boolean ellipsized);
  }
}

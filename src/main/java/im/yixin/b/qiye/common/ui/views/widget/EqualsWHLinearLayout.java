/*
 * Measures its children as a normal LinearLayout, then forces its own measured height to equal its
 * measured width, so it is always square and follows the width spec.
 */
package im.yixin.b.qiye.common.ui.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 宽高相等线性布局
 */
public class EqualsWHLinearLayout extends LinearLayout {
  public EqualsWHLinearLayout(Context context) {
    super(context);
  }

  public EqualsWHLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EqualsWHLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Children were already measured against the original height spec; only this view's own height
    // is overridden.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }
}

/*
 * Shows a clear icon as the right compound drawable while the field holds text, and empties the
 * field when a touch is released over that icon. The icon comes from a styled attribute or a
 * default drawable. init sizes the icon, sets whether it starts visible, and installs the touch
 * listener plus a text watcher that refreshes the icon after each edit. An optional listener is
 * told about each clear.
 */
package im.yixin.b.qiye.common.ui.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import im.yixin.qiye.R;

/**
 * 清空输入内容XML控件
 */
public class ClearableEditText extends EditText {

  public String hint = "";
  protected Drawable clearIcon;
  private OnClearListener clearListener;

  public ClearableEditText(final Context context) {
    super(context);

    init();
  }

  public ClearableEditText(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditText);
    // Index 0 of the ClearableEditText styleable; when it is unset, the default clear drawable is
    // used.
    Drawable clearable = a.getDrawable(0);
    a.recycle();
    if (clearable != null) {
      clearIcon = clearable;
    } else {
      clearIcon = getResources().getDrawable(R.drawable.edittext_clear);
    }

    init();
  }

  public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  void init() {
    if (clearIcon == null) {
      clearIcon = getResources().getDrawable(R.drawable.edittext_clear);
    }
    // setCompoundDrawables needs explicit bounds, so the icon is sized once here to its intrinsic
    // width and height.
    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
    refreshClearIcon();

    setOnTouchListener(new OnTouchListener() {

              @Override
              public boolean onTouch(final View v, final MotionEvent event) {
                ClearableEditText et = ClearableEditText.this;

                // Index 2 is the right drawable; while the icon is hidden, touches pass straight
                // through.
                if (et.getCompoundDrawables()[2] == null) {
                  return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                  return false;
                }

                // The hit area is a strip as wide as the icon just inside the right padding.
                // Example: width 300, right padding 10 and icon width 40 give a hit for any x
                // above 250.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                  et.setText("");
                  hideClearIcon();
                  if (clearListener != null) {
                    clearListener.onClear();
                  }
                }
                // Returns false even after clearing, so the EditText still receives the event for
                // its normal handling.
                return false;
              }
            });

    addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
      }

      @Override
      public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

      }

      @Override
      public void afterTextChanged(final Editable editable) {
        // Posted so the refresh runs after the current edit completes; a disabled field keeps
        // whatever icon state it had.
        post(new Runnable() {
          @Override
          public void run() {
            if (isEnabled()) {
              refreshClearIcon();
            }
          }
        });
      }
    });
  }

  void refreshClearIcon() {
    if (TextUtils.isEmpty(getText().toString())) {
      hideClearIcon();
    } else {
      showClearIcon();
    }
  }

  void showClearIcon() {
    // Keeps the left, top and bottom drawables and swaps only the right one.
    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIcon, getCompoundDrawables()[3]);
  }

  public void hideClearIcon() {
    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
  }

  public void setOnClearListener(OnClearListener onClearListener) {
    this.clearListener = onClearListener;
  }

  public interface OnClearListener{
    void onClear();
  }
}

/*
 * Rejects any insert of two or more characters that leaves emoji in the field, by restoring the
 * text and cursor position captured just before the edit. beforeTextChanged takes the snapshot,
 * onTextChanged checks the new text with EmojiUtils, and ignoreNextChange lets the change caused
 * by the restore pass unchecked.
 */
package im.yixin.b.qiye.common.ui.views.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import im.yixin.qiye.common.util.EmojiUtils;

/**
 * XML控件:除去表示符
 *
 */
public class NoEmojiClearableEditText extends ClearableEditText implements TextWatcher{

  private String previousText;
  private boolean ignoreNextChange;
  private int cursorPosition;
  private boolean suspended = false;

  private Context context;

  public NoEmojiClearableEditText(Context context) {
    super(context);
    this.context = context;
    addWatcher();
  }

  public NoEmojiClearableEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    addWatcher();
  }

  public NoEmojiClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    addWatcher();
  }

  private void addWatcher() {
    addTextChangedListener(this);
  }


  /**
   * Detaches the watcher while suspended and attaches it again when resumed.
   */
  public void setSuspended(boolean suspended){
    this.suspended = suspended;
    if(suspended){
      removeTextChangedListener(this);
    }else {
      addTextChangedListener(this);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // While a restore is pending the snapshot is left alone, so the text from before the emoji
    // survives the restoring setText.
    if (!ignoreNextChange) {
      cursorPosition = getSelectionEnd();
      previousText = s.toString();
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    if (suspended) {
      return;
    }
    if (!ignoreNextChange) {
      // Only inserts of two or more characters are checked; single typed characters are not.
      if (count >= 2) {
        try {
          // The inserted range starts at start, so it always lies within the text.
          s.subSequence(start, start + count);
          // Checks the whole resulting text, not only the inserted range.
          if (EmojiUtils.containsEmoji(s.toString())) {
            ignoreNextChange = true;

            // restore text from previous input
            setText(previousText);
            Editable text = getText();
            if (text instanceof Spannable) {
              Selection.setSelection((Spannable) text, cursorPosition);
            }
          }
        } catch (Exception e) {}
      }
    } else {
      // Clears the flag on the change triggered by setText(previousText).
      ignoreNextChange = false;
    }
  }

  @Override
  public void afterTextChanged(Editable s) {

  }
}

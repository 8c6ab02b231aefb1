/*
 * Undoes multi-character insertions into an EditText that contain emoji. saveState records the
 * current text while no revert is running, and filter checks the inserted run. When that run is
 * two or more characters and contains emoji, filter restores the saved text with the cursor at its
 * end. The shared restoring flag makes the edit caused by that restore skip both saving and
 * checking.
 */
package im.yixin.b.qiye.common.ui.views.widget.materialedittext;

import android.text.Selection;
import android.text.Spannable;
import android.widget.EditText;

import im.yixin.qiye.common.util.EmojiUtils;

public class TextRevertFilter {

    private EditText editText;

    private String savedText;

    private int cursorPosition;

    /**
     * Set by filter just before its own setText and left set until the next filter call, which
     * clears it instead of checking.
     */
    private boolean restoring;

    public TextRevertFilter(EditText et) {
        editText = et;
    }

    public boolean saveState(CharSequence source, int start, int end, int count) {
        if(!restoring){
            cursorPosition = editText.getSelectionEnd();
            savedText = source.toString();
        }
        return true;
    }

    public boolean filter(CharSequence source, int start, int end, int count){
        if(!restoring){
            try {
                // The inserted run starts at start, so it always lies within the text. Single
                // characters are never filtered.
                if(count >= 2 && EmojiUtils.containsEmoji(source.subSequence(start, start + count).toString())) {
                    //对于连续字符输入过滤掉emoji
                    restoring = true;
                    editText.setText(savedText);
                    CharSequence text = editText.getText();
                    if(text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                    // False tells the caller the insertion was reverted; true means the text was
                    // left as typed.
                    return false;

                }
            } catch (Exception e) {

            }
        } else {
            // This call belongs to the restore's own edit, so it only clears the flag and lets
            // normal checking resume.
            restoring = false;
        }
        return true;
    }
}

/*
 * Appends one InputFilter after whatever filters the base EditText already has, so typed or pasted
 * text passes through it and isEmojiChar decides character by character what is dropped.
 */
package im.yixin.b.qiye.module.teamsns.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 不能输入 emoji 的输入框: characters outside the basic plane and symbol emoji are dropped.
 */
public class NoEmojiEditText extends AppCompatEditText {

    public NoEmojiEditText(Context context) {
        super(context);
        init();
    }

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Keeping the old filters preserves ones set from XML, such as a length limit from
        // android:maxLength.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A null return tells the framework to accept the source unchanged. So sb is
                // created only at the first dropped character, seeded with the text before it: for
                // "abXc" where X is dropped, sb becomes "ab" at index 2 and "abc" is returned.
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isEmojiChar(c)) {
                        if (sb == null) {
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.append(c);
                    }
                }
                return sb;
            }
        };
        setFilters(filters);
    }

    private static boolean isEmojiChar(char c) {
        // A surrogate pair is two chars and both halves test true, so a character outside the
        // basic plane is dropped whole.
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2190 && c <= 0x21FF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0xFE0F || c == 0x200D;
    }
}

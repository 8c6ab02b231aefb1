package im.yixin.b.qiye.common.ui.views.widget.materialedittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import im.yixin.qiye.R;

/**
 * The input field of the login and form screens: a clear button at its end while it has focus
 * and text, and text changes passed to the listeners set on it.
 */
public class MaterialEditText extends AppCompatEditText {

    /** Text changes and the clear button. */
    public interface TextWatcherListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);

        /** The clear button emptied the field. */
        default void cleanContent() {
        }
    }

    /** Text changes (several can be added) and the clear button. */
    public interface TextChangeListener {
        default void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);

        /** The clear button emptied the field. */
        default void cleanContent() {
        }
    }

    /** Whether the text is checked as it is typed (callers turn it off for free-form fields). */
    public boolean autoValidate = true;
    /** A watcher that also gets every change. */
    public TextWatcher textListener;

    private TextWatcherListener textWatcherListener;
    private final List<TextChangeListener> textChangeListeners = new ArrayList<>();
    private Drawable clearDrawable;
    private boolean clearButtonEnabled = true;
    private boolean active = true;

    public MaterialEditText(Context context) {
        super(context);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.edittext_clear);
        if (clearDrawable != null) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcherListener != null) {
                    textWatcherListener.beforeTextChanged(s, start, count, after);
                }
                for (TextChangeListener l : new ArrayList<>(textChangeListeners)) {
                    l.beforeTextChanged(s, start, count, after);
                }
                if (textListener != null) {
                    textListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcherListener != null) {
                    textWatcherListener.onTextChanged(s, start, before, count);
                }
                for (TextChangeListener l : new ArrayList<>(textChangeListeners)) {
                    l.onTextChanged(s, start, before, count);
                }
                if (textListener != null) {
                    textListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
                if (textWatcherListener != null) {
                    textWatcherListener.afterTextChanged(s);
                }
                for (TextChangeListener l : new ArrayList<>(textChangeListeners)) {
                    l.afterTextChanged(s);
                }
                if (textListener != null) {
                    textListener.afterTextChanged(s);
                }
            }
        });
        setOnFocusChangeListener((v, hasFocus) -> updateClearButton());
    }

    public void setTextWatcherListener(TextWatcherListener listener) {
        this.textWatcherListener = listener;
    }

    public void addTextChangeListener(TextChangeListener listener) {
        if (listener != null) {
            textChangeListeners.add(listener);
        }
    }

    public void setClearButtonEnabled(boolean enabled) {
        this.clearButtonEnabled = enabled;
        updateClearButton();
    }

    /** Makes the field usable and shows the clear button when it has focus and text. */
    public void activate() {
        active = true;
        setFocusable(true);
        setFocusableInTouchMode(true);
        updateClearButton();
    }

    /** The clear button shows while the usable field has focus and text. */
    private void updateClearButton() {
        boolean show = active && clearButtonEnabled && hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] d = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    /** Clears the error shown on the field. */
    public void clearError() {
        setError(null);
    }

    /** Makes the field read-only, without the clear button. */
    public void deactivate() {
        active = false;
        setFocusable(false);
        setFocusableInTouchMode(false);
        Drawable[] d = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(d[0], d[1], null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawablesRelative()[2];
        if (active && clear != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            boolean onClear = rtl ? x < getPaddingStart() + clear.getBounds().width()
                    : x > getWidth() - getPaddingEnd() - clear.getBounds().width();
            if (onClear) {
                setText("");
                if (textWatcherListener != null) {
                    textWatcherListener.cleanContent();
                }
                for (TextChangeListener l : new ArrayList<>(textChangeListeners)) {
                    l.cleanContent();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}

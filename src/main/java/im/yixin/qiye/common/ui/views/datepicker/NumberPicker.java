package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * The wheel of the date and time pickers: the platform number picker, reporting changes with
 * itself as this type and offering a two-digit formatter.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private static final Formatter TWO_DIGITS = new Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows values as two digits: 5 as "05". */
    public static Formatter getTwoDigitFormatter() {
        return TWO_DIGITS;
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener((picker, oldVal, newVal) -> listener.onValueChange(NumberPicker.this, oldVal, newVal));
    }
}

/*
 * An hour and minute picker that keeps the chosen time in two int fields rather than in a
 * Calendar. Hour wheel changes replace the hour, and minute wheel changes replace the minute and
 * carry into the hour when the minute wraps. After each change both wheels are rewritten from the
 * fields and the listener is told the new time. The fields start at the current time, and setTime
 * replaces them.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import im.yixin.qiye.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间选择滚动选择器
 */
public class YXTimePicker extends LinearLayout {

    private final int minHour = 0;
    private final int maxHour = 23;
    private final int minMinute = 0;
    private final int maxMinute = 59;
    /**
     * The current selection, hour 0 to 23 and minute 0 to 59, which feeds both updatePickers and
     * the listener.
     */
    private int hour;
    private int minute;

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    private OnTimeSetListener listener;

    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (picker == hourPicker) {
                hour = newVal;
            } else if (picker == minutePicker) {
                minute = newVal;
                // 进位借位
                if (oldVal == 59 && newVal == 0) {
                    hour = (hour + 1) % 24;
                } else if (oldVal == 0 && newVal == 59) {
                    if (hour == 0) {
                        hour = 23;
                    } else {
                        hour = hour - 1;
                    }
                }
            }
            // Rewrites both wheels so that the hour wheel shows any carried hour.
            updatePickers();
            notifyChanged();
        }
    };

    public YXTimePicker(Context context) {
        this(context, null);
    }

    public YXTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YXTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_time_picker_holo, this, true);
        // initTime fills the fields and initWheelViews sets the ranges, and only then can
        // updatePickers show the fields on the wheels.
        initTime(Locale.getDefault());
        initWheelViews();
        updatePickers();
    }

    private void initWheelViews() {
        hourPicker = (NumberPicker) findViewById(R.id.picker_hour);
        hourPicker.setOnValueChangedListener(valueChangeListener);
        hourPicker.setOnLongPressUpdateInterval(100L);
        hourPicker.setMinValue(minHour);
        hourPicker.setMaxValue(maxHour);

        minutePicker = (NumberPicker) findViewById(R.id.picker_minute);
        minutePicker.setOnValueChangedListener(valueChangeListener);
        minutePicker.setOnLongPressUpdateInterval(200L);
        minutePicker.setMinValue(minMinute);
        minutePicker.setMaxValue(maxMinute);
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onTimeSet(this, hour, minute);
        }
    }

    /**
     * The listener is attached after the wheels are updated, so this call reports nothing itself.
     */
    public void setTime(int hour, int minute, OnTimeSetListener listener) {
        this.hour = hour;
        this.minute = minute;
        updatePickers();
        this.listener = listener;
    }

    private void initTime(Locale locale) {
        // Reads the hour and minute of the current moment in the default locale.
        Calendar calendar = copyCalendar(Calendar.getInstance(), locale);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
    }

    private Calendar copyCalendar(Calendar calendar, Locale locale) {
        if (calendar == null) {
            return Calendar.getInstance(locale);
        }
        long time = calendar.getTimeInMillis();
        Calendar c = Calendar.getInstance(locale);
        c.setTimeInMillis(time);
        return c;
    }

    private void updatePickers() {
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
    }

    public interface OnTimeSetListener {
        void onTimeSet(YXTimePicker view, int hour, int minute);
    }
}

/*
 * A one-wheel date picker whose wheel lists 21 formatted days centred on a held Calendar. Each
 * scroll shifts that Calendar by the steps moved and hands it to the listener. Stepping from 7 to
 * 6 or from 13 to 14 rebuilds the list around the new day and snaps the wheel back to the centre,
 * so scrolling can continue past the labels. setDate must run before any scroll, since it supplies
 * the Calendar.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DateUtils;

import java.util.Calendar;
import java.util.Locale;

public class SingleWheelDatePicker extends LinearLayout {
    /**
     * With 20 the wheel runs from 0 to 20, which is 21 cells, and index 10 is the centre that
     * holds the current date.
     */
    private final int displayCount = 20;//可显示的天数
    private final int startOffset = 0;

    private NumberPicker yearPicker;
    private Calendar calendar;
    private String pattern;
    private OnDateChangedListener listener;

    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Worked example: from the centre 10, scrolling to 8 adds -2 days with no rebuild,
            // while stepping from 7 to 6 subtracts one day and recentres on 10. Any change from 6
            // or 14 straight to 10, the jump that recentring makes, is left out of the sum.
            if (oldVal == 7 && newVal == 6) {
                // 向左滚一天的情况
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                updateYearValues(calendar);
            } else if (oldVal == 13 && newVal == 14) {
                // 向右滚一天的情况
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                updateYearValues(calendar);
            } else if (!((oldVal == 6 || oldVal == 14) && newVal == 10)) {
                calendar.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
            }

            notifyChanged();
        }
    };

    public SingleWheelDatePicker(Context context) {
        this(context, null);
    }

    public SingleWheelDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleWheelDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_single_wheel_date_picker, this, true);
        initLocale(Locale.getDefault());
        initWheelViews();
    }

    private void initWheelViews() {
        yearPicker = (NumberPicker) findViewById(R.id.picker_year);
        yearPicker.setOnValueChangedListener(valueChangeListener);
        yearPicker.setOnLongPressUpdateInterval(100L);
        yearPicker.setMinValue(startOffset);
        yearPicker.setMaxValue(displayCount);

        pattern = "yyyy-MM-dd";
    }

    // 根据Calendar更新显示
    private void updateYearValues(Calendar cal) {
        String[] values = buildDisplayedDates(cal);
        yearPicker.setDisplayedValues(values);
        yearPicker.setValue(displayCount / 2);
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onDateChanged(this, calendar);
        }
    }

    /**
     * 在初始化日历控件时，需要调用此设置其相关属性
     *
     * @param date     初始时间
     * @param dateText 日期格式，为 null 时保持原格式
     * @param listener 时间改变监听器
     */
    public void setDate(Calendar date, String dateText, OnDateChangedListener listener) {
        // pattern has to be set before setCalendar because the labels are formatted with it, and
        // the listener is attached last.
        if (dateText != null) {
            this.pattern = dateText;
        }

        // The Calendar is stored, not copied, so later scrolls change the caller's object, and
        // that same object is what the listener receives.
        setCalendar(date);

        this.listener = listener;
    }

    private Calendar copyCalendar(Calendar calendar, Locale locale) {
        if (calendar == null) {
            return Calendar.getInstance(locale);
        }
        // A non-null input is copied by its instant into a new Calendar, so the caller's object is
        // untouched when the copy is shifted; null yields the current time.
        long time = calendar.getTimeInMillis();
        Calendar c = Calendar.getInstance(locale);
        c.setTimeInMillis(time);
        return c;
    }

    // 根据Calendar更新滚轮选择器
    private void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        updateYearValues(calendar);
    }

    // 此方法生成待选的时间(显示的时间)
    private String[] buildDisplayedDates(Calendar base) {
        base = copyCalendar(base, Locale.getDefault());
        // Steps back half the span so that index 10 holds base, index 0 is ten days before it and
        // index 20 ten days after.
        base.add(Calendar.DATE, -(displayCount / 2));

        int count = displayCount + 1;
        String[] datesArray = new String[count];

        for (int i = 0; i <= displayCount; i++) {
            String dateStr = DateUtils.formatDate(base.getTime(), pattern);
            datesArray[i] = dateStr;
            base.add(Calendar.DATE, 1);
        }
        return datesArray;
    }

    /**
     * 时间改变的监听器
     */
    public interface OnDateChangedListener {
        void onDateChanged(SingleWheelDatePicker view, Calendar newDate);
    }

    // ///////deal with locale//////////

    private void initLocale(Locale locale) {

    }
}

/*
 * A year, month and day picker that keeps its choice in selectedCalendar, bounded by minCalendar
 * and maxCalendar. Each wheel change is applied to a copy in tempCalendar, and the copy's fields
 * are written back through setSelection, which clamps them to the bounds. updateDisplay then
 * resets each wheel's range and value before the listener is told. The month wheel shows 1 to 12,
 * while the stored and reported month is 0-based as in Calendar.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import im.yixin.qiye.R;

import java.util.Calendar;
import java.util.Locale;

public class YXDatePicker extends LinearLayout {
    private final int minMonth = 1;
    private final int maxMonth = 12;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;


    private Calendar selectedCalendar;
    private Calendar minCalendar;
    private Calendar maxCalendar;
    /**
     * Scratch Calendar shared by the change listener, initWheelViews and the bound setters; its
     * contents matter only within one call.
     */
    private Calendar tempCalendar;
    private boolean dayVisible = true;

    private OnDateSetListener listener;
    private long maxMillis = Long.MAX_VALUE;

    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Starts from the current selection so that the step is applied to it rather than to
            // whatever the scratch Calendar last held.
            tempCalendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
            if (picker == dayPicker) {
                int maxValue = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Wrapping from the last day to 1 moves forward one day into the next month, and
                // from 1 to the last day moves back one. For example, in a 31-day month 31 to 1
                // adds 1 day, not -30.
                if (oldVal == maxValue && newVal == 1) {
                    tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
                } else if (oldVal == 1 && newVal == maxValue) {
                    tempCalendar.add(Calendar.DAY_OF_MONTH, -1);
                } else {
                    tempCalendar.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
                }
            } else if (picker == monthPicker) {
                // Uses the same wrap rule for months: 12 to 1 adds one month and so crosses into
                // the next year.
                if (oldVal == 12 && newVal == minMonth) {
                    tempCalendar.add(Calendar.MONTH, 1);
                } else if (oldVal == minMonth && newVal == 12) {
                    tempCalendar.add(Calendar.MONTH, -1);
                } else {
                    tempCalendar.add(Calendar.MONTH, newVal - oldVal);
                }
            } else if (picker == yearPicker) {
                tempCalendar.set(Calendar.YEAR, newVal);
            }

            // setSelection may clamp the date to a bound, and updateDisplay then moves the wheels
            // to the clamped value.
            setSelection(tempCalendar.get(Calendar.YEAR),
                    tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DAY_OF_MONTH));
            updateDisplay();
            notifyChanged();
        }
    };

    public YXDatePicker(Context context) {
        this(context, null);
    }

    public YXDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YXDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_date_picker_holo, this, true);
        initCalendars(Locale.getDefault());
        initWheelViews();
    }

    private void initWheelViews() {

        yearPicker = (NumberPicker) findViewById(R.id.picker_year);
        yearPicker.setOnValueChangedListener(valueChangeListener);
        yearPicker.setOnLongPressUpdateInterval(100L);

        monthPicker = (NumberPicker) findViewById(R.id.picker_month);
        monthPicker.setOnValueChangedListener(valueChangeListener);
        monthPicker.setOnLongPressUpdateInterval(200L);
        monthPicker.setMinValue(minMonth);
        monthPicker.setMaxValue(maxMonth);

        dayPicker = (NumberPicker) findViewById(R.id.picker_day);
        dayPicker.setOnValueChangedListener(valueChangeListener);
        dayPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        dayPicker.setOnLongPressUpdateInterval(100L);
        dayPicker.setVisibility(dayVisible ? View.VISIBLE : View.GONE);
        // 设置最小日期
        tempCalendar.clear();
        tempCalendar.set(1900, 0, 1);
        setMinDate(tempCalendar.getTimeInMillis());
        // 设置最大日期
        setMaxDate(maxMillis);
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onDateSet(this, getYear(), getMonth(), getDay());
        }
    }

    /**
     * month is 0-based as in Calendar, and the listener is attached after the display update, so
     * this call itself reports nothing.
     */
    public void setDate(int year, int month, int day, OnDateSetListener listener) {
        setSelection(year, month, day);
        updateDisplay();
        this.listener = listener;
    }

    private void initCalendars(Locale locale) {
        // Each field is still null here, so each becomes a new Calendar at the current time; this
        // must run before initWheelViews, which uses tempCalendar.
        tempCalendar = copyCalendar(tempCalendar, locale);
        minCalendar = copyCalendar(minCalendar, locale);
        maxCalendar = copyCalendar(maxCalendar, locale);
        selectedCalendar = copyCalendar(selectedCalendar, locale);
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

    //公开地 设置最小时间
    public void setMinDate(long minDate) {
        // 新日期与当前最小日期同一天时不更新
        tempCalendar.setTimeInMillis(minDate);
        // Only year and day of year are compared, so a new bound on the same day as the current
        // one is ignored even if its time differs.
        if (tempCalendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)
                && tempCalendar.get(Calendar.DAY_OF_YEAR) == minCalendar.get(Calendar.DAY_OF_YEAR)) {
            return;
        }

        minCalendar.setTimeInMillis(minDate);

        if (selectedCalendar.before(minCalendar)) {
            selectedCalendar.setTimeInMillis(minCalendar.getTimeInMillis());
        }
        updateDisplay();
    }

    public void setMaxDate(long maxDate) {
        // 新日期与当前最大日期同一天时不更新
        tempCalendar.setTimeInMillis(maxDate);
        if (tempCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && tempCalendar.get(Calendar.DAY_OF_YEAR) == maxCalendar.get(Calendar.DAY_OF_YEAR)) {
            return;
        }

        maxCalendar.setTimeInMillis(maxDate);

        // A selection past the new maximum is pulled back to it; unlike setMinDate this does not
        // refresh the wheels, which pick up the bound on the next updateDisplay.
        if (selectedCalendar.after(maxCalendar)) {
            selectedCalendar.setTimeInMillis(maxCalendar.getTimeInMillis());
        }
    }

    private void updateDisplay() {
        // equals compares the exact instant, so the narrowed ranges apply only when the selection
        // sits on the bound itself, as clamping leaves it. On the minimum, days run from the
        // selected day to the month's end and months from the selected month to 12, without
        // wrapping.
        if (selectedCalendar.equals(minCalendar)) {
            dayPicker.setMinValue(selectedCalendar.get(Calendar.DAY_OF_MONTH));
            dayPicker.setMaxValue(selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapSelectorWheel(false);
            monthPicker.setMinValue(selectedCalendar.get(Calendar.MONTH) + 1);
            monthPicker.setMaxValue(selectedCalendar.getActualMaximum(Calendar.MONTH) + 1);
            monthPicker.setWrapSelectorWheel(false);
        } else if (selectedCalendar.equals(maxCalendar)) {
            dayPicker.setMinValue(selectedCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            dayPicker.setMaxValue(selectedCalendar.get(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapSelectorWheel(false);
            monthPicker.setMinValue(selectedCalendar.getActualMinimum(Calendar.MONTH) + 1);
            monthPicker.setMaxValue(selectedCalendar.get(Calendar.MONTH) + 1);
            monthPicker.setWrapSelectorWheel(false);
        } else {
            // Between the bounds both wheels wrap, and the day wheel follows the length of the
            // selected month, for example 1 to 29 in a leap February.
            dayPicker.setMinValue(1);
            dayPicker.setMaxValue(selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapSelectorWheel(true);
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            monthPicker.setWrapSelectorWheel(true);
        }
        yearPicker.setMinValue(minCalendar.get(Calendar.YEAR));
        yearPicker.setMaxValue(maxCalendar.get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(false);

        yearPicker.setValue(selectedCalendar.get(Calendar.YEAR));
        monthPicker.setValue(selectedCalendar.get(Calendar.MONTH) + 1);
        dayPicker.setValue(selectedCalendar.get(Calendar.DAY_OF_MONTH));
    }

    private void setSelection(int year, int month, int day) {
        // set keeps the time-of-day fields of selectedCalendar, which affects the exact-instant
        // comparisons in updateDisplay.
        selectedCalendar.set(year, month, day);
        if (selectedCalendar.before(minCalendar)) {
            selectedCalendar.setTimeInMillis(minCalendar.getTimeInMillis());
        } else if (selectedCalendar.after(maxCalendar)) {
            selectedCalendar.setTimeInMillis(maxCalendar.getTimeInMillis());
        }
    }

    public int getYear() {
        return selectedCalendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return selectedCalendar.get(Calendar.MONTH);
    }

    public int getDay() {
        return selectedCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 设置 Day view 是否显示
     */
    public void setDayVisible(boolean visible) {
        dayVisible = visible;
        if (dayPicker != null) {
            dayPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnDateSetListener {
        void onDateSet(YXDatePicker view, int year, int month, int day);
    }
}

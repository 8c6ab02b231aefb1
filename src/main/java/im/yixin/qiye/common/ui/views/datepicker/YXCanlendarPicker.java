/*
 * A three-wheel picker for a date plus hour and minute, all editing one held Calendar. The first
 * wheel lists 21 formatted days centred on that Calendar and recentres when stepped from 7 to 6 or
 * from 13 to 14. The other wheels show hours 0 to 23 and minutes in steps of the chosen interval.
 * Each change adds the distance moved in days, hours or interval minutes and passes the same
 * Calendar to the listener. setMinuteInterval must come before init, because init builds the
 * minute labels and rounds the start minute with it.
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

public class YXCanlendarPicker extends LinearLayout {
    /**
     * The date wheel runs 0 to 20, which is 21 days, with the held date at index 10.
     */
    private final int displayCount = 20;//可显示的天数
    private final int startHour = 0;
    private final int startYearOffset = 0;
    private final int endHour = 23;

    private NumberPicker yearPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;


    private int minIndex = 0;
    private int maxIndex = 59;
    /**
     * Read by init, setCalendar and every minute-wheel change; changing it after init makes minute
     * steps use the new size while the labels keep the old one.
     */
    private MinuteInterval intervalMode = MinuteInterval.MINUTE_INTERVAL_1;

    public enum MinuteInterval {
        MINUTE_INTERVAL_1(1),
        MINUTE_INTERVAL_5(5),
        MINUTE_INTERVAL_15(15),
        MINUTE_INTERVAL_30(30);
        /**
         * Length of one minute-wheel step; 60 divided by it gives the label count, so 1, 5, 15 and
         * 30 give 60, 12, 4 and 2 labels.
         */
        int minutes;

        MinuteInterval(int minutes) {
            this.minutes = minutes;
        }
    }


    private Calendar calendar;
    private String pattern;
    private OnDateTimeChangedListener listener;


    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (picker == yearPicker) {
                // Moves between 7 and 13 only add the difference, while 7 to 6 and 13 to 14 shift
                // one day and recentre on 10. A jump from 6 or 14 to 10, the recentring move, is
                // not counted.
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
            } else if (picker == hourPicker) {
                // Only the difference is added, so a step from 23 to 0 moves the Calendar back 23
                // hours and leaves the date unchanged.
                calendar.add(Calendar.HOUR_OF_DAY, (newVal - oldVal));
            } else if (picker == minutePicker) {
                // Index difference times step size: with 15-minute steps, going from index 1 to
                // index 3 adds 30 minutes.
                calendar.add(Calendar.MINUTE, (newVal - oldVal) * intervalMode.minutes);
            }

            notifyChanged();
        }
    };

    public void setMinuteInterval(MinuteInterval mode) {
        this.intervalMode = mode;
    }

    public YXCanlendarPicker(Context context) {
        this(context, null);
    }

    public YXCanlendarPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YXCanlendarPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_date_picker_holo, this, true);
        initLocale(Locale.getDefault());
        initWheelViews();
    }

    private void initWheelViews() {

        yearPicker = (NumberPicker) findViewById(R.id.picker_year);
        yearPicker.setOnValueChangedListener(valueChangeListener);
        yearPicker.setOnLongPressUpdateInterval(100L);
        yearPicker.setMinValue(startYearOffset);
        yearPicker.setMaxValue(displayCount);

        // The hour and minute wheels use the month and day ids of the custom_date_picker_holo
        // layout.
        hourPicker = (NumberPicker) findViewById(R.id.picker_month);
        hourPicker.setOnValueChangedListener(valueChangeListener);
        hourPicker.setOnLongPressUpdateInterval(200L);
        hourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        hourPicker.setMinValue(startHour);
        hourPicker.setMaxValue(endHour);
        minutePicker = (NumberPicker) findViewById(R.id.picker_day);
        minutePicker.setOnValueChangedListener(valueChangeListener);
        minutePicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        minutePicker.setOnLongPressUpdateInterval(100L);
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
            listener.onDateTimeChanged(this, calendar);
        }
    }

    /**
     * Minute labels are built first, then the pattern is set so that the date labels use it. Next
     * the Calendar is stored, not copied, and the listener is attached last, so this call reports
     * nothing itself.
     */
    public void init(Calendar date, String dateText, OnDateTimeChangedListener listener) {
        updateMinuteValues();
        if (dateText != null) {
            this.pattern = dateText;
        }

        setCalendar(date);

        this.listener = listener;
    }

    private void updateMinuteValues() {
        // With 15-minute steps this gives the labels 0, 15, 30 and 45 and a maximum index of 3.
        String[] minutesArray = new String[60 / intervalMode.minutes];
        for (int i = 0; i < minutesArray.length; i++) {
            minutesArray[i] = String.valueOf(i * intervalMode.minutes);
        }
        minutePicker.setDisplayedValues(minutesArray);
        minutePicker.setMinValue(minIndex);
        maxIndex = minutesArray.length - 1;
        minutePicker.setMaxValue(maxIndex);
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

    // 根据Calendar更新滚轮选择器
    private void setCalendar(Calendar calendar) {
        this.calendar = calendar;

        String[] values = buildDisplayedDates(calendar);
        yearPicker.setDisplayedValues(values);
        yearPicker.setValue(displayCount / 2);

        // HOUR_OF_DAY runs from 0 to 23, matching the hour wheel range set in initWheelViews.
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        // Floors to the step below: 37 minutes with 15-minute steps selects index 2 ("30"), and
        // the calendar is set to 30 as well.
        int minuteIndex = calendar.get(Calendar.MINUTE) / intervalMode.minutes;
        calendar.set(Calendar.MINUTE, minuteIndex * intervalMode.minutes);
        minutePicker.setValue(minuteIndex);
    }

    // 此方法生成待选的时间(显示的时间)
    private String[] buildDisplayedDates(Calendar base) {
        // Works on a copy stepped back ten days, so index 10 is the held date and indexes 0 and 20
        // lie ten days to either side.
        base = copyCalendar(base, Locale.getDefault());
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
    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(YXCanlendarPicker view, Calendar newDate);
    }

    // ///////deal with locale//////////

    private void initLocale(Locale locale) {

    }
}

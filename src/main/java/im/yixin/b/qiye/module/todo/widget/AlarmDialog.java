/*
 * Modal dialog that edits a task's alarm time and a switch tied to the task's warnAll flag; the
 * switch row is shown only for task types 1 and 2. onCreate loads the task's alarm into both
 * initAlarm and mSelectedAlarm, then wires three editors: the clear icon, a date picker opened
 * from the alarm text, and the switch. Each editor updates mSelectedAlarm or the switch and calls
 * switchButton, which enables the positive button only when the edits differ from the task's
 * stored values. The positive button passes the alarm and the switch state as 1 or 0 to
 * onPositionBtnClicked, which here only dismisses the dialog; the method is public and can be
 * overridden to use the values.
 */
package im.yixin.b.qiye.module.todo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import im.yixin.qiye.common.ui.views.datepicker.CalendarPickerDialog;
import im.yixin.qiye.common.ui.views.datepicker.DatePickerDialog;
import im.yixin.qiye.common.ui.views.datepicker.YXCanlendarPicker;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.qiye.R;

import java.util.Calendar;
import java.util.Locale;

public class AlarmDialog extends Dialog {


    private Context mContext;

    private Task mTask;

    private Button mPositiveBtn;

    private Button mNegativeBtn;

    private SwitchCompat mSwitchCompat;

    public AlarmDialog(Context context, Task task) {
        super(context, R.style.dialog_default_style);
        mContext = context;
        mTask = task;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelable off, the back key and outside touches do not close the dialog; only the
        // two buttons dismiss it.
        setCancelable(false);
        setContentView(R.layout.dialog_set_alarm);


        TextView tv = (TextView) findViewById(R.id.alarm_view);
        final TextView alarmView = tv;

        ImageView iv = (ImageView) findViewById(R.id.clear_alarm);
        final ImageView clearAlarm = iv;

        mSwitchCompat = (SwitchCompat) findViewById(R.id.alarm_others_switch);

        mPositiveBtn = (Button) findViewById(R.id.easy_dialog_positive_btn);
        mNegativeBtn = (Button) findViewById(R.id.easy_dialog_negative_btn);

        mPositiveBtn.setText(mContext.getText(R.string.complete));
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alarm is passed in epoch milliseconds, with 0 meaning no alarm, and the
                // switch is converted to 1 or 0 to match the task's warnAll form.
                onPositionBtnClicked(mSelectedAlarm, mSwitchCompat.isChecked() ? 1 : 0);
            }
        });

        mNegativeBtn.setVisibility(View.VISIBLE);
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // initAlarm keeps the starting value for change detection, and mSelectedAlarm is the
        // working value. A value of 0 or less counts as no alarm.
        initAlarm = mSelectedAlarm = mTask.getAlarmTime();
        if (mSelectedAlarm > 0) {
            alarmView.setText(DateUtils.formatDateWithYear(mSelectedAlarm));
            alarmView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_black_111111));
            clearAlarm.setVisibility(View.VISIBLE);
            int warnAll = mTask.getWarnAll();
            // The switch shows warnAll only when an alarm exists; otherwise it starts off.
            mSwitchCompat.setChecked(warnAll == 1);
        } else {
            alarmView.setText("无");
            alarmView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_black_ff999999));
            clearAlarm.setVisibility(View.GONE);
            mSwitchCompat.setChecked(false);
        }

        clearAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedAlarm = 0;
                alarmView.setText("无");
                alarmView.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff999999));
                clearAlarm.setVisibility(View.GONE);
                mSwitchCompat.setChecked(false);
                // After clearing, the button is enabled only if the task had an alarm or warnAll
                // set. For example, with initAlarm 0 and warnAll 0, clearing changes nothing and
                // the button stays disabled.
                switchButton(initAlarm != 0 || mTask.getWarnAll() != 0);
            }
        });
        alarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = new ContextThemeWrapper(mContext, R.style.DatePickerTheme);
                DatePickerDialog calendarPickerDialog = new DatePickerDialog(context,
                        AppState.getStringRes(R.string.auto_gen_stringid343),
                        getSelectedDate(),
                        AppState.getStringRes(R.string.date_format10),
                        new CalendarPickerDialog.CalendarSelectListener() {
                            @Override
                            public void onSelectDone(CalendarPickerDialog dialog, Calendar select) {
                                if (select != null) {
                                    mSelectedAlarm = select.getTime().getTime();
                                    boolean currentYear = select.get(Calendar.YEAR) == (Calendar.getInstance().get(Calendar.YEAR));
                                    alarmView.setText(DateUtils.formatTime(mSelectedAlarm, AppState.getStringRes(
                                            currentYear ? R.string.auto_gen_stringid344 : R.string.auto_gen_stringid345)));
                                    alarmView.setTextColor(ContextCompat.getColor(context, R.color.color_black_111111));
                                    clearAlarm.setVisibility(View.VISIBLE);
                                    // b is true when the switch differs from the stored flag:
                                    // switch on while warnAll is 0, or off while it is 1.
                                    boolean b = mSwitchCompat.isChecked() ? mTask.getWarnAll() == 0 : mTask.getWarnAll() == 1;
                                    // The button is disabled only when the time is unchanged and
                                    // the switch change does not count. Example: initAlarm T,
                                    // picked T, switch changed gives b true, so the button is
                                    // enabled; with the switch unchanged it is disabled; any other
                                    // time enables it.
                                    switchButton(!(initAlarm == mSelectedAlarm && !(mSelectedAlarm != 0 && b)));
                                } else {
                                    // A null selection is handled exactly like the clear icon.
                                    mSelectedAlarm = 0;
                                    alarmView.setText("无");
                                    alarmView.setTextColor(ContextCompat.getColor(context, R.color.color_ff999999));
                                    clearAlarm.setVisibility(View.GONE);
                                    mSwitchCompat.setChecked(false);
                                    switchButton(initAlarm != 0 || mTask.getWarnAll() != 0);
                                }
                                // The picker is closed in both branches, since its confirm button
                                // is hidden.
                                dialog.dismiss();
                            }

                            @Override
                            public void onCalendarChanged(CalendarPickerDialog dialog, Calendar calendar) {

                            }
                        });
                // Five-minute steps, matching the rounding in getSelectedDate.
                calendarPickerDialog.setPickerListener(YXCanlendarPicker.MinuteInterval.MINUTE_INTERVAL_5);
                calendarPickerDialog.show();
                calendarPickerDialog.hideConfirmButton();
            }
        });


        // For other task types the switch row is hidden and the switch forced off, so warnAll is
        // always submitted as 0.
        if (mTask.getType() != 1 && mTask.getType() != 2) {
            findViewById(R.id.layout_alarm_others).setVisibility(View.GONE);
            mSwitchCompat.setChecked(false);
        }
        // Attached after all setChecked calls in onCreate, so setting the initial state does not
        // run switchButton.
        mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same test as in the picker. With no alarm before or after (initAlarm 0, selected
                // 0), the result is false whatever b is, so the switch alone cannot enable saving.
                boolean b = mSwitchCompat.isChecked() ? mTask.getWarnAll() == 0 : mTask.getWarnAll() == 1;
                switchButton(!(initAlarm == mSelectedAlarm && !(mSelectedAlarm != 0 && b)));
            }
        });
        // Nothing has been edited yet, so saving starts disabled and the button shows the gray
        // color.
        switchButton(false);
    }


    /**
     * Set only in onCreate and compared in every change check. It is never updated, so changes are
     * always measured against the task's original alarm.
     */
    private long initAlarm;
    private long mSelectedAlarm;

    public void onPositionBtnClicked(long alarm, int warnAll) {
        dismiss();
    }

    private void switchButton(boolean enabled) {
        // The color is touched only when the enabled state actually flips.
        if (!(mPositiveBtn.isEnabled() == enabled)) {
            mPositiveBtn.setEnabled(enabled);
            mPositiveBtn.setTextColor(ContextCompat.getColor(mContext, enabled ? R.color.txt_green : R.color.gray7));
        }
    }

    /**
     * Gives the picker its starting date: the selected alarm if there is one, or else the rounded
     * default.
     */
    private Calendar getSelectedDate() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        if (mSelectedAlarm == 0) {
            // default: 30 minutes from now, moved forward to the next 5-minute mark
            calendar.setTimeInMillis(System.currentTimeMillis() + 30 * 60 * 1000);
            // The loop always moves at least one minute, so an exact multiple still advances.
            // Examples: 14:07 becomes 14:10, 14:10 becomes 14:15, and 14:55 reaches 60 and becomes
            // 15:00. Seconds stay as taken from the current time.
            int minuteRaw = calendar.get(Calendar.MINUTE);
            while (++minuteRaw%5 != 0);
            if (minuteRaw < 60) {
                calendar.set(Calendar.MINUTE, minuteRaw);
            } else {
                // Calendar.add carries the extra hour across midnight, and into the next month or
                // year if needed.
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                calendar.set(Calendar.MINUTE, minuteRaw - 60);
            }
        } else {
            calendar.setTimeInMillis(mSelectedAlarm);
        }
        return calendar;
    }

}

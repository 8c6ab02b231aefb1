/*
 * Shows a dialog that hosts a YXCanlendarPicker inside the shared date-picker layout and relays
 * picker changes and the confirm tap to a CalendarSelectListener. The constructor only stores the
 * title, Calendar, format and listener; the picker view is built in onCreate, so setPickerListener
 * has to be called before the dialog is first shown to take effect. Each change from the picker
 * goes straight to onCalendarChanged. The positive button sends onSelectDone with the Calendar the
 * dialog was built with and leaves closing to the listener, while the negative button just
 * dismisses.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;

import java.util.Calendar;

public class CalendarPickerDialog extends ThemedDialog implements
        View.OnClickListener, YXCanlendarPicker.OnDateTimeChangedListener {

    /**
     * Both callbacks receive the dialog itself, so the listener can dismiss it; the positive
     * button does not close the dialog on its own.
     */
    public interface CalendarSelectListener {
        void onCalendarChanged(CalendarPickerDialog dialog, Calendar calendar);
        void onSelectDone(CalendarPickerDialog dialog, Calendar calendar);
    }

    private String title;
    private Context context;

    private YXCanlendarPicker calendarPicker;
    private TextView titleView;
    protected Button positiveButton;
    protected Button negativeButton;

    private Calendar calendar;
    private String dateFormat;


    /**
     * Called by the picker, which registers this dialog through init in onCreate; the new Calendar
     * is passed on as given and is not stored in the calendar field.
     */
    @Override
    public void onDateTimeChanged(YXCanlendarPicker view, Calendar newCalendar) {
        if (listener != null) {
            listener.onCalendarChanged(this, newCalendar);
        }
    }

    /**
     * Read only in onCreate when the picker is created, so a call after the dialog has been shown
     * does not reach the current picker.
     */
    public void setPickerListener(YXCanlendarPicker.MinuteInterval pickerListener) {
        this.pickerListener = pickerListener;
    }

    protected CalendarSelectListener listener;

    private YXCanlendarPicker.MinuteInterval pickerListener;

    public CalendarPickerDialog(Context context, String title, Calendar calendar, String dateFormat, CalendarSelectListener listener) {
        super(context, R.style.dtp_sdk_share_dialog);
        this.context = context;
        this.title = title;
        this.calendar = calendar;
        this.listener = listener;
        this.dateFormat = dateFormat;
    }

    @Override
    protected boolean useThemeWrapper() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(R.layout.easy_alert_dialog_for_datepicker);

        LinearLayout container = (LinearLayout) findViewById(R.id.easy_edit_dialog_root);
        if (container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            // Replaces the layout width with the value from DensityUtils; skipped when the layout
            // has no root view with this id.
            params.width = DensityUtils.getDialogWidth();
            container.setLayoutParams(params);
        }

        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        titleView.setText(title);

        RelativeLayout datePickerArea = (RelativeLayout) findViewById(R.id.datepicker_area);
        calendarPicker = new YXCanlendarPicker(context);
        if (pickerListener != null) calendarPicker.setMinuteInterval(pickerListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        datePickerArea.addView(calendarPicker, params);
        // Seeds the picker with the constructor's Calendar and format and registers this dialog
        // for its change callbacks.
        calendarPicker.init(calendar, dateFormat, this);

        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        positiveButton.setOnClickListener(this);

        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.easy_dialog_negative_btn:
                dismiss();
                break;

            // Reports the same Calendar instance that was handed to the constructor; the dialog
            // stays open until the listener dismisses it.
            case R.id.easy_dialog_positive_btn:
                if (listener != null) {
                    listener.onSelectDone(this, calendar);
                }
                break;
        }
    }
}

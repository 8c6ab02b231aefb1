/*
 * Presents a YXDatePicker in the shared date-picker dialog layout and edits the caller's Calendar
 * in place. onCreate configures the picker's day column, bounds and starting date from the fields
 * set by the constructor, and registers this dialog for date callbacks. Each callback writes year,
 * month and day into the same Calendar object the caller passed. Confirming hands that object to
 * the DateSelectListener and dismisses. Cancelling dismisses without calling the listener, but any
 * dates already set stay in the Calendar.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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

public class DatePickerDialog2 extends ThemedDialog implements
        View.OnClickListener, YXDatePicker.OnDateSetListener {

    public interface DateSelectListener {
        void onDateSelected(Calendar calendar);
    }

    private String title;
    private Context context;

    private YXDatePicker datePicker;
    private TextView titleView;
    private Button positiveButton;
    private Button negativeButton;

    private boolean enableChange = true;
    /**
     * -1 means no lower bound: onCreate skips setMinDate for it, whereas maxDate is always passed
     * to the picker.
     */
    private long minDate = -1;
    private long maxDate = Long.MAX_VALUE;

    private Calendar calendar;

    private DateSelectListener listener;

    public DatePickerDialog2(Context context, String title, Calendar calendar, boolean enableChange,
                            DateSelectListener listener) {
        // Chooses the dialog style by platform level; versions below Honeycomb get a separate
        // style.
        super(context, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                                                R.style.dtp_date_picker_dialog : R.style.dtp_sdk_share_dialog);
        this.context = context;
        this.title = title;
        this.calendar = calendar;
        this.enableChange = enableChange;
        this.listener = listener;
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
            params.width = DensityUtils.getDialogWidth();
            container.setLayoutParams(params);
        }

        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        titleView.setText(title);

        RelativeLayout datePickerArea = (RelativeLayout) findViewById(R.id.datepicker_area);
        datePicker = new YXDatePicker(context);
        // enableChange is passed as the day column's visibility flag.
        datePicker.setDayVisible(enableChange);
        if(minDate!=-1)
        {
            datePicker.setMinDate(minDate);
        }
        datePicker.setMaxDate(maxDate);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        datePickerArea.addView(datePicker, params);
        // The month comes from Calendar as a zero-based value, and onDateSet feeds the picker's
        // month straight back into Calendar.set, so both directions use the same 0-11 range (0 is
        // January).
        datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);

        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        positiveButton.setOnClickListener(this);

        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(this);

    }

    @Override
    public void onDateSet(YXDatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change; hour, minute and the other fields of the caller's
        // Calendar keep their values.
        calendar.set(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.easy_dialog_negative_btn:
                dismiss();
                break;

            case R.id.easy_dialog_positive_btn:
                // The listener is called without a null check, so the constructor must be given a
                // non-null one.
                listener.onDateSelected(calendar);
                dismiss();
                break;
        }
    }
}

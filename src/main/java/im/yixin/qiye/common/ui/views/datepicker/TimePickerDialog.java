/*
 * Shows a YXTimePicker in the shared date-picker dialog layout and reports the chosen hour and
 * minute through a TimeSelectListener. The constructor's hour and minute seed the picker in
 * onCreate, and each onTimeSet callback overwrites them. The positive button passes the latest
 * pair to the listener and dismisses; the negative button dismisses without a callback.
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

public class TimePickerDialog extends ThemedDialog implements View.OnClickListener, YXTimePicker.OnTimeSetListener {

    public interface TimeSelectListener {
        void onSelectTimeDone(int hour, int minute);
    }

    private TimeSelectListener listener;
    private String title;
    private Context context;

    private YXTimePicker timePicker;
    private TextView titleView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Hold the starting time and then the last value reported by the picker; read when the user
     * confirms.
     */
    private int hour, minute;

    public TimePickerDialog(Context context, String title, int hour, int minute, TimeSelectListener listener) {
        // Below Honeycomb a dedicated style is used; newer versions pass 0 instead of a style
        // resource.
        super(context, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                R.style.dtp_date_picker_dialog : 0);
        this.context = context;
        this.title = title;
        this.hour = hour;
        this.minute = minute;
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
        timePicker = new YXTimePicker(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        datePickerArea.addView(timePicker, params);
        // Registers this dialog for onTimeSet callbacks, so hour and minute follow the picker from
        // here on.
        timePicker.setTime(hour, minute, this);

        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        positiveButton.setOnClickListener(this);

        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onTimeSet(YXTimePicker view, int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.easy_dialog_negative_btn:
                dismiss();
                break;
            case R.id.easy_dialog_positive_btn:
                // The listener is called without a null check, so the constructor must receive a
                // non-null one.
                listener.onSelectTimeDone(hour, minute);
                dismiss();
                break;
        }
    }
}

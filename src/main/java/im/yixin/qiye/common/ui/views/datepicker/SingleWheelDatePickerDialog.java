/*
 * Shows a SingleWheelDatePicker in the shared date-picker dialog layout with caller-supplied
 * button texts and an optional close button, and reports the outcome through a SelectListener.
 * Call order matters. setDate must run before the dialog is shown, because onCreate hands its
 * Calendar and format to the picker. hideNegativeButton must run after, because onCreate looks up
 * the buttons and divider and makes the negative button visible. The positive and negative buttons
 * report to the listener without closing the dialog; only the close button dismisses it.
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

public class SingleWheelDatePickerDialog extends ThemedDialog implements
        View.OnClickListener, SingleWheelDatePicker.OnDateChangedListener {

    private String title;
    private String positiveText;
    private String negativeText;
    private Context context;
    private boolean showCloseButton;

    private SingleWheelDatePicker wheelPicker;
    private TextView titleView;
    private View closeButton;

    private Button positiveButton;
    private Button negativeButton;
    private View dividerView;

    private Calendar calendar;
    private String dateFormat;

    /**
     * Both callbacks pass the dialog so the listener can dismiss it, since neither button does.
     */
    public interface SelectListener {
        void onSelectClear(SingleWheelDatePickerDialog dialog);
        void onSelectDone(SingleWheelDatePickerDialog dialog, Calendar calendar);
    }

    /**
     * Set only through setDate; while it is null, the positive and negative buttons do nothing.
     */
    private SelectListener listener;

    public SingleWheelDatePickerDialog(Context context, String title, String positiveText,
                                       String negativeText, boolean showCloseButton) {
        super(context, R.style.dtp_sdk_share_dialog);
        this.context = context;
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.showCloseButton = showCloseButton;
    }

    /**
     * Only stores the values; calling it after onCreate does not update the wheel, which received
     * them when the dialog was created.
     */
    public void setDate(Calendar calendar, String dateFormat, SelectListener listener) {
        this.calendar = calendar;
        this.listener = listener;
        this.dateFormat = dateFormat;
    }

    /**
     * Hides the divider together with the button, so no separator is left beside the remaining
     * one.
     */
    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
    }

    @Override
    protected boolean useThemeWrapper() {
        return false;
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
        wheelPicker = new SingleWheelDatePicker(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        datePickerArea.addView(wheelPicker, params);
        wheelPicker.setDate(calendar, dateFormat, this);

        closeButton = findViewById(R.id.easy_dialog_close_button);
        closeButton.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the close button's space in the layout whether or not
        // it is shown.
        if (showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.INVISIBLE);
        }
        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(this);

        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(this);

        dividerView = findViewById(R.id.easy_dialog_btn_divide_view);
    }

    /**
     * Wheel changes are ignored here; onSelectDone passes the Calendar given to setDate.
     */
    @Override
    public void onDateChanged(SingleWheelDatePicker view, Calendar newCalendar) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The negative button means clear, not cancel: it reports onSelectClear and leaves the
            // dialog open.
            case R.id.easy_dialog_negative_btn:
                if (listener != null) {
                    listener.onSelectClear(this);
                }
                break;

            case R.id.easy_dialog_positive_btn:
                if (listener != null) {
                    listener.onSelectDone(this, calendar);
                }
                break;
            case R.id.easy_dialog_close_button:
                dismiss();
                break;
        }
    }
}

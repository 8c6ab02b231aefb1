/*
 * A CalendarPickerDialog that, once its superclass has built the content, shows a close button
 * that dismisses the dialog. It also relabels the negative button so that a click reports a null
 * selection to the listener.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.util.Calendar;

/**
 * 自定义的日期选择浮层
 */
public class DatePickerDialog extends CalendarPickerDialog {

    private View closeButton;

    public DatePickerDialog(Context context, String title, Calendar defaultCalendar, String calendarType, CalendarPickerDialog.CalendarSelectListener listener) {
        super(context, title, defaultCalendar, calendarType, listener);
    }

    @Override
    protected boolean useThemeWrapper() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass has to build the view first, because the lookups below and negativeButton
        // rely on that content.
        super.onCreate(savedInstanceState);

        closeButton = findViewById(R.id.easy_dialog_close_button);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        negativeButton.setText(AppState.getStringRes(R.string.auto_gen_stringid501));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null as the chosen date and does not dismiss here, so closing is left to
                // the listener.
                if (listener != null) {
                    listener.onSelectDone(DatePickerDialog.this, null);
                }
            }
        });
    }

    public void hideConfirmButton() {
        // Hides the button along with its divider; both are looked up in the dialog content, so
        // call this only after onCreate has run.
        negativeButton.setVisibility(View.GONE);
        findViewById(R.id.easy_dialog_btn_divide_view).setVisibility(View.GONE);
    }
}

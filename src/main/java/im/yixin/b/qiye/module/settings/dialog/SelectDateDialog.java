/*
 * A dialog fragment offering two choices, seven days and one month, both handled by onClick. The
 * listener can be set after show, because it is read only when an option is tapped. It receives
 * the dialog and the tapped view and tells the options apart by that view.
 */
package im.yixin.b.qiye.module.settings.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import im.yixin.qiye.R;

/**
 * Picks the time range of the collected-info count: the last seven days or the last month. The
 * listener gets the clicked view and closes the dialog itself.
 */
public class SelectDateDialog extends DialogFragment implements View.OnClickListener {

    public interface OnDateSelectedListener {
        void onDateSelected(DialogFragment dialog, View view);
    }

    private OnDateSelectedListener listener;

    public static SelectDateDialog show(FragmentActivity activity) {
        SelectDateDialog dialog = new SelectDateDialog();
        dialog.show(activity.getSupportFragmentManager(), "SelectDateDialog");
        return dialog;
    }

    public SelectDateDialog setListener(OnDateSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_date, container, false);
        view.findViewById(R.id.tv_seven_days).setOnClickListener(this);
        view.findViewById(R.id.tv_one_month).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // With a listener the dialog stays open until the listener closes it.
            listener.onDateSelected(this, v);
        } else {
            // Without a listener, a tap only closes the dialog. State loss is allowed, so closing
            // after the activity has saved its state doesn't throw.
            dismissAllowingStateLoss();
        }
    }
}

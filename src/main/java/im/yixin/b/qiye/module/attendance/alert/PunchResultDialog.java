/*
 * Shows the result of a punch in a dialog. onCreate inflates the layout chosen by layoutId, binds
 * the shared views from the result, then calls the onViewsReady hook for subclasses. When
 * auto-dismiss is on, it schedules a dismissal three seconds later. Success or exception styling
 * is picked from the attendance status, and the exception link dismisses the dialog and asks the
 * activity to fetch the process list for the punch kind. Subclasses change the layout, time format
 * and extra views through the overridable methods.
 */
package im.yixin.b.qiye.module.attendance.alert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.attendance.AttendanceActivity;
import im.yixin.b.qiye.module.attendance.model.Attendance;
import im.yixin.b.qiye.network.http.res.DoPunchResult;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PunchResultDialog extends AlertDialog implements View.OnClickListener {
	protected ImageView resultIcon;

	protected TextView resultTime;

	protected TextView resultText;

	protected TextView resultTips;

	protected View exceptionPanel;

	protected TextView exceptionText;

	protected TextView exceptionHandle;

	protected AttendanceActivity activity;

	protected DoPunchResult result;

	protected boolean autoDismiss = true;

	/**
	 * Bound to the looper of the thread that constructs the dialog, so the dismiss task runs on
	 * that thread.
	 */
	private Handler   handler = new Handler(Looper.myLooper());

	/**
	 * The isShowing check skips the dismiss when the dialog has already been closed.
	 */
	private Runnable  dismissTask = new Runnable() {
		@Override
		public void run() {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	/**
	 * This constructor always enables auto-dismiss.
	 */
	public PunchResultDialog(AttendanceActivity activity, DoPunchResult result) {
		super(activity, R.style.dialog_default_style);
		this.activity = activity;
		this.result = result;
		this.autoDismiss = true;
	}

	public PunchResultDialog(AttendanceActivity activity, DoPunchResult result, boolean autoDismiss) {
		super(activity, R.style.dialog_default_style);
		this.activity = activity;
		this.result = result;
		this.autoDismiss = autoDismiss;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		bindViews();
		onViewsReady();
		if (autoDismiss) {
			// 3000 ms after creation the dialog closes itself unless it is already gone.
			handler.postDelayed(dismissTask, 3000);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (autoDismiss) {
			// Removes a pending dismiss so it does not run after the window has gone.
			handler.removeCallbacks(dismissTask);
		}
	}

	private void bindViews() {
		resultIcon = (ImageView) findViewById(R.id.result_icon);
		resultTime = (TextView) findViewById(R.id.result_time);
		resultText = (TextView) findViewById(R.id.result_text);
		resultTips = (TextView) findViewById(R.id.result_tips);
		exceptionPanel = findViewById(R.id.result_exception_handle_panel);
		exceptionText = (TextView) findViewById(R.id.result_exception_text);
		exceptionHandle = (TextView) findViewById(R.id.result_exception_handle);

		// A null result leaves the views for onViewsReady to fill.
		if (result == null) {
			return;
		}
		int status = result.getAttendanceStatus();
		resultTime.setText(timeFormat().format(new Date(result.getTime())));
		resultText.setText(R.string.punch_success);
		// Status 1 or 5 takes the success styling; any other status shows the exception panel,
		// whose text is chosen below.
		if (status == 1 || status == 5) {
			resultIcon.setImageResource(R.drawable.punch_result_success);
			resultText.setTextColor(getContext().getResources().getColor(R.color.punch_normal));
			resultTips.setVisibility(View.VISIBLE);
			exceptionPanel.setVisibility(View.GONE);
		} else {
			resultIcon.setImageResource(R.drawable.punch_result_exception);
			resultText.setTextColor(getContext().getResources().getColor(R.color.punch_wait));
			resultTips.setVisibility(View.GONE);
			exceptionPanel.setVisibility(View.VISIBLE);

			String tips = AppState.getStringRes(R.string.auto_gen_stringid128);
			// Status 3 and 4 get their own messages; every other exception status keeps the
			// default string loaded above.
			switch (status) {
				case 3:
					tips = getContext().getString(R.string.punch_result_exception_later);
					break;
				case 4:
					tips = getContext().getString(R.string.punch_result_exception_early);
					break;
			}
			exceptionText.setText(tips);
			// The listener is attached only in the exception branch, so onClick reacts only after
			// an exception result.
			exceptionHandle.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == exceptionHandle) {
			handleException();
		}
	}

	/**
	 * Needs a non-null result because it reads the punch status. It passes a null attendance, with
	 * true when the punch kind is WORK or UNKNOW.
	 */
	public void handleException() {
		this.dismiss();
		boolean isWork = result.punchStatus == AttendanceActivity.PunchType.WORK
				|| result.punchStatus == AttendanceActivity.PunchType.UNKNOW;
		activity.fetchProcessList((Attendance) null, isWork);
	}

	public SimpleDateFormat timeFormat() {
		return new SimpleDateFormat("HH:mm:ss");
	}

	public int layoutId() {
		return R.layout.dialog_punch_result;
	}

	/**
	 * Called from onCreate after the shared views are bound; the base version does nothing.
	 */
	public void onViewsReady() {
		// hook
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

	}
}

/*
 * Lists the approval processes passed in as a vertical RecyclerView inside a dialog, with a
 * confirm button that dismisses it. The inner adapter reads the outer dialog's process list and
 * context. It inflates one row per process and fills in the name, start time and end time,
 * formatted as year/month/day hour:minute. The end time is hidden when it lies within one second
 * of the start.
 */
package im.yixin.b.qiye.module.attendance.alert;

import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.yixin.qiye.module.attendance.AttendanceActivity;
import im.yixin.b.qiye.module.attendance.model.AttendanceList;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *   <p> 审批类型列表 </p>
 *
 */

public final class WorkFlowListDialog extends AlertDialog implements View.OnClickListener {

	private AttendanceActivity activity;

	private List<AttendanceList.RelationProcess> processes;

	private View                confirmButton;

	private RecyclerView listView;

	/**
	 * Shared by every instance of the dialog.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	/**
	 * The list is kept as given and read each time a row is bound.
	 */
	public WorkFlowListDialog(AttendanceActivity activity, List<AttendanceList.RelationProcess> processes) {
		super(activity, R.style.dialog_default_style);

		this.activity = activity;
		this.processes = processes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_punch_wokrflow_list);
		initViews();
	}

	/**
	 * Runs from onCreate after the content view is set, because the views are looked up in that
	 * layout.
	 */
	private void initViews() {
		confirmButton = findViewById(R.id.btn_know);
		confirmButton.setOnClickListener(this);

		listView = (RecyclerView) findViewById(R.id.workflow_listview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false);
		listView.setLayoutManager(layoutManager);

		ProcessAdapter adapter = new ProcessAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			dismiss();
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

	}

	private final class ProcessAdapter extends RecyclerView.Adapter<ProcessViewHolder> {

		@Override
		public ProcessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(ProcessViewHolder holder, int position) {
			bindProcess(holder, position);
		}

		public ProcessViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.view_punch_workflow_list_item, parent, false);
			ProcessViewHolder holder = new ProcessViewHolder(view);
			return holder;
		}

		/**
		 * Out-of-range positions and null entries return without touching the holder's views.
		 */
		public void bindProcess(ProcessViewHolder holder, int position) {
			if (processes == null || processes.size() <= position) {
				return;
			}
			AttendanceList.RelationProcess process = processes.get(position);
			if (process == null) {
				return;
			}
			holder.nameText.setText(process.getName());
			holder.startTimeText.setText(dateFormat.format(new Date(process.getStartTime())));
			holder.endTimeText.setText(dateFormat.format(new Date(process.getEndTime())));

			// Times are in milliseconds. A start of 10:00:00.000 and an end of 10:00:00.800 differ
			// by 800, which is within 1000, so only the start is shown. The absolute value makes
			// the order of the two times irrelevant.
			if (Math.abs(process.getEndTime() - process.getStartTime()) <= 1000L) {
				holder.endTimeText.setVisibility(View.GONE);
			} else {
				// Visibility is set in both branches because holders are reused between rows.
				holder.endTimeText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public int getItemCount() {
			// A null list yields zero rows.
			return processes != null ? processes.size() : 0;
		}
	}

	/**
	 * Looks up the three row views once per holder, so binding only sets text and visibility.
	 */
	private final class ProcessViewHolder extends RecyclerView.ViewHolder {
		TextView nameText;
		TextView startTimeText;
		TextView endTimeText;

		public ProcessViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.name_text);
			startTimeText = (TextView) itemView.findViewById(R.id.start_time_text);
			endTimeText = (TextView) itemView.findViewById(R.id.end_time_text);
		}
	}
}

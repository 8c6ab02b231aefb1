/*
 * Binds one outing punch record into a list row: the constructor looks up the time, address and
 * divider views once, bindRecord fills them from a record, and clear blanks them so the row can be
 * reused.
 */
package im.yixin.b.qiye.module.attendance.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.yixin.b.qiye.module.attendance.model.OuttingPunchRecord;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OuttingPunchViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Shared by every holder; it formats in the device's default time zone as 24-hour hours and
     * minutes, so a punch at 09:07 local time becomes "09:07".
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public View itemView;
    public TextView timeText;
    public TextView addressText;
    public View recordsLine;

    public OuttingPunchViewHolder(View view) {
        super(view);
        itemView = view;
        timeText = itemView.findViewById(R.id.time_text);
        addressText = itemView.findViewById(R.id.address_text);
        recordsLine = itemView.findViewById(R.id.records_list_line);
    }

    public void bindRecord(OuttingPunchRecord r, boolean isLast) {
        if (r == null)
            return;

        // The last row hides its divider but keeps its space, because INVISIBLE does not collapse
        // the layout the way GONE would.
        recordsLine.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
        timeText.setText(itemView.getContext().getString(R.string.outting_punch_item_time, timeFormat.format(new Date(r.getRecordTime()))));
        addressText.setText(r.getAddress());
    }

    public void clear() {
        timeText.setText(null);
        addressText.setText(null);
        recordsLine.setVisibility(View.INVISIBLE);
    }
}

/*
 * Feeds a RecyclerView with outing punch records: each row is inflated from the fragment's
 * activity, cleared, then bound to the record at its position, with a flag that is true only for
 * the last row. Row clicks are forwarded with the holder and position to the listener given at
 * construction. The adapter keeps the caller's list object itself, so the rows follow whatever
 * that list holds when it is next bound.
 */
package im.yixin.b.qiye.module.attendance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import im.yixin.b.qiye.module.attendance.fragment.OutingPunchFragment;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchRecord;
import im.yixin.b.qiye.module.attendance.viewholder.OuttingPunchViewHolder;
import im.yixin.qiye.R;

import java.util.List;

/**
  *   <p> 外出登记信息 </p>
 */
public class OuttingListAdapter extends RecyclerView.Adapter<OuttingPunchViewHolder> {

    private OutingPunchFragment fragment;

    private List<OuttingPunchRecord> records;

    public interface OnItemClickListener {
        void onItemClick(OuttingPunchViewHolder viewHolder, int pos);
    }

    private OnItemClickListener listener;

    public OuttingListAdapter(OutingPunchFragment fragment, List<OuttingPunchRecord> records, OnItemClickListener listener) {
        this.fragment = fragment;
        this.records = records;
        this.listener = listener;
    }

    @Override
    public OuttingPunchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.view_outting_punch_item, parent, false);
        return new OuttingPunchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OuttingPunchViewHolder holder, final int position) {
        // The holder is cleared first so a recycled row does not keep a previous record's content,
        // even when the guard below returns early.
        holder.clear();
        if (records == null || position >= records.size()) {
            return;
        }
        // The second argument marks the final position; with three records only position 2
        // receives true.
        holder.bindRecord(records.get(position), position == (records.size() - 1));
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, position, v));
    }

    /**
     * A null listener turns row clicks into a no-op.
     */
    private void onItemClicked(OuttingPunchViewHolder holder, int position, View v) {
        if (listener != null) {
            listener.onItemClick(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }
}

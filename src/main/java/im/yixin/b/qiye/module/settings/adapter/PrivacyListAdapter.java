/*
 * Shows a list of PrivacyItems in a RecyclerView and picks the header, section or item layout from
 * each row's view type. setItems replaces the whole list and redraws it. Only TYPE_ITEM rows react
 * to taps, and they report the row's current position to the listener set with
 * setOnItemClickListener.
 */
package im.yixin.b.qiye.module.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The collected-info list: a header, section titles and clickable info items.
 */
public class PrivacyListAdapter extends RecyclerView.Adapter<PrivacyListAdapter.Holder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater inflater;

    private final List<PrivacyItem> items = new ArrayList<>();

    private ItemClickListener listener;

    public PrivacyListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list
     * don't show here; null leaves the list empty.
     */
    public void setItems(List<PrivacyItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public PrivacyItem getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case PrivacyItem.TYPE_HEADER:
                layout = R.layout.privacy_list_header;
                break;
            case PrivacyItem.TYPE_SECTION:
                layout = R.layout.privacy_list_section;
                break;
            // TYPE_ITEM and any unknown type both get the item layout.
            default:
                layout = R.layout.privacy_list_item;
                break;
        }
        return new Holder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        PrivacyItem item = items.get(position);
        // A layout without an item_title view leaves title null, so that row gets no text.
        if (holder.title != null) {
            holder.title.setText(item.getTitle());
        }
        if (item.getViewType() == PrivacyItem.TYPE_ITEM) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, so a row
                    // that has moved since binding reports where it is now. NO_POSITION means the
                    // row is being removed, and that tap is dropped.
                    int pos = holder.getAdapterPosition();
                    // The listener is read when the tap happens, so one set after binding still
                    // receives it.
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onItemClick(v, pos);
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
        }
    }
}

/*
 * Supplies the rows of a choice list and holds which row is selected. Each row shows an item's
 * name, with a flag shown only on the row at selectedIndex. Tapping a row stores its index and
 * calls notifyDataSetChanged, so every visible row rebinds and the flag moves. ListDialog reads
 * getSelectedIndex when the user confirms.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.R;

import java.util.List;

/**
 * 为ListDialog制定的适配器
 */
public class SelectorAdapter extends BaseAdapter {
    private List<SelectorItem> items;
    private Context context;
    /**
     * -1 means no row is selected, so no flag shows; ListDialog treats any negative value as no
     * choice.
     */
    private int selectedIndex = -1;

    private LayoutInflater inflater;

    public SelectorAdapter(List<SelectorItem> items, int selectedIndex, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return (items == null || items.size() == 0) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A recycled row reuses the holder stored in its tag, and every newly inflated row gets a
        // holder, so the cast always finds one.
        if (convertView != null) {
            holder = ((ItemViewHolder) convertView.getTag());
        } else {
            convertView = inflater.inflate(R.layout.nim_selector_dialog_list_item, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.bind(position);

        return convertView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private class ItemViewHolder {
        private TextView textView;
        private ImageView flagView;
        private View itemView;

        public ItemViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.selector_dialog_text_view);
            flagView = (ImageView) view.findViewById(R.id.selector_dialog_flag);
            itemView = view.findViewById(R.id.selector_dialog_item);
        }

        /**
         * The click listener is set again on every bind, so a recycled view reports its current
         * position: a view first shown as row 0 and reused for row 7 sets selectedIndex to 7.
         */
        public void bind(final int index) {
            SelectorItem item = items.get(index);
            textView.setText(item.getName());
            if (selectedIndex == index) {
                flagView.setVisibility(View.VISIBLE);
            } else {
                flagView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the stored index changes here; the dialog is not told, and reads it
                    // only when confirm is tapped.
                    selectedIndex = index;
                    notifyDataSetChanged();
                }
            });
        }
    }
}

/*
 * BaseAdapter for lists whose rows are ListItem objects of several view types. Each type number
 * maps to a ListItemHolder class, and the adapter creates holders from these classes by
 * reflection. obtainView reuses a recycled row only when its tag holder matches the needed class;
 * otherwise it creates a new holder and view. Before binding, it fills in neighbour and position
 * information on the holder.
 */
package im.yixin.b.qiye.module.login;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MultiTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Keys are the view types that ListItem.getViewType returns. Values must be ListItemHolder
     * subclasses with a public no-argument constructor.
     */
    private SparseArray<Class> viewTypes;
    private List<?> items;

    public MultiTypeAdapter(Context context,
                            SparseArray<Class> viewTypes, List<?> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.viewTypes = viewTypes;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // An index past the end of the list gives a null item, which is treated as view type 0.
        ListItem item = (ListItem) getItem(i);
        return item != null ? item.getViewType() : 0;
    }

    @Override
    public boolean isEnabled(int i) {
        ListItem item = (ListItem) getItem(i);
        // Rows past the end of the list count as disabled.
        return item != null ? item.isEnabled() : false;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every getItemViewType value to lie between 0 and this count minus 1,
        // so the map keys should run from 0 without gaps.
        return viewTypes.size();
    }

    @Override
    public Object getItem(int i) {
        if (i < items.size()) {
            return items.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        ListItem item = (ListItem) getItem(i);
        return item != null ? item.getItemId() : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return obtainView(i, view, viewGroup, true);
    }

    /**
     * With setData false, a row view and holder are prepared and their position fields are set,
     * but bind is not called.
     */
    public View obtainView(int i, View view, ViewGroup viewGroup, boolean setData) {
        int viewType = this.getItemViewType(i);
        View itemView;
        ListItem item = (ListItem) getItem(i);
        ListItemHolder holder = null;
        if (view == null) {
            try {
                // newInstance needs a public no-argument constructor on the holder class.
                holder = (ListItemHolder) viewTypes.get(viewType).newInstance();
                holder.context = context;
                holder.adapter = this;
                holder.onInit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            itemView = holder.createView(viewType, inflater);
            itemView.setTag(holder);
        } else {
            holder = (ListItemHolder) view.getTag();
            // recreate the holder when the recycled view belongs to another view type
            if (holder == null || !holder.getClass().equals(viewTypes.get(viewType))) {
                itemView = view;
                // The old tag is cleared and onRecycle is called on the old holder before a new
                // holder and a new view take its place. The recycled view itself is then dropped.
                itemView.setTag(null);
                if (holder != null) {
                    holder.onRecycle();
                }
                holder = null;
                try {
                    holder = (ListItemHolder) viewTypes.get(viewType).newInstance();
                    holder.context = context;
                    holder.adapter = this;
                    holder.onInit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                itemView = holder.createView(viewType, inflater);
                itemView.setTag(holder);
            } else {
                itemView = view;
            }
        }
        holder.parent = viewGroup;
        // prevType and nextType are the holder classes of the rows next to this one, or null at
        // the list edges. For i = 0 in a list of 3, prevType is null and nextType is the class for
        // row 1.
        holder.prevType = i == 0 ? null : viewTypes.get(this.getItemViewType(i - 1));
        holder.nextType = i == items.size() - 1 ? null : viewTypes.get(this.getItemViewType(i + 1));
        holder.isLast = (i == items.size() - 1);
        holder.isFirst = (i == 0);
        if (setData) {
            holder.bind(item);
        }
        return itemView;
    }
}

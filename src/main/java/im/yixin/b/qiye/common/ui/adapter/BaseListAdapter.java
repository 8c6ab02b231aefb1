/*
 * Turns a list of items into rows whose BaseViewHolder class the ViewHolderProvider picks for each
 * position. getView reuses a recycled row when its tag holds a holder. Otherwise viewAtPosition
 * builds a holder through its no-argument constructor, inflates the holder's layout against the
 * parent and stores the holder in the row's tag. Either way the holder then gets its position and
 * is refreshed with the item. getItemViewType numbers holder classes in the order they are first
 * seen, and reclaimView hands scrapped rows to their holder's reclaim.
 */
package im.yixin.b.qiye.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list adapter over a list of items whose rows are BaseViewHolders chosen by a
 * ViewHolderProvider. Holders are created by class and kept in the row view's tag.
 */
public class BaseListAdapter<T> extends BaseAdapter implements ReclaimableAdapter {
    protected final Context context;

    protected final List<T> items;

    protected final ViewHolderProvider provider;

    protected final LayoutInflater inflater;

    /**
     * Maps each holder class to its view type number. The provider's getViewTypeCount must cover
     * every class it returns, because each type number must stay below the type count.
     */
    private final Map<Class<?>, Integer> viewTypes;

    /** The list the rows are being made for (the parent rows are inflated against). */
    private ViewGroup parent;

    public BaseListAdapter(Context context, List<T> items, ViewHolderProvider provider) {
        this.context = context;
        this.items = items;
        this.provider = provider;
        this.inflater = LayoutInflater.from(context);
        this.viewTypes = new HashMap<>();
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which the provider
        // answers.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return provider.enabled(position);
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, because a list needs a positive type count even if the provider reports 0.
        return Math.max(1, provider.getViewTypeCount());
    }

    @Override
    public int getItemViewType(int position) {
        // With a single type every row is type 0 and the map is not consulted.
        if (getViewTypeCount() == 1) {
            return 0;
        }
        Class<?> clazz = provider.viewHolderAtPosition(position);
        Integer type = viewTypes.get(clazz);
        if (type == null) {
            // Types are handed out in order: the first class seen gets 0, the next new class gets
            // 1, and so on.
            type = viewTypes.size();
            viewTypes.put(clazz, type);
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, true);
    }

    public View getView(int position, View convertView, ViewGroup parent, boolean needRefresh) {
        // A recycled row whose tag is not a holder is replaced by a new row rather than reused.
        if (convertView == null || !(convertView.getTag() instanceof BaseViewHolder)) {
            // Saved so viewAtPosition inflates the row with this parent's layout params.
            this.parent = parent;
            convertView = viewAtPosition(position);
        }
        BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
        holder.setPosition(position);
        // Passing false updates only the holder's position and leaves the shown content as it is.
        if (needRefresh) {
            try {
                holder.refresh(getItem(position));
            } catch (RuntimeException e) {
                // A failing refresh is only logged and the row is still returned, so one bad item
                // does not break the whole list.
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /** A new row for the item at position, with its holder in the row's tag. */
    public View viewAtPosition(int position) {
        BaseViewHolder holder;
        try {
            Class<? extends BaseViewHolder> clazz = provider.viewHolderAtPosition(position);
            // Holder classes need a no-argument constructor, and setAccessible lets it be private.
            // Any failure becomes an IllegalStateException that names the position.
            java.lang.reflect.Constructor<? extends BaseViewHolder> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            holder = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("can not create view holder at " + position, e);
        }
        holder.setAdapter(this);
        holder.setContext(context);
        View view = holder.getView(inflater, parent);
        view.setTag(holder);
        return view;
    }

    @Override
    public void reclaimView(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof BaseViewHolder) {
            ((BaseViewHolder) tag).reclaim();
        }
    }
}

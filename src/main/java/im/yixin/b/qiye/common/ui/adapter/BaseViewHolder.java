package im.yixin.b.qiye.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a BaseListAdapter. The adapter creates it by class, inflates getResId(), calls
 * inflate() once to look up the views, then refresh(item) for every item it shows.
 */
public abstract class BaseViewHolder {
    protected Context context;

    protected View view;

    protected BaseListAdapter adapter;

    protected int position;

    protected abstract int getResId();

    protected abstract void inflate();

    protected abstract void refresh(Object item);

    public View getView(LayoutInflater inflater, ViewGroup parent) {
        int resId = getResId();
        view = inflater.inflate(resId, parent, false);
        inflate();
        return view;
    }

    public View getView() {
        return view;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
    }

    protected BaseListAdapter getAdapter() {
        return adapter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    protected boolean isLastItem() {
        return adapter != null && position == adapter.getCount() - 1;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) view.findViewById(resId);
    }

    /**
     * The row went to the list's scrap heap: free what it holds.
     */
    public void reclaim() {
    }
}

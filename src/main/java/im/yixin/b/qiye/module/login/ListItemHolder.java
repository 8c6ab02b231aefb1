/*
 * Base class for the row holders that MultiTypeAdapter creates by reflection. The adapter sets
 * context and adapter, calls onInit, then createView, and before each bind it fills in parent, the
 * neighbouring holder classes and the first and last flags.
 */
package im.yixin.b.qiye.module.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.b.qiye.common.ui.adapter.OnImmutableListener;

public abstract class ListItemHolder implements OnImmutableListener {
    public Context context;
    public MultiTypeAdapter adapter;

    public Class prevType;
    public Class nextType;
    public ViewGroup parent;
    public boolean isLast;
    public boolean isFirst;

    protected View itemView;

    /**
     * Inflates the subclass layout with no parent, stores it in itemView, and only then calls
     * initViews, so that subclasses can look up their child views.
     */
    public View createView(int viewType, LayoutInflater layoutInflater) {
        itemView = layoutInflater.inflate(this.getLayoutId(), null);
        initViews();
        return itemView;
    }

    protected abstract int getLayoutId();

    public abstract void initViews();
    public abstract void bind(ListItem data);

    /**
     * Hook that the adapter calls when this holder's view is reused for a different view type and
     * the holder is dropped.
     */
    public void onRecycle() {

    }

    /**
     * Hook called right after the adapter sets context and adapter, before the view is created.
     */
    public void onInit() {

    }

    @Override
    public void onImmutable() {
    }

}

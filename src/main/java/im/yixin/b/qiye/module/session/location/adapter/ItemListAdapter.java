/*
 * A list adapter over BaseListAdapter. Its clear, add and replace methods edit the list from
 * getItems in place, then call notifyDataSetChanged so the view redraws.
 */
package im.yixin.b.qiye.module.session.location.adapter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;

import java.util.List;

/**
 * 适配器
 */

public class ItemListAdapter<T> extends BaseListAdapter<T> {

    public ItemListAdapter(Context context, List<T> items, ViewHolderProvider viewHolderProvider) {
        super(context, items, viewHolderProvider);
    }

    @Override
    public void clear() {
        getItems().clear();
        notifyDataSetChanged();
    }

    public void addItems(List<T> addItems) {
        getItems().addAll(addItems);
        notifyDataSetChanged();
    }

    /**
     * Clears before copying, so the list ends up holding exactly addItems; notify runs once for
     * both steps.
     */
    public void replaceItems(List<T> addItems) {
        getItems().clear();
        getItems().addAll(addItems);
        notifyDataSetChanged();
    }
}

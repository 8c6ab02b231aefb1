/*
 * Base for list row views: create stores the context, calls inflate and keeps the returned view.
 * refresh then fills that view for one item at a given position.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;

/**
 * 通讯录列表条目视图 (created by ContactDataAdapter from the class given to addViewHolder)
 */
public abstract class BaseContactViewHolder<T extends BaseContactItem> {

    protected Context context;

    private View view;

    /**
     * The context is set before inflate runs, so subclasses may use it inside inflate. Calling
     * create again replaces both the context and the view.
     */
    public final View create(Context context, LayoutInflater inflater) {
        this.context = context;
        view = inflate(inflater);
        return view;
    }

    /**
     * Null until create has run.
     */
    public final View getView() {
        return view;
    }

    public abstract View inflate(LayoutInflater inflater);

    public abstract void refresh(ContactDataAdapter adapter, int position, T item);
}

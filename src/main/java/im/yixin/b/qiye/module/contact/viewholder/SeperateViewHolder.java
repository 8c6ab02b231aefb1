/*
 * Draws a separator as a plain grey 10 dp strip with nothing to bind.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.SeperateItem;

/**
 * 分隔条
 */
public class SeperateViewHolder extends BaseContactViewHolder<SeperateItem> {

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = new View(context);
        float density = context.getResources().getDisplayMetrics().density;
        view.setBackgroundColor(0xfff2f2f2);
        // 10 dp high: at density 3.0 this gives 30 px, and a fractional result is truncated by the
        // int cast.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (10 * density)));
        return view;
    }

    /**
     * Empty because the strip shows no data from the item.
     */
    @Override
    public void refresh(ContactDataAdapter adapter, int position, SeperateItem item) {
    }
}

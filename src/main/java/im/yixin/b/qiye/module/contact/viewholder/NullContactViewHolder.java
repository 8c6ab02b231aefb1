/*
 * Renders a placeholder contact row from its own layout, loading the avatar with the id "-1" and
 * drawing dividers by position. inflate must run before refresh, because refresh uses the views
 * that inflate caches.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.common.ui.views.watermark.Watermark;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.NullContactItem;
import im.yixin.qiye.R;

public class NullContactViewHolder extends BaseContactViewHolder<NullContactItem> {

    private HeadImageView headImageView;
    protected View fullDivider;
    protected View marginDivider;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, NullContactItem item) {
        headImageView.loadAvatar("-1");
        refreshDivider(adapter,position);
    }

    /**
     * Same rule as ContactViewHolder except that only a following LabelItem suppresses the margin
     * divider. Example: with 4 items, position 3 is last and shows the full divider; position 1
     * followed by a LabelItem shows neither divider.
     */
    protected void refreshDivider(ContactDataAdapter adapter,final int position) {
        if (adapter.getCount() == (position + 1)) {
            fullDivider.setVisibility(View.VISIBLE);
            marginDivider.setVisibility(View.GONE);
        } else {
            fullDivider.setVisibility(View.GONE);
            if (adapter.getCount() > (position + 1) && adapter.getItem(position + 1) instanceof LabelItem) {
                marginDivider.setVisibility(View.GONE);
            } else {
                marginDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.contacts_null_item, null);
        // Unlike ContactViewHolder there is no useWaterMark hook; the watermark flag alone decides
        // the background.
        root.setBackgroundResource(Watermark.hasWatermarkFlag(false) ? R.drawable.contact_list_item_selecter : R.drawable.list_item_selecter);
        headImageView = (HeadImageView) root.findViewById(R.id.null_head);
        fullDivider = root.findViewById(R.id.full_divider);
        marginDivider = root.findViewById(R.id.margin_divider);
        return root;
    }
}

/*
 * Renders the "more" rows of the search list. Types -3, -4 and -9 each set their own label and the
 * same icon, and a divider is shown only under the adapter's last row.
 */
package im.yixin.b.qiye.module.contact.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.qiye.R;

public class MoreViewHolder extends BaseContactViewHolder<MoreItem> {

	private View bottomLine;
	protected TextView textView;
    protected HeadImageView imageView;

	@Override
	public void refresh(ContactDataAdapter adapter, int position, MoreItem item) {
		// Any other item type leaves the label and icon untouched.
		if(-3 == item.getItemType()){
            textView.setText(AppState.getStringRes(R.string.auto_gen_stringid528));
            imageView.setImageResource(R.drawable.search_more);
        }else if(-4 == item.getItemType()){
            textView.setText(AppState.getStringRes(R.string.auto_gen_stringid529));
            imageView.setImageResource(R.drawable.search_more);
        }else if(-9 == item.getItemType()){
            textView.setText(AppState.getStringRes(R.string.auto_gen_stringid530));
            imageView.setImageResource(R.drawable.search_more);
        }

        // position + 1 equals the count only for the final row, for example position 4 in a
        // five-row list.
        bottomLine.setVisibility(position + 1 == adapter.getCount() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(getLayoutId(), null);
        textView = (TextView) view.findViewById(R.id.contacts_item_name);
        imageView = (HeadImageView) view.findViewById(R.id.contacts_item_head);
        bottomLine = view.findViewById(R.id.full_divider);
        return view;
    }

    /**
     * A subclass can supply another layout, but inflate looks up the same three view ids, so that
     * layout must contain them.
     */
    protected int getLayoutId() {
        return R.layout.search_more_item;
    }

}

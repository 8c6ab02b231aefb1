/*
 * Draws the select-all row. Each time the row is bound, it asks its ContactSelectListener for a
 * selection state and from that picks the checkbox image, visibility and clickability, and it
 * adjusts its divider based on the next row. Clicking the row tells the listener to select all
 * when the state is 3 (nothing ticked) and to deselect all in every other state.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.biz.qiye.module.selector.ContactSelectListener;
import im.yixin.biz.qiye.module.selector.SelectAllContactItem;
import im.yixin.qiye.R;

/**
 * 全选ViewHolder
 */

public class SelectAllViewHolder extends BaseContactViewHolder implements View.OnClickListener {

	private ContactSelectListener callback;
	private ImageView checkBox;
    /**
     * The last state read from the callback. onClick uses it to decide whether to select or
     * deselect.
     */
    private int checkState;

	private View bottomLineFull;
	protected View checkedIndicatorView;

	@Override
	public void refresh(ContactDataAdapter adapter, int position, BaseContactItem item) {
		// The adapter must supply a SelectAllContactItem for this view type, because the cast
		// throws otherwise.
		bind(adapter, position, (SelectAllContactItem) item);
	}
	
	public void bind(ContactDataAdapter adapter, int position, SelectAllContactItem contactItem) {
		callback = contactItem.getCallback();
		checkState = callback.getSelectedCount();
		// State 0 hides the row. A state outside 0 to 3 leaves the visibility and image from the
		// last bind unchanged.
		if (checkState == 0) {
			getView().setVisibility(View.GONE);
		} else if (checkState == 1) { //半选，不可点击
			checkBox.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_disable);
			getView().setVisibility(View.VISIBLE);
			getView().setEnabled(false);
		} else if (checkState == 2) {//全选，可点击
			checkBox.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green2);
			getView().setVisibility(View.VISIBLE);
			getView().setEnabled(true);
		} else if (checkState == 3) {// 空集合，可点击
			checkBox.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked2);
			getView().setVisibility(View.VISIBLE);
			getView().setEnabled(true);
		}
		updateBottomLine(adapter, position);
	}
	
	@Override
	public View inflate(LayoutInflater inflater) {
		View convertView = inflater.inflate(R.layout.selector_all_select, null);
		convertView.setOnClickListener(this);
		
		checkBox = (ImageView) convertView.findViewById(R.id.imgSelect);
		bottomLineFull = convertView.findViewById(R.id.bottomLine_full);
		checkedIndicatorView = convertView.findViewById(R.id.bottomLine);
		return convertView;
	}

	private void updateBottomLine(ContactDataAdapter adapter, int position) {
		// Example: with 5 rows, position 4 is the last one, so the full-width line is shown and
		// the short one is hidden.
		if (adapter.getCount() == (position + 1)) { //最后一项
			bottomLineFull.setVisibility(View.VISIBLE);
			checkedIndicatorView.setVisibility(View.GONE);
		} else {
			bottomLineFull.setVisibility(View.GONE);
			//有盖住情况
			if (adapter.getCount() > position + 1 && ((adapter.getItem(position + 1) instanceof LabelItem) || (adapter.getItem(position + 1) instanceof SeperateItem))) {
				checkedIndicatorView.setVisibility(View.GONE);
			} else {
				checkedIndicatorView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only state 3 selects all. States 1 and 2 deselect all, and a row in state 1 is disabled,
		// so it does not receive clicks.
		callback.setAllSelected(checkState == 3? true : false);
	}
}

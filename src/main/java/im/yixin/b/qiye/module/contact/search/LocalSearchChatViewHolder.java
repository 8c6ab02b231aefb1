/*
 * Shows the header row for a search inside one chat, putting the MoreItem's text into a formatted
 * title string.
 */
package im.yixin.b.qiye.module.contact.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.qiye.R;

public class LocalSearchChatViewHolder extends BaseContactViewHolder<MoreItem> {

    private TextView mTitleTextView;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, MoreItem item) {
        String titleTxt = item.getInfo();
        String titleDisTxt = titleTxt;
        // Text of 14 or more characters is cut to its first 14 characters plus "...". A title of
        // exactly 14 characters therefore also gets "...".
        if (item.getInfo().length() >= 14) {
            titleDisTxt = titleTxt.substring(0, 14) + "...";
        }
        mTitleTextView.setText(context.getString(R.string.global_search_session_msg_panel_title, titleDisTxt));
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View layout = inflater.inflate(getLayoutId(), null);
        mTitleTextView = (TextView) layout.findViewById(R.id.panel_title);
        return layout;
    }

    protected int getLayoutId() {
        return R.layout.search_chathistory_local_panel_item;
    }
}

/*
 * Relabels the cloud-search row after the base refresh, choosing a string from the adapter's cloud
 * search state.
 */
package im.yixin.b.qiye.module.contact.search;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.qiye.R;

/**
 * 云端搜索行 (type -7)：按 GlobalSearchAdapter 的云端搜索状态显示文字
 */
public class CloudMoreViewHolder extends MoreViewHolder {

    @Override
    public void refresh(ContactDataAdapter adapter, int position, MoreItem item) {
        super.refresh(adapter, position, item);
        // Any other adapter counts as state 0 and shows the prompt text. For example, state 2
        // shows the empty-result string, and unknown values fall to default.
        int state = adapter instanceof GlobalSearchAdapter ? ((GlobalSearchAdapter) adapter).getCloudSearchState() : 0;
        switch (state) {
            case 1:
                textView.setText(R.string.loading);
                break;
            case 2:
                textView.setText(R.string.cloud_search_empty);
                break;
            default:
                textView.setText(R.string.cloud_search_more);
                break;
        }
        // Set on every refresh, whatever the state.
        imageView.setImageResource(R.drawable.search_more);
    }
}

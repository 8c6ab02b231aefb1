/*
 * A ContactDataAdapter that also stores a cloud-search state int, which CloudMoreViewHolder reads
 * on each refresh.
 */
package im.yixin.b.qiye.module.contact.search;

import android.content.Context;

import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;

/**
 * 全局搜索适配器，另记云端搜索状态：0 未搜索，1 搜索中，2 无结果
 */
public class GlobalSearchAdapter extends ContactDataAdapter {

    /**
     * Starts at 0. The setter accepts any int and does not redraw the list itself, so the row text
     * changes only on a later refresh.
     */
    private int cloudSearchState;

    public GlobalSearchAdapter(Context context, ContactGroupStrategy groupStrategy, IDataProvider dataProvider) {
        super(context, groupStrategy, dataProvider);
    }

    public int getCloudSearchState() {
        return cloudSearchState;
    }

    public void setCloudSearchState(int cloudSearchState) {
        this.cloudSearchState = cloudSearchState;
    }
}

package im.yixin.b.qiye.module.favor;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.favor.model.FavorModel;

import java.util.List;

/**
 * The favourites list; it remembers whether it is showing search results, which stops the list
 * from loading more pages.
 */
public class FavorAdapter extends BaseListAdapter<FavorModel> {

    private boolean searchMode;

    public FavorAdapter(Context context, List<FavorModel> items, ViewHolderProvider viewHolderProvider) {
        super(context, items, viewHolderProvider);
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }
}

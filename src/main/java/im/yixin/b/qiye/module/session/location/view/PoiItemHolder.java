/*
 * List row that shows an AMap PoiItem's title and snippet, using the search-result layout it
 * shares with SearchPoiHolder.
 */
package im.yixin.b.qiye.module.session.location.view;

import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.R;

/**
 * <p/>
 * 搜索地址列表项<br>
 */
public class PoiItemHolder extends BaseViewHolder {

    private TextView titleView;
    private TextView snippetView;

    @Override
    protected void inflate() {
        titleView = (TextView) findView(R.id.address_name_tv);
        snippetView = (TextView) findView(R.id.address_detail_tv);
    }

    @Override
    protected int getResId() {
        return R.layout.location_list_item_search_poi;
    }


    @Override
    public void refresh(Object item) {
        // The item is cast straight to PoiItem, so passing any other type throws
        // ClassCastException.
        titleView.setText(((PoiItem) item).getTitle());
        snippetView.setText((((PoiItem) item).getSnippet()));
    }
}

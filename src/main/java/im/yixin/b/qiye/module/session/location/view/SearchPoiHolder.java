/*
 * List row for a MyPoiItem: refresh unwraps the item, and bindViews fills the name, the optional
 * detail line and the selection tick. Rows whose PoiItem is null still render, with the default
 * location tip as their title.
 */
package im.yixin.b.qiye.module.session.location.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.session.location.model.MyPoiItem;
import im.yixin.qiye.R;

/**
 * <p/>
 * 搜索地址列表项<br>
 */
public class SearchPoiHolder extends BaseViewHolder {

    private TextView nameView;
    private TextView detailView;
    private ImageView selectedIcon;

    @Override
    protected void inflate() {
        nameView = (TextView) findView(R.id.address_name_tv);
        detailView = (TextView) findView(R.id.address_detail_tv);
        selectedIcon = (ImageView) findView(R.id.address_selected_iv);
    }

    @Override
    protected int getResId() {
        return R.layout.location_list_item_search_poi;
    }


    private void bindViews(boolean isSelected, boolean isTitleOnly, String title, String detail) {
        // Every visibility is set on each call, so a row bound again for a different item never
        // keeps the old tick or detail state.
        selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        nameView.setText(title);
        if (!isTitleOnly) {
            detailView.setText(detail);
            detailView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void refresh(Object item) {
        // Items of any other type are ignored and leave the views as they were.
        if (item instanceof MyPoiItem) {
            if (((MyPoiItem) item).getPoiItem() != null) {

                bindViews(((MyPoiItem) item).isSelected(),
                        ((MyPoiItem) item).isTitleOnlyShow(),
                        ((MyPoiItem) item).getPoiItem().getTitle(),
                        ((MyPoiItem) item).getPoiItem().getSnippet());
            } else {
                // With no PoiItem the detail text is null, which only matters when the row isn't
                // title-only.
                bindViews(((MyPoiItem) item).isSelected(),
                        ((MyPoiItem) item).isTitleOnlyShow(),
                        AppState.getStringRes(R.string.location_msg_tip), null);

            }
        }
    }
}

/*
 * Serializable list-row model that pairs an AMap PoiItem with two display flags, whether the row
 * is selected and whether only its title is shown; SearchPoiHolder reads all three when binding a
 * row.
 */
package im.yixin.b.qiye.module.session.location.model;

import com.amap.api.services.core.PoiItem;

import java.io.Serializable;

/**
 * <p/>
 * 定位信息的第三方数据封装<br>
 */
public class MyPoiItem implements Serializable {

    /** 是否选中 **/
    private boolean isSelected;

    public boolean isTitleOnlyShow() {
        return isTitleOnlyShow;
    }

    public void setTitleOnlyShow(boolean titleOnlyShow) {
        isTitleOnlyShow = titleOnlyShow;
    }

    /** 是否只显示标题 */
    private boolean isTitleOnlyShow;

    /** 高德Poi */
    private PoiItem poiItem;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public PoiItem getPoiItem() {
        return poiItem;
    }

    public void setPoiItem(PoiItem poiItem) {
        this.poiItem = poiItem;
    }
}

/*
 * Runs paged AMap POI keyword searches, either around a centre point or within a city, and turns
 * the returned items into MyPoiItem rows for a list. Results arrive asynchronously through
 * onPoiSearched and are passed unchanged to the PoiResultListener. The searcher keeps the current
 * query and page number between calls, so loadNextPage continues whichever query was set last. It
 * also holds the title and snippet of the selected place; these start from string resources and
 * are replaced by buildItems or the setters.
 */
package im.yixin.b.qiye.module.session.location.picker;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.session.location.model.MyPoiItem;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class PoiSearcher implements PoiSearch.OnPoiSearchListener {

    public interface PoiResultListener {
        void onPoiResult(PoiResult result, int rCode);
    }

    private Context context;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private PoiResultListener listener;

    /**
     * The defaults are read from resources through the application context when the object is
     * built.
     */
    private String title =
            AppState.getContext().getResources().getString(R.string.location_address_default);
    private String snippet =
            AppState.getContext().getResources().getString(R.string.location_address_info_default);
    private String keyword;
    /**
     * Starts at 0. searchNearby and a refreshing search set it to 1, and each later page adds one.
     */
    private int pageNum;

    public PoiSearcher(Context context, String keyword) {
        this.context = context;
        this.keyword = keyword;
        initSearch();
    }

    private void initSearch() {
        // The first query has an empty city and type, so only the keyword, and later a bound,
        // restrict it.
        query = new PoiSearch.Query("", "", keyword);
        query.setPageSize(20);
        poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(this);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (listener != null) {
            listener.onPoiResult(poiResult, rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {}

    public void setListener(PoiResultListener listener) {
        this.listener = listener;
    }

    /**
     * Reuses the current query object, so a nearby search keeps its bound and a city search keeps
     * its city. Called before any search, it asks for page 1.
     */
    public void loadNextPage() {
        if (poiSearch != null) {
            pageNum++;
            query.setPageNum(pageNum);
            poiSearch.searchPOIAsyn();
        }
    }

    public void searchNearby(LatLonPoint center) {
        if (poiSearch != null) {
            pageNum = 1;
            query.setPageNum(pageNum);
            // A radius of 2000 m around the centre; the page is reset to 1 for the new area.
            PoiSearch.SearchBound bound = new PoiSearch.SearchBound(center, 2000);
            poiSearch.setBound(bound);
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * An empty or null city returns without searching and leaves the page number unchanged. A new
     * query replaces the old one and reads the keyword at this call, so setKeyword takes effect
     * here.
     */
    public void search(String city, boolean refresh) {
        if (TextUtils.isEmpty(city)) {
            return;
        }
        query = new PoiSearch.Query(city, "", keyword);
        if (refresh) {
            pageNum = 1;
        } else {
            pageNum++;
        }
        query.setPageNum(pageNum);
        query.setPageSize(20);
        poiSearch.setQuery(query);
        poiSearch.searchPOIAsyn();
    }

    /**
     * When loadFirst is set and firstItem is null, poiItems must be non-empty, because its first
     * entry is read. That entry then appears twice: once as the selected, title-only head row and
     * again in the plain list. Example: three POIs give four rows. The head row's title and
     * snippet also become this searcher's title and snippet.
     */
    public List<MyPoiItem> buildItems(
            List<PoiItem> poiItems, boolean loadFirst, MyPoiItem firstItem) {
        List<MyPoiItem> result = new ArrayList<>(poiItems.size() + 1);
        if (loadFirst) {
            if (firstItem == null) {
                MyPoiItem item = new MyPoiItem();
                item.setPoiItem(poiItems.get(0));
                item.setTitleOnlyShow(true);
                item.setSelected(true);
                result.add(item);
                title = item.getPoiItem().getTitle();
                snippet = item.getPoiItem().getSnippet();
            } else {
                result.add(firstItem);
                title = firstItem.getPoiItem().getTitle();
                snippet = firstItem.getPoiItem().getSnippet();
            }
        }
        for (PoiItem poiItem : poiItems) {
            MyPoiItem item = new MyPoiItem();
            item.setPoiItem(poiItem);
            result.add(item);
        }
        return result;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleAndSnippet(String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}

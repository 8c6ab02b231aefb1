// Stand-in for the AMap search SDK (com.amap.api.services.poisearch.PoiSearch), a POI server client:
// searches are answered on the main thread by LocalPoiServer, which knows the place of the
// qiye.location setting.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPoiServer;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String city;
        private final String category;
        private final String keyword;
        private int pageNum = 1;
        private int pageSize = 20;

        /** An empty city searches everywhere; an empty keyword matches every place. */
        public Query(String city, String category, String keyword) {
            this.city = city;
            this.category = category;
            this.keyword = keyword;
        }

        public String getCity() {
            return city;
        }

        public String getCategory() {
            return category;
        }

        public String getQueryString() {
            return keyword;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return radiusInMeters;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void searchPOIAsyn() {
        final Query asked = query;
        final SearchBound area = bound;
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = search(asked, area);
                if (listener != null) {
                    // Always reports 1000, the AMap success code, even for an empty page, where
                    // the AMap client reports failure codes for searches that fail.
                    listener.onPoiSearched(result, LocalPoiServer.CODE_OK);
                }
            }
        });
    }

    private static PoiResult search(Query query, SearchBound bound) {
        // The city and category of the query are never passed on, so only the keyword and the
        // bound narrow the places, while the AMap search also filters by city and category.
        List<PoiItem> all = LocalPoiServer.search(bound != null ? bound.getCenter() : null,
                bound != null ? bound.getRange() : Double.MAX_VALUE, query.getQueryString());
        int size = Math.max(1, query.getPageSize());
        int pageCount = (all.size() + size - 1) / size;
        int from = (Math.max(1, query.getPageNum()) - 1) * size;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < all.size() && i < from + size; i++) {
            page.add(all.get(i));
        }
        return new PoiResult(query, page, pageCount);
    }
}

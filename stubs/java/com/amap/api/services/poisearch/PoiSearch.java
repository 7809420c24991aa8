// Stand-in for AMap's search SDK (com.amap.api:search): POI search over the stand-in's place list: places whose name holds the keyword (any when empty), in the query's city when city-limited, within the bound (ordered by distance when asked), one page.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Comparator;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String query;
        final String city;
        private boolean cityLimit;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * The category argument is ignored here, whereas AMap's PoiSearch.Query uses it to narrow
         * results by POI type.
         */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Searches only the bundled list and always reports success, whereas AMap's online search can
     * report failure codes.
     */
    public void searchPOIAsyn() {
        ArrayList<PoiItem> found = new ArrayList<>();
        for (Places.Place p : Places.all()) {
            if (query.query != null && !p.name.contains(query.query)) continue;
            if (query.getCityLimit() && !p.inCity(query.city)) continue;
            int d = bound == null ? -1 : p.distanceTo(bound.center.getLatitude(), bound.center.getLongitude());
            if (bound == null || d <= bound.radius) found.add(p.toPoiItem(d));
        }
        if (bound != null && bound.distanceSort) found.sort(Comparator.comparingInt(PoiItem::getDistance));
        int from = Math.max(0, query.getPageNum() - 1) * query.getPageSize();
        ArrayList<PoiItem> page = new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + query.getPageSize(), found.size())));
        PoiResult result = new PoiResult(query, page);
        OnPoiSearchListener l = listener;
        if (l != null) Places.deliver(() -> l.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }
}

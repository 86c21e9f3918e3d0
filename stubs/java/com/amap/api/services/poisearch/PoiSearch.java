// Stand-in for the search SDK (com.amap.api.services.poisearch.PoiSearch): place search.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the stand-in data (PlaceData) on the main looper: places whose name or type holds the
 * keyword (or the type asked for), or one of whose type words the keyword holds ("4S店服务" finds
 * type "4S店"); within the bound's radius sorted by distance, else within the query's city; one
 * page of the query's page size.
 */
public class PoiSearch {
    /** Receives the answer of searchPOIAsyn. */
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** Keyword, type and city; page size (default 20). */
    public static class Query {
        private final String keyword, type, city;
        private int pageSize = 20;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type == null ? "" : type;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }
    }

    /** A circle around a point, radius in metres. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        final Query q = query;
        final SearchBound b = bound;
        // The whole search, reading PlaceData included, runs on the main looper in this stub; the
        // SDK has to fetch results over the network off the main thread, as Android forbids
        // network calls on it, and only delivers the callback on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                JSONArray all = PlaceData.places();
                if (all == null) {
                    l.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR);
                    return;
                }
                List<PoiItem> found = new ArrayList<PoiItem>();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject p = all.optJSONObject(i);
                    if (!matches(p, q.keyword) && !matches(p, q.type)) continue;
                    int distance = -1;
                    if (b != null) {
                        distance = (int) Math.round(PlaceData.distance(b.center.getLatitude(), b.center.getLongitude(),
                                p.optDouble("lat"), p.optDouble("lng")));
                        if (distance > b.radius) continue;
                    } else if (!q.city.isEmpty() && PlaceData.city(q.city) != PlaceData.city(p.optString("city"))) {
                        continue;
                    }
                    found.add(new PoiItem(p.optString("name"), p.optString("address"), p.optString("tel"), distance));
                }
                if (b != null) Collections.sort(found, new Comparator<PoiItem>() {
                    @Override
                    public int compare(PoiItem x, PoiItem y) {
                        return x.getDistance() - y.getDistance();
                    }
                });
                // Only the first page is ever returned, since this Query has no page number,
                // whereas the SDK's Query also takes one through setPageNum.
                ArrayList<PoiItem> page = new ArrayList<PoiItem>(found.subList(0, Math.min(Math.max(1, q.pageSize), found.size())));
                l.onPoiSearched(new PoiResult(page), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static boolean matches(JSONObject place, String word) {
        if (word.isEmpty()) return false;
        String name = place.optString("name"), type = place.optString("type");
        if (name.contains(word) || type.contains(word)) return true;
        for (String t : type.split(";")) {
            if (!t.isEmpty() && word.contains(t)) return true;
        }
        return false;
    }
}

// Stand-in for the search SDK (com.amap.api.services.core.PoiItem): one place found by a search.
package com.amap.api.services.core;

/** A place: name (title), address (snippet), phone and distance from the search centre. */
public class PoiItem {
    private final String title, snippet, tel;
    private final int distance;

    public PoiItem(String title, String snippet, String tel, int distance) {
        this.title = title;
        this.snippet = snippet;
        this.tel = tel;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTel() {
        return tel;
    }

    /** Metres from the search bound's centre, -1 without a bound. */
    public int getDistance() {
        return distance;
    }
}

// Stand-in for the search SDK (com.amap.api.services.core.PoiItem): one place found by a search.
package com.amap.api.services.core;

/** A place: name (title), address (snippet), type, phone, point and distance from the search centre. */
public class PoiItem {
    private final String title, snippet, typeDes, tel, cityName, adCode;
    private final LatLonPoint point;
    private final int distance;

    public PoiItem(String title, String snippet, String typeDes, String tel, String cityName, String adCode,
                   LatLonPoint point, int distance) {
        this.title = title;
        this.snippet = snippet;
        this.typeDes = typeDes;
        this.tel = tel;
        this.cityName = cityName;
        this.adCode = adCode;
        this.point = point;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public String getTel() {
        return tel;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdCode() {
        return adCode;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    /** Metres from the search bound's centre, -1 without a bound. */
    public int getDistance() {
        return distance;
    }
}

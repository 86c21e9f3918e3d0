// Stand-in for the search SDK (com.amap.api.services.weather.WeatherSearchQuery).
package com.amap.api.services.weather;

/** A city (name or adcode) whose forecast is wanted (the app asks for no other type). */
public class WeatherSearchQuery {
    public static final int WEATHER_TYPE_FORECAST = 2;

    private final String city;

    /**
     * type is ignored, so a live query is also answered as a forecast. The SDK answers a live
     * query with live weather.
     */
    public WeatherSearchQuery(String city, int type) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}

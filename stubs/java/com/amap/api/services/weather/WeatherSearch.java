// Stand-in for the search SDK (com.amap.api.services.weather.WeatherSearch).
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers a weather query from the stand-in data (PlaceData): the named city's forecast, on the
 * main looper. An unknown city gives CODE_AMAP_CLIENT_INVALID_PARAMETER and a
 * null result; an unreadable data file CODE_AMAP_CLIENT_UNKNOWN_ERROR.
 */
public class WeatherSearch {
    /** Receives the answer of searchWeatherAsyn. */
    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private OnWeatherSearchListener listener;
    private WeatherSearchQuery query;

    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void searchWeatherAsyn() {
        final OnWeatherSearchListener l = listener;
        final WeatherSearchQuery q = query;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null || q == null) return;
                int code = AMapException.CODE_AMAP_SUCCESS;
                JSONObject c = null;
                if (PlaceData.load() == null) code = AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR;
                else if ((c = PlaceData.city(q.getCity())) == null) code = AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
                // Only the forecast callback is ever called here, whatever type the query was
                // built with; the SDK answers a live query (WEATHER_TYPE_LIVE) through
                // onWeatherLiveSearched.
                l.onWeatherForecastSearched(c == null ? null : new LocalWeatherForecastResult(forecast(c)), code);
            }
        });
    }

    private static LocalWeatherForecast forecast(JSONObject c) {
        JSONArray a = c.optJSONArray("forecast");
        List<LocalDayWeatherForecast> days = new ArrayList<LocalDayWeatherForecast>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject d = a.optJSONObject(i);
            days.add(new LocalDayWeatherForecast(d.optString("dayWeather"),
                    d.optString("nightWeather"), d.optString("dayTemp"), d.optString("nightTemp")));
        }
        return new LocalWeatherForecast(days);
    }
}

// Stand-in for the search SDK (com.amap.api.services.weather.LocalWeatherLiveResult).
package com.amap.api.services.weather;

/** The answer to a live-weather query; the app asks only for forecasts, so the stand-in gives none. */
public class LocalWeatherLiveResult {
}

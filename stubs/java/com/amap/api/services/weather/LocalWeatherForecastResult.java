// Stand-in for the search SDK (com.amap.api.services.weather.LocalWeatherForecastResult).
package com.amap.api.services.weather;

/** The answer to a forecast query. */
public class LocalWeatherForecastResult {
    private final LocalWeatherForecast forecast;

    LocalWeatherForecastResult(LocalWeatherForecast forecast) {
        this.forecast = forecast;
    }

    public LocalWeatherForecast getForecastResult() {
        return forecast;
    }
}

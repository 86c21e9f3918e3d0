// Stand-in for the search SDK (com.amap.api.services.weather.LocalWeatherForecast): a city's forecast.
package com.amap.api.services.weather;

import java.util.List;

/** The forecast days of one city. */
public class LocalWeatherForecast {
    private final List<LocalDayWeatherForecast> days;

    LocalWeatherForecast(List<LocalDayWeatherForecast> days) {
        this.days = days;
    }

    public List<LocalDayWeatherForecast> getWeatherForecast() {
        return days;
    }
}

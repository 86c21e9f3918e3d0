// Stand-in for the search SDK (com.amap.api.services.weather.LocalWeatherForecast): a city's forecast.
package com.amap.api.services.weather;

import java.util.List;

/** The forecast days of one city. */
public class LocalWeatherForecast {
    private final String city, adCode, reportTime;
    private final List<LocalDayWeatherForecast> days;

    LocalWeatherForecast(String city, String adCode, String reportTime, List<LocalDayWeatherForecast> days) {
        this.city = city;
        this.adCode = adCode;
        this.reportTime = reportTime;
        this.days = days;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getReportTime() {
        return reportTime;
    }

    public List<LocalDayWeatherForecast> getWeatherForecast() {
        return days;
    }
}

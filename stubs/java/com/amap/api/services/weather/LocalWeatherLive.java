// Stand-in for the search SDK (com.amap.api.services.weather.LocalWeatherLive): a city's weather now.
package com.amap.api.services.weather;

/** Live weather of one city. */
public class LocalWeatherLive {
    private final String city, adCode, weather, temperature, windDirection, windPower, humidity, reportTime;

    LocalWeatherLive(String city, String adCode, String weather, String temperature, String windDirection,
                     String windPower, String humidity, String reportTime) {
        this.city = city;
        this.adCode = adCode;
        this.weather = weather;
        this.temperature = temperature;
        this.windDirection = windDirection;
        this.windPower = windPower;
        this.humidity = humidity;
        this.reportTime = reportTime;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindPower() {
        return windPower;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getReportTime() {
        return reportTime;
    }
}

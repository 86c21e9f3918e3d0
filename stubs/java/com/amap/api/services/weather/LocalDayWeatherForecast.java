// Stand-in for the search SDK (com.amap.api.services.weather.LocalDayWeatherForecast): one forecast day.
package com.amap.api.services.weather;

/** Day and night weather and temperature of one day. */
public class LocalDayWeatherForecast {
    private final String dayWeather, nightWeather, dayTemp, nightTemp;

    LocalDayWeatherForecast(String dayWeather, String nightWeather, String dayTemp, String nightTemp) {
        this.dayWeather = dayWeather;
        this.nightWeather = nightWeather;
        this.dayTemp = dayTemp;
        this.nightTemp = nightTemp;
    }

    public String getDayWeather() {
        return dayWeather;
    }

    public String getNightWeather() {
        return nightWeather;
    }

    public String getDayTemp() {
        return dayTemp;
    }

    public String getNightTemp() {
        return nightTemp;
    }
}

// Part of the stand-in for the search SDK (com.amap.api.services): the places and weather the searches answer from.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads stubs/java/com/amap/api/services/places.json (from the working directory, else from the
 * class path): "places" (name, type, lat, lng in map coordinates, address, city, district, adcode,
 * tel) and "cities" (city, province, adcode, forecast days).
 */
public final class PlaceData {
    public static final String PATH = "stubs/java/com/amap/api/services/places.json";
    /** Beyond this many metres from every place a point is in no known city. */
    public static final double CITY_RANGE = 50000;
    private static JSONObject data;

    private PlaceData() {
    }

    /** The parsed data file, or null when it can't be read. */
    public static synchronized JSONObject load() {
        if (data != null) return data;
        try {
            File f = new File(PATH);
            InputStream in = f.exists() ? new FileInputStream(f) : PlaceData.class.getResourceAsStream("/com/amap/api/services/places.json");
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            data = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
        return data;
    }

    public static JSONArray places() {
        JSONObject d = load();
        return d == null ? null : d.optJSONArray("places");
    }

    /** The nearest place within maxMetres, or null. */
    public static JSONObject nearest(double lat, double lng, double maxMetres) {
        JSONArray all = places();
        JSONObject best = null;
        double bestD = maxMetres;
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject p = all.optJSONObject(i);
            double d = distance(lat, lng, p.optDouble("lat"), p.optDouble("lng"));
            if (d <= bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    /** The city entry named by name ("深圳" or "深圳市") or adcode, or null. */
    public static JSONObject city(String nameOrAdcode) {
        JSONObject d = load();
        JSONArray cities = d == null ? null : d.optJSONArray("cities");
        if (nameOrAdcode == null || nameOrAdcode.isEmpty() || cities == null) return null;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            String name = c.optString("city");
            if (nameOrAdcode.equals(name) || nameOrAdcode.equals(c.optString("adcode"))
                    || (nameOrAdcode + "市").equals(name)) return c;
        }
        return null;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double la1 = Math.toRadians(lat1), la2 = Math.toRadians(lat2);
        double dLat = la2 - la1, dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}

package com.galravio.cloud_comm.bsj.application;

/**
 * Server addresses and push keys. Every address is a setting (not final); the defaults point at
 * the stand-in server on the loopback interface (HTTP 18080, TCP center 18081).
 */
public class TrackingApiConfig {
    /** Cloud API base: base + "app/App/X.json" etc. */
    public static String TRACKING_HTTP_URL = "http://127.0.0.1:18080/";
    /** Older API base: base + method ("validate", "Vehicle", ...); the invite reply replaces it. */
    public static String TRACKING_COMMON_URL = "http://127.0.0.1:18080/common/";
    /** Older API invite (TrackingRequest.sendInviteRequest). */
    public static String TRACKING_INVITE_URL = "http://127.0.0.1:18080/invite";
    /** TCP tracking center, "host:port"; the invite reply replaces it. */
    public static String TRACKING_COMMON_CENTER = "127.0.0.1:18081";
    /** Video service base. */
    public static String TRACKING_COMMON_VIDEO = "http://127.0.0.1:18080/video/";
    /** Update check (WebActivity). */
    public static String BOYUN_UPDATE_URL = "http://127.0.0.1:18080/update/";
    /** News list (HomePageFragment, CloudHomePageFragment). */
    public static String TRACKING_NEWS_URL = "http://127.0.0.1:18080/news/api";
    /** Push service keys (placeholders). */
    public static String PUSH_AppKey = "pushappkey";
    /**
     * sendRequest2 adds both keys to every push request, under the names appkey and mastersecret.
     */
    public static String PUSH_MasterSecret = "pushmastersecret";
}

package com.galravio.cloud_comm.bsj.application;

/**
 * Session state shared by the screens: who is logged in (older and cloud platform), their
 * tokens, and a few device values set at startup.
 */
public class Resource {
    // older platform
    /** Company user id and token (validate reply). */
    public static String EVUid;
    public static String EVToken;
    /** Personal login: vehicle id and token. */
    public static String VehID;
    /**
     * This is the token of the personal login; EVToken holds the token of the company login.
     */
    public static String Token;

    // cloud platform
    public static int cloudVehID;
    public static String cloudCph;
    /**
     * This holds "" until it is set, so reading it before a cloud login gives an empty text, not
     * null.
     */
    public static String cloudCarType = "";
    public static int cloudEVUid;
    public static int accountType;
    public static int isOffOil;
    /** Session of the web login (WebActivity); null after a native login. */
    public static String sessionId;
    public static String loginToken;
    /** Time of the login, ms. */
    public static long LOGIN_SYSTEM_TIME;
    /** Polling state of the personal monitor (CloudMonitorFragment, PollingService). */
    public static long nowTime;
    /**
     * Like pollType, this stays null until the monitor polling sets it.
     */
    public static String multiType;
    public static String pollType;
    /** 0: native login screens, 1: web login (WebActivity). */
    public static int isNewVersionLogin = 0;

    // device and web page
    /** Screen width in px, set at startup. */
    public static int ScreenWidth;
    /** App files folder, set at startup (web page download goes under FILE_PATH + "/download"). */
    public static String FILE_PATH;
    /** The web page WebActivity shows. */
    public static String HTML_PATH = "http://127.0.0.1:18080/web/index.html";
}

package com.galravio.cloud_comm.bsj.bean;

/**
 * Push registration data sent by the web page through the JS bridge (Gson).
 */
public class JpushInfo {
    /**
     * Gson fills these public fields by name, and any key the page leaves out stays null.
     */
    public String userId;
    public String sid;
    public String loginToken;
    public String mask;
}

package com.galravio.cloud_comm.bsj.bean;

/**
 * An image sent by the web page through the JS bridge: img is a data URI ("data:image/png;base64,...").
 */
public class Image64 {
    /**
     * This holds the whole data URI, prefix included; the base64 data starts after the first
     * comma.
     */
    public String img;
}

package com.galravio.cloud_comm.bsj.bean;

/**
 * What the web page asks to share (Gson): link, title, description and target
 * (wxFriend, wxCircle, qqFriend, qqZone).
 */
public class ShareInfo {
    private String url;
    private String title;
    private String desc;
    /**
     * Gson sets only the keys the page sends, so any of these fields may be null.
     */
    private String type;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }
}

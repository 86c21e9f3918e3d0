package com.galravio.cloud_comm.bsj.bean;

/**
 * One recording of the list: its creation time (also the file id) and its size.
 */
public class VoiceFileItem {
    /**
     * The name crateTime matches the JSON key, so renaming it breaks the Gson mapping.
     */
    private String crateTime;
    private String size;

    public String getCrateTime() {
        return crateTime;
    }

    public String getSize() {
        return size;
    }
}

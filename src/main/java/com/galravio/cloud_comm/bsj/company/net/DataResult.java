package com.galravio.cloud_comm.bsj.company.net;

import org.json.JSONObject;

/**
 * Vehicle data of the personal real-time service: 0 real-time merged with the basic info
 * (or basic info alone when there is none), 1 basic info only, 3 no network.
 */
public interface DataResult {
    /**
     * data holds the merged or basic JSON, depending on status.
     */
    void content(int status, JSONObject data);
}

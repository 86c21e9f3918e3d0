package com.galravio.cloud_comm.bsj.bean;

import java.util.List;

/**
 * The recording list of a vehicle: Gson from app/App/AudioInfoList.json ({"flag":"1","obj":[..]}).
 */
public class VoiceFile {
    /**
     * The JSON key here is "obj", unlike PhotoFile's "list"; the field is null when it is missing.
     */
    private List<VoiceFileItem> obj;

    public List<VoiceFileItem> getObj() {
        return obj;
    }
}

package com.galravio.cloud_comm.bsj.bean;

import java.util.List;

/**
 * The photo list of a vehicle: Gson from app/App/ImgFileInfoList.json ({"flag":"1","list":[..]}).
 */
public class PhotoFile {
    /**
     * The JSON key here is "list", unlike VoiceFile's "obj"; the field is null when it is missing.
     */
    private List<PhotoFileItem> list;

    public List<PhotoFileItem> getList() {
        return list;
    }
}

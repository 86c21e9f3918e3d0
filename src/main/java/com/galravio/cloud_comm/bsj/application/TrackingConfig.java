package com.galravio.cloud_comm.bsj.application;

/**
 * Local storage settings; TrackingApplication fills them at startup.
 */
public class TrackingConfig {
    /** Folder the update download is saved into (CommonUtil.DownLoadFile); file names start with "/". */
    public static String DOCUMENT_FILE_PATH;
}

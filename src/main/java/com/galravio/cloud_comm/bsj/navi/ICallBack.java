package com.galravio.cloud_comm.bsj.navi;

/**
 * Callback of a {@link TTS}: told when a spoken text has finished (code 0) or failed.
 */
public interface ICallBack {

    /**
     * SystemTTS passes 1 for every failure and calls this on the main thread.
     */
    void onCompleted(int code);
}

/*
 * Text-to-speech contract: set up, speak or stop text, report playback, release.
 */
package com.galravio.cloud_comm.bsj.navi;

public interface TTS {

    void init();

    void playText(String textToSpeech);

    void stopSpeak();

    boolean isPlaying();

    void setCallback(ICallBack callBack);

    void destroy();
}

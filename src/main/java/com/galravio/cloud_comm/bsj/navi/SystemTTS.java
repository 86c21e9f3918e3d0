/*
 * Speaks texts through the platform TextToSpeech engine in Chinese. init creates the engine,
 * onInit marks it ready, and playText queues each text behind any still playing. Finished and
 * failed utterances, and texts refused because the engine is absent or not ready, all go through
 * completed, which hands the code to the single registered callback on the main thread.
 */
package com.galravio.cloud_comm.bsj.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * TTS through Android's TextToSpeech engine (Chinese); the callback hears, on the main thread,
 * 0 when a text has been spoken and 1 when it failed or the engine is not ready.
 */
public class SystemTTS implements TTS, TextToSpeech.OnInitListener {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TextToSpeech tts;
    private boolean ready;
    private ICallBack callBack;

    public SystemTTS(Context context) {
        // The application context is used when there is one, so the engine is not tied to the
        // calling activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void init() {
        tts = new TextToSpeech(context, this);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                completed(0);
            }

            @Override
            public void onError(String utteranceId) {
                completed(1);
            }
        });
    }

    @Override
    public void onInit(int status) {
        // Until this runs with SUCCESS, ready stays false and every playText reports 1 at once.
        ready = status == TextToSpeech.SUCCESS;
        if (ready) tts.setLanguage(Locale.CHINA);
    }

    @Override
    public void playText(String textToSpeech) {
        // QUEUE_ADD appends rather than interrupting, and the nanoTime string gives each utterance
        // its own id.
        if (tts == null || !ready || tts.speak(textToSpeech, TextToSpeech.QUEUE_ADD, null, String.valueOf(System.nanoTime())) != TextToSpeech.SUCCESS) {
            completed(1);
        }
    }

    @Override
    public void stopSpeak() {
        if (tts != null) tts.stop();
    }

    @Override
    public boolean isPlaying() {
        return tts != null && tts.isSpeaking();
    }

    @Override
    public void setCallback(ICallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void destroy() {
        if (tts != null) tts.shutdown();
        tts = null;
        ready = false;
    }

    private void completed(final int code) {
        // Progress callbacks can arrive off the main thread, so the code is posted to the main
        // looper. The callback is read only when the post runs.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) callBack.onCompleted(code);
            }
        });
    }
}

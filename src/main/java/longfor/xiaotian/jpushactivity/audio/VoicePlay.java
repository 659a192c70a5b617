/*
 * Keeps one process-wide instance bound to the application context. Amounts passed before the
 * engine's onInit callback are held in pending and spoken in arrival order once it succeeds. If
 * init fails, the held amounts and every later one are dropped. play and onInit synchronize on the
 * instance so an amount cannot slip in between the queue drain and the ready flag.
 */
package longfor.xiaotian.jpushactivity.audio;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import longfor.xiaotian.jpushactivity.tool.LogUtils;

/**
 * Speaks a received payment amount ("收款12.5元") through the system text-to-speech engine.
 * Amounts that arrive before the engine is ready are spoken once it is.
 */
public class VoicePlay implements TextToSpeech.OnInitListener {
    private static VoicePlay instance;

    private final TextToSpeech tts;
    private final List<String> pending = new ArrayList<>();
    private boolean ready;
    private boolean failed;

    private VoicePlay(Context context) {
        tts = new TextToSpeech(context, this);
    }

    public static synchronized VoicePlay with(Context context) {
        if (instance == null) {
            // The application context keeps the static instance from holding on to an activity.
            instance = new VoicePlay(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void play(String amount) {
        String text = "收款" + amount + "元";
        if (ready) {
            speak(text);
        } else if (!failed) {
            pending.add(text);
        }
    }

    @Override
    public synchronized void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            LogUtils.e("text to speech unavailable: " + status);
            failed = true;
            pending.clear();
            return;
        }
        tts.setLanguage(Locale.CHINA);
        ready = true;
        for (String text : pending) {
            speak(text);
        }
        pending.clear();
    }

    private void speak(String text) {
        // QUEUE_ADD appends after any utterance already playing instead of cutting it off; the
        // utterance id is the text's hash, so repeated amounts share an id.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(text.hashCode()));
    }
}

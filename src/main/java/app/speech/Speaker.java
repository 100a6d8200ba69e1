/*
 * Wraps TextToSpeech to speak messages and reports utterance start and end to a SpeakerCallback.
 * It also mutes or unmutes the music and system streams. The engine starts asynchronously: the
 * language and this progress listener are set only in onInit on success. Until then, no start or
 * end callbacks arrive.
 */
package app.speech;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.rennevan.BaseApplication;

import java.util.Locale;

public class Speaker extends UtteranceProgressListener implements TextToSpeech.OnInitListener
{
    public interface SpeakerCallback
    {
        void onSpeechEnd();

        void onSpeechStart();
    }

    private TextToSpeech tts;
    private final SpeakerCallback voiceInput;
    private AudioManager audioManager;
    private final Locale locale;

    public Speaker(SpeakerCallback voiceInput, String language)
    {
        Context context = BaseApplication.getInstance().getApplicationContext();
        this.voiceInput = voiceInput;
        // A tag such as "en-US"; the engine takes the language once it is initialized
        this.locale = Locale.forLanguageTag(language);
        this.tts = new TextToSpeech(context, this);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setMuted(boolean mute)
    {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, mute);
    }

    /**
     * A null message calls onSpeechEnd at once, so the caller's pending step still runs without
     * any speech.
     */
    public void finishOrSpeak(String language, String message)
    {
        setMuted(false);
        if (message != null)
            speak(message);
        else
            voiceInput.onSpeechEnd();
    }

    public void speak(String message)
    {
        setMuted(false);
        // The id is the same on every call. QUEUE_FLUSH drops any utterance still queued, so only
        // the newest message plays.
        String utteranceId = this.hashCode() + "";
        tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    @Override
    public void onDone(String utteranceId)
    {
        // Fires for any utterance id; the caller decides what follows.
        voiceInput.onSpeechEnd();
    }

    @Override
    public void onError(String utteranceId)
    {
    }

    @Override
    public void onInit(int status)
    {
        // If init fails, the progress listener is never set, so onSpeechStart and onSpeechEnd
        // never reach the callback.
        if (status == TextToSpeech.SUCCESS)
        {
            tts.setLanguage(locale);
            tts.setOnUtteranceProgressListener(this);
        }
    }

    @Override
    public void onStart(String utteranceId)
    {
        voiceInput.onSpeechStart();
    }
}

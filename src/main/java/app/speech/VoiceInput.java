/*
 * Runs Android speech recognition for one phrase at a time and reports the top match or an error
 * code to a VoiceListener. The constructor builds the recognition intent once, and every start
 * reuses it. startListening mutes the speaker's streams and posts recognizer creation and start to
 * the main thread. onReadyForSpeech shows a "Listening..." snackbar; onEndOfSpeech and onError
 * unmute and dismiss it. onResults and onError destroy the recognizer and set it to null, so the
 * next startListening creates a new one.
 */
package app.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.rennevan.BaseApplication;

import app.account.AppController;

import java.util.ArrayList;

public class VoiceInput implements RecognitionListener
{
    /**
     * Static, so all instances share one snackbar; showing a new one first dismisses the old one.
     */
    private static Snackbar snackbar;
    private Context context;
    private Speaker speaker;
    private VoiceListener listener;
    protected Intent intent;
    protected SpeechRecognizer recognizer;

    public VoiceInput(VoiceListener listener, Speaker speaker, String language)
    {
        this.listener = listener;
        this.speaker = speaker;
        this.context = BaseApplication.getInstance().getApplicationContext();
        this.intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        this.intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The same language tag goes into all three language extras.
        this.intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        this.intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
        this.intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);
        this.intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        // Partial results are requested, but onPartialResults ignores them; only onResults reaches
        // the listener.
        this.intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        this.intent.putExtra("android.speech.extra.DICTATION_MODE", true);
    }

    private static void dismissSnackbar()
    {
        if (snackbar != null)
        {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    private static void showSnackbar(String message)
    {
        if (snackbar != null)
        {
            snackbar.dismiss();
            snackbar = null;
        }

        // Needs the controller's current activity to be a non-null Activity. The snackbar is
        // attached to its content view and stays until dismissSnackbar, because it is indefinite.
        Activity activity = (Activity) AppController.getInstance().getActivity();
        snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        View layout = snackbar.getView();
        layout.setBackgroundColor(Color.parseColor("#74B749"));
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // setTextSize(float) takes scaled pixels.
        textView.setTextSize(28.0f);
        snackbar.show();
    }

    public void startListening()
    {
        // Muting happens at once, before the posted start runs. onEndOfSpeech or onError unmutes.
        speaker.setMuted(true);
        VoiceInput self = this;

        // The recognizer must be created and used on the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Null on first use and after any release. The recognizer is created here, on the
                // main thread, where the platform requires it.
                if (recognizer == null)
                {
                    recognizer = SpeechRecognizer.createSpeechRecognizer(getContext(self));
                    recognizer.setRecognitionListener(self);
                    recognizer.startListening(intent);
                }
                else
                {
                    recognizer.startListening(intent);
                }
            }
        });
    }

    @Override
    public void onBeginningOfSpeech()
    {
    }

    @Override
    public void onBufferReceived(byte[] buffer)
    {
    }

    @Override
    public void onEndOfSpeech()
    {
        speaker.setMuted(false);
        dismissSnackbar();
    }

    @Override
    public synchronized void onError(int errorCode)
    {
        // End of speech may not come before an error (a timeout with no speech), so unmute here too
        speaker.setMuted(false);
        dismissSnackbar();
        // After releaseRecognizer, for example from stopAll, or after an earlier error, the
        // listener is not told again.
        if (recognizer == null) return;
        releaseRecognizer();
        listener.onError(errorCode);
    }

    @Override
    public void onEvent(int eventType, Bundle params)
    {
    }

    @Override
    public void onPartialResults(Bundle partialResults)
    {
    }

    @Override
    public void onReadyForSpeech(Bundle params)
    {
        showSnackbar("Listening...");
    }

    @Override
    public void onResults(Bundle results)
    {
        // Null results or an empty list report "" rather than skipping the listener.
        String match = "";
        StringBuffer sb = new StringBuffer();
        if (results != null)
        {
            ArrayList<String> resultList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (resultList != null && resultList.size() > 0)
                match = resultList.get(0);
            sb.append(match);
        }

        // A result arriving after releaseRecognizer is dropped. The field is cleared before the
        // listener runs, so a listener that starts listening again gets a new recognizer.
        if (recognizer != null)
        {
            recognizer.stopListening();
            recognizer.destroy();
            recognizer = null;
            listener.onResult(sb.toString());
        }
    }

    @Override
    public void onRmsChanged(float rmsdB)
    {
    }

    public void releaseRecognizer()
    {
        if (recognizer != null)
        {
            try
            {
                // Cancel comes before destroy. Any exception is swallowed, and the field is still
                // cleared below, so a failed release never leaves a stale recognizer.
                recognizer.cancel();
                recognizer.destroy();
            }
            catch (Exception ex)
            {
                ex.getMessage();
            }
            recognizer = null;
        }
    }

    /**
     * Lets the posted Runnable read the context through the captured instance.
     */
    static Context getContext(VoiceInput voiceInput)
    {
        return voiceInput.context;
    }

}

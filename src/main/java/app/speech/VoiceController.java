/*
 * Runs a speak-then-act flow. It speaks a prompt, and when speech ends it either starts
 * recognition or opens a script page. A recognized phrase is put into a script template. The
 * constructor builds a Speaker and a VoiceInput that share that speaker, both with the fixed
 * language "en-US".
 */
package app.speech;

import app.account.AppController;
import app.script.JsEncoder;

public class VoiceController implements VoiceListener, Speaker.SpeakerCallback
{
    private String language = "en-US";
    private Speaker speaker;
    private VoiceInput voiceInput;
    /**
     * Holds "LISTEN" or a script to open once the current utterance ends; null means nothing is
     * pending.
     */
    private String pendingAction;

    public String inputText;
    public String resultTemplate;

    public VoiceController()
    {
        this.speaker = new Speaker(this, language);
        this.voiceInput = new VoiceInput(this, speaker, language);
    }

    private void applyResult(String result)
    {
        String script = this.resultTemplate;
        if (script != null && script.length() > 0)
        {
            // Every "this.value" in the template becomes the encoded result. Both fields are then
            // cleared so one template is used once. With no template, the result is dropped.
            script = script.replace("this.value", JsEncoder.encode(result));
            AppController.getInstance().openScriptPage(script);
            resultTemplate = null;
            inputText = null;
        }
    }

    @Override
    public void onResult(String result)
    {
        applyResult(result);
    }

    @Override
    public void onError(int errorCode)
    {
    }

    @Override
    public void onSpeechEnd()
    {
        if (pendingAction != null)
        {
            if ("LISTEN".equals(pendingAction))
                voiceInput.startListening();
            else
            {
                AppController.getInstance().openScriptPage(pendingAction);
            }
            // Cleared after running so a later onSpeechEnd does not repeat the action.
            pendingAction = null;
        }
    }

    @Override
    public void onSpeechStart()
    {
    }

    public void speakOrListen()
    {
        String inputText = this.inputText;
        // With no prompt text, listening starts at once; otherwise the text is spoken and
        // listening starts in onSpeechEnd.
        if (inputText == null || inputText.length() == 0)
            voiceInput.startListening();
        else
            speakThen(this.inputText, "LISTEN");
    }

    public void speakThen(String message, String action)
    {
        speaker.setMuted(false);
        // Set before speaking so onSpeechEnd, which may come from the engine at any time after
        // speak, sees the action.
        pendingAction = action;
        speaker.speak(message);
    }

    public void stopAndSpeak(String language, String text)
    {
        stopAll();
        speaker.finishOrSpeak(language, text);
    }

    public void stopAll()
    {
        voiceInput.releaseRecognizer();
        speaker.setMuted(false);
    }

}

/*
 * Receives VoiceInput's recognized phrase or recognizer error code.
 */
package app.speech;

public interface VoiceListener
{
    void onResult(String result);

    void onError(int errorCode);
}

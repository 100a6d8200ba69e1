/*
 * Turns NFC reader mode on and off for an activity, handing each discovered Tag to a TagCallback.
 */
package app.nfc;

import android.app.Activity;
import android.nfc.Tag;

public interface ReaderModeController {
    void disableReaderMode(Activity activity);

    void enableReaderMode(Activity activity, ReaderModeOptions options, TagCallback  callback);

    interface TagCallback {
        void onTagDiscovered(Tag tag);
    }

}

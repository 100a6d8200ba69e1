/*
 * Implements ReaderModeController on top of an Android NfcAdapter. Enabling first disables reader
 * mode for the activity, then turns it on again with NFC-A and NFC-B polling and the
 * presence-check delay from the options. The skip-NDEF-check and no-platform-sounds flags are
 * added only when the options ask for them.
 */
package app.nfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;

public class AdapterReaderModeController implements ReaderModeController
{
  private final NfcAdapter adapter;

  public AdapterReaderModeController(NfcAdapter adapter) {
    this.adapter = adapter;
  }
  
  private void disableReader(Activity activity)
  {
  	adapter.disableReaderMode(activity);
  }
  
  private void enableReader(Activity activity, ReaderModeOptions options, ReaderModeController.TagCallback callback)
  {
    Bundle extras = new Bundle();
    extras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, options.getPresenceCheckDelay());
    
    int flags = ((options.isSkipNdefCheck()) ? NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK : 0) | NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B;
    if(options.isNoPlatformSounds())
      flags |= NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;
    
    adapter.enableReaderMode(activity, callback::onTagDiscovered, flags, extras);
	}

  @Override
  public void disableReaderMode(Activity activity)
  {
  	disableReader(activity);
  }

  @Override
  public void enableReaderMode(Activity activity, ReaderModeOptions options, ReaderModeController.TagCallback callback)
  {
  	// Disabling first clears any earlier reader mode on this activity before the new flags and
  	// callback are installed.
  	disableReader(activity);
  	enableReader(activity, options, callback);
  }
}

/*
 * Holds reader-mode settings with defaults: no NDEF skip, platform sounds on, no NFC-A restriction
 * and a 1000 ms presence-check delay. Only the delay has a setter, which returns this for
 * chaining.
 */
package app.nfc;

public class ReaderModeOptions
{
	private boolean skipNdefCheck = false;
	private boolean noPlatformSounds = false;
	private boolean nfcAOnly = false;
	private int presenceCheckDelay = 1000;
	
	public ReaderModeOptions()
	{
	}
	
	public ReaderModeOptions setPresenceCheckDelay(int presenceCheckDelay)
	{
		this.presenceCheckDelay = presenceCheckDelay;
		return this;
	}
	
	public int getPresenceCheckDelay() {
		return presenceCheckDelay;
	}
	
	public boolean isSkipNdefCheck() {
		return skipNdefCheck;
	}
	
	public boolean isNfcAOnly() {
		return nfcAOnly;
	}
	
	public boolean isNoPlatformSounds() {
		return noPlatformSounds;
	}
}

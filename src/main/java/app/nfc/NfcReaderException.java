/*
 * Checked exception carrying a message and a retryable flag fixed at construction.
 */
package app.nfc;

public class NfcReaderException extends Exception
{
	private final boolean retryable;
	
    public NfcReaderException(String message, boolean isRetryable) {
				super(message);
				this.retryable = isRetryable;
    }
    
    public boolean isRetryable() {
				return retryable;
		}

}

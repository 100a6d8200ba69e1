/*
 * Unchecked exception carrying only a message, passed straight to RuntimeException.
 */
package app.core;

public final class AppException extends RuntimeException
{
	public AppException(String s) {
		super(s);
	}

}

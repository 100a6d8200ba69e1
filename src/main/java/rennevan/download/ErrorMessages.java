/*
 * Maps a numeric failure code to a fixed English message, with a fallback so every code gives some
 * text.
 */
package rennevan.download;

/** Messages for the codes of failed server requests. */
public abstract class ErrorMessages {

	/** The message for an HTTP status code, or for the codes 5 (no connection) and 6 (unreadable answer). */
	public static String messageForCode(int code) {
		switch (code) {
			case HttpDownloader.NO_CONNECTION: return "Could not connect to the server";
			case 6: return "The server sent an answer that could not be read";
			case 400: return "Bad request";
			case 401: return "Not authorized";
			case 403: return "Access denied";
			case 404: return "Not found on the server";
			case 408: return "The server took too long to answer";
			case 409: return "Conflict with the data on the server";
			case 413: return "The data sent is too large";
			case 503: return "The server is not available";
		}
		// Unlisted codes from 500 to 599 give text such as "Server error 502". Anything else, such
		// as 418 or 0, gives "Error 418".
		if (code >= 500 && code < 600) return "Server error " + code;
		return "Error " + code;
	}
}

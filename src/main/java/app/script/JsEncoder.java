/*
 * Builds pieces of JavaScript source from Java strings. encode quotes and escapes one value, and
 * the call builders join a function name with encoded arguments; escape only forwards to encode.
 * getFunctionName goes the other way, taking the name back out of a call.
 */
package app.script;

/** Builds JavaScript source: string literals and function calls. */
public abstract class JsEncoder {

	/** The text as a double-quoted JavaScript string literal; null gives null. */
	public static String encode(String text) {
		// Null becomes the unquoted literal null, so callWithArg with a null argument gives
		// fn(null).
		if (text == null) return "null";
		return quote(text);
	}

	/** The text as encode gives it, so that the calls built with either match; null gives null. */
	public static String escape(String text) {
		return encode(text);
	}

	private static String quote(String text) {
		char quote = '"';
		// Sized for the text plus its two quotes; escapes grow the builder beyond that as needed.
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append(quote);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				// U+2028 and U+2029 end a line in older JavaScript even inside a string literal,
				// so they are escaped as well.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default:
					if (c == quote) {
						sb.append('\\').append(c);
					} else if (c < 0x20) {
						// Other control characters get a four-digit hex escape; char 0x01 becomes
						// a backslash, the letter u and 0001.
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.append(quote).toString();
	}

	/** A call of the function with one string argument, as fn("arg"). */
	public static String callWithArg(String function, String arg) {
		// The function name is inserted as given, without escaping.
		return function + "(" + encode(arg) + ")";
	}

	/** A call of the function with string arguments, as fn("a","b"). */
	public static String callWithArgs(String function, String... args) {
		StringBuilder sb = new StringBuilder(function).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) sb.append(',');
			sb.append(encode(args[i]));
		}
		return sb.append(')').toString();
	}

	/** The function a script calls: the text before its first "(", trimmed. Null gives null. */
	public static String getFunctionName(String script) {
		if (script == null) return null;
		int index = script.indexOf('(');
		// Without a "(" the whole script is the name; " show (1)" gives "show" and "run" gives
		// "run".
		return (index == -1 ? script : script.substring(0, index)).trim();
	}
}

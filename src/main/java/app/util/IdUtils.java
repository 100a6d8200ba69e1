/*
 * Wraps UUID.randomUUID and gives its 36-character text form as the id.
 */
package app.util;

import java.util.UUID;

/** Ids for records made on the device. */
public abstract class IdUtils {

	/** A new random id, unique across devices. */
	public static String generateId() {
		return UUID.randomUUID().toString();
	}
}

/*
 * Singleton holder whose getVersion builds a new KotlinVersion 1.9.0 on every call.
 */
package app.core;

import kotlin.KotlinVersion;

final class Versions
{
	// singleton
	public static final Versions instance = new Versions();
	private Versions() { }
	
	public static final KotlinVersion getVersion() {
		return new KotlinVersion(1, 9, 0);  
	}
}

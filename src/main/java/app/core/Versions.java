package app.core;

final class Versions
{
	// singleton
	public static final Versions instance = new Versions();
	private Versions() { }
	
	public static final VersionInfo getVersion() {
		// A new VersionInfo is built on every call; nothing is cached.
		return new VersionInfo(1, 9, 0);  
	}
}

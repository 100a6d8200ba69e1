package app.resources2;

public abstract class ResourceIds {
	
	// Android resource id
	public static final int resId;

	static {
		// Assigned once in the static initializer; being final, it never changes.
		resId = 0x7f0700cb;
	}

}

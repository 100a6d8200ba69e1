package app.format;

/** Utility class used by the {@link app.format.TextFormatter#formatAddress(String, String, String, String, String, boolean)}
 * method to build an address with a variable number of parts and different separator options. */
class AddressBuilder {
	StringBuilder buffer = new StringBuilder();;
	String separator;

	/**
	 * The separator given here goes before the next non-empty part. Null or empty values are
	 * skipped but still replace it: ("A", " "), (null, ", "), ("B", "") gives "A, B".
	 */
	public void appendPart(String value, String separator) {
		if (value != null && value.length() > 0) {
			// Add previous separator if any, except at the beginning
			if (buffer.length() > 0 && this.separator != null) buffer.append(this.separator);
			buffer.append(value);
		}
		// This separator will be used next time
		this.separator = separator;
	}

	public String build() {
		return buffer.toString();
	}
}

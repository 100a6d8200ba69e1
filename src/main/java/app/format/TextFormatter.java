package app.format;

import app.resources.ResourceHelper;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.NumberUtils;

import com.rennevan.R;

/** Provides support to format text into different formats or simply truncated. The ways each
 * type of text is formatted depends on the device settings like the country. */
public abstract class TextFormatter {

	/**
	 * Formats an address based on the country code of the device.
	 *
	 * @param prefix first lines of the address, with " / " between lines
	 * @param street street number and name
	 * @param city city name
	 * @param region region or state or department
	 * @param postalCode postal or zip code
	 * @param details not used
	 */
	public static String formatAddress(String prefix, String street, String city, String region, String postalCode, boolean details) {
		AddressBuilder buffer = new AddressBuilder();
		// Add a new line after the prefix part, and replace marks with new lines
		buffer.appendPart(prefix != null ? prefix.replace(" / ", "\n") : prefix, "\n");
		// Get the configured country
		String country = DeviceUtils.getCountryCode();
		// With street "1 Main St", city "Springfield", region "IL" and code "62701" this gives "1
		// Main St Springfield IL, 62701".
		if ("US".equals(country) || "GB".equals(country) || "CA".equals(country) || "AU".equals(country)) {
			// For these countries the format is:
			// {street} {city} {region}, {postalCode}
			buffer.appendPart(street, " ");
			buffer.appendPart(city, " ");
			buffer.appendPart(region, ", ");
			buffer.appendPart(postalCode, "");
		} else {
			// Otherwise it is:
			// {region} {street} {city}, {postalCode}
			buffer.appendPart(region, " ");
			buffer.appendPart(street, " ");
			buffer.appendPart(city, ", ");
			buffer.appendPart(postalCode, "");
		}
		return buffer.build();
	}

	/** Returns a short description of the number of years between the specified date
	 * and the current time. Examples: "1 year ago", or "10 years ago".
	 *
	 * @param date date of reference as a long timestamp
	 */
	public static String formatYearsAgo(long date) {
		// Uses 365-day years with no leap days and truncates, so 364 days ago gives 0. Any count
		// except 1, including 0, takes the plural text.
		long years = (DateUtils.currentTimeMillis() - date) / 31536000L / 1000L;
		// Display the plural form of "year" if needed
		String text = ResourceHelper.getStringSafe(years == 1 ? R.string.common_year_ago : R.string.common_years_ago);
		return years + text;
	}

	/** Formats a distance in meters for display to the user. The format depends on
	 * the device settings. */
	public static String formatDistance(float meters) {
		if (!isMetricCountry()) return formatDistanceImperial(meters);
		if (meters < 0) return "";
		if (meters < 1000) {
			// Still smaller than a km: display in meters
			return NumberUtils.intToString((int) meters) + "m";
		} else {
			// Bigger: display in km with one decimal
			float km = (int) (meters / 1000 * 10) / 10f;
			return NumberUtils.floatToString(km) + "km";
		}
	}

	/** Formats the distance in miles or feet for countries that don't use the metric system. */
	private static String formatDistanceImperial(float meters) {
		// 3.2808399 feet per meter; 3281 feet is about 1 km. Example: 2000 m is 6561.7 feet, so
		// 2000 / 1609 = 1.24, shown as "1.2 miles".
		double feet = meters * 3.2808399;
		if (feet < 0) return "";
		if (feet < 3281.0) {
			// Still smaller than a km: display in feet
			return NumberUtils.intToString((int)feet) + " feet";
		} else {
			// Bigger: display in miles with one decimal
			double miles = (int) (meters / 1609.0 * 10) / 10.0;
			return NumberUtils.floatToString((float)miles) + " miles";
		}
	}

	/** Format the file size to display to the user, in MB or KB. */
	public static String formatFileSize(long bytes) {
		if (bytes > 1048576) {
			// Display with up to one decimal (MB)
			return (int) (bytes / (float) 1048576 * 10) / 10f + " MB";
		} else if (bytes > 0) {
			// Display as at least 1 KB
			bytes = bytes / 1024;
			// 500 bytes give 0 after the division and are shown as "1 KB"; zero or negative sizes
			// stay as they are.
			if (bytes == 0) bytes = 1;
		}
		return bytes + " KB";
	}

	/** Creates a text formed of bullet characters with the same length as the specified text. */
	public static String maskText(String text) {
		if (text == null) return null;
		StringBuilder buffer = new StringBuilder();
		for (int index = 0; index < text.length(); index++) {
			buffer.append(BULLET_CHARACTER);
		}
		return buffer.toString();
	}

	/** Truncates long text, except on a tablet. */
	public static String truncateText(String text) {
		// On phones the text is limited to 2000 characters.
		return truncateTextTo(text, DeviceUtils.isTablet() ? -1 : 2000, false);
	}

	/** Truncates a text to keep it under the specified limit, optionally adding an ellipsis. */
	public static String truncateTextTo(String text, int maxLength, boolean addEllipsis) {
		return TextTruncator.truncate(text, maxLength, addEllipsis);
	}

	/** Prefixes a URL with the "http://" prefix if it is missing, to make usable from a browser. */
	public static String ensureHttpScheme(String url) {
		// Null throws. The scheme test ignores case, but the URL is returned with its original
		// case.
		String lowerCase = url.toLowerCase();
		if (!lowerCase.startsWith("http://") && !lowerCase.startsWith("https://")) return "http://" + url;
		return url;
	}

	/** Obscuring character used by {@link #maskText(String)} to make a text unreadable. */
	private static final char BULLET_CHARACTER = '\u2022';

	/** Determines if the configured device country uses the metric system. */
	private static boolean isMetricCountry() {
		String country = DeviceUtils.getCountryCode();
		// Only these three codes use imperial units; any other value, including null, counts as
		// metric.
		return !"US".equals(country) && !"LR".equals(country) && !"MM".equals(country);
	}
}

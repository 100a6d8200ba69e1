/*
 * Formats phone numbers with the platform's PhoneNumberUtils, using the device country from
 * DeviceUtils as the region.
 */
package app.format;

import android.telephony.PhoneNumberUtils;

import app.util.DeviceUtils;

/** Phone numbers written the way the device country writes them. */
public abstract class PhoneFormatter {

	/** The number formatted for the device country; text that is no phone number is returned as is. */
	public static String formatPhone(String phone) {
		if (phone == null || phone.length() == 0) return phone;
		String formatted = PhoneNumberUtils.formatNumber(phone, DeviceUtils.getCountryCode());
		// formatNumber gives null when it cannot format the text, and the input is then returned
		// unchanged.
		return formatted != null ? formatted : phone;
	}
}

package app.format;

import app.account.AppController;
import app.util.SelectOption;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.IllegalFormatException;

/** Provides support to format numbers into currencies. Currencies can be formatted using common
 * currencies with their locale-specific format, or more generic format for other currencies.
 * The currency in settings is used by default, or another one can be passed when formatting
 * a value and used for this value. */
public abstract class CurrencyFormatter {

	// Cached currency code from the settings
	public static String currencyCode;

	/**
	 * Formats the specified number as a zero-padded integer, or with the grouped default format.
	 *
	 * @param number number to format
	 * @param digits minimum number of digits, or 0 or less to use the grouped format
	 */
	public static String formatAmount(double number, int digits) {
		if (digits > 0) {
			try {
				// The cast truncates, so 42.7 with 5 digits gives "00042".
				return String.format("%0" + digits + "d", (int) number);
			} catch (IllegalFormatException ex) {
				// If the built pattern is rejected, the raw double text is returned.
				return "" + number;
			}
		} else {
			if (groupedFormat == null) {
				// Create on demand
				groupedFormat = new DecimalFormat();
				groupedFormat.setGroupingUsed(true);
			}
			return groupedFormat.format(number);
		}
	}

	/**
	 * Formats the specified number as a currency. If the currency code is not specified,
	 * use the default from the settings. Codes that are not known currencies are written
	 * before the number with fixed decimal places.
	 *
	 * @param number decimal number to format
	 * @param currencyCode currency code to use, or null to use the one from the settings
	 * @param decimalPlaces number of decimal places, or -1 to use standard currency format
	 */
	public static String formatCurrency(double number, String currencyCode, int decimalPlaces) {
		if (currencyCode == null) {
			// Read from settings once and cached; resetCurrencyCode must be called after the
			// setting changes.
			if (CurrencyFormatter.currencyCode == null) CurrencyFormatter.currencyCode = AppController.getSettingsManager().getCurrency();
			currencyCode = CurrencyFormatter.currencyCode;
		}
		// Get the number format to use for the currency and decimal places options
		NumberFormat currencyFormat = getCurrencyFormat(currencyCode, decimalPlaces);
		if (currencyFormat != null) {
			return currencyFormat.format(number);
		} else {
			return formatCurrencyFallback(number, currencyCode, decimalPlaces);
		}
	}

	/** Provides a generic format for custom currencies, with the specified number of
	 * decimal places. The decimal places can't be omitted. */
	private static String formatCurrencyFallback(double number, String currencyCode, int decimalPlaces) {
		if (fixedFormat == null) {
			// Create on demand
			fixedFormat = new DecimalFormat();
			fixedFormat.setGroupingUsed(true);
		}
		// Fixed decimal places
		fixedFormat.setMaximumFractionDigits(decimalPlaces);
		fixedFormat.setMinimumFractionDigits(decimalPlaces);
		// The trimmed code goes directly before the number with no space: "XBT", 2 places and
		// 1234.5 give "XBT1,234.50" in an English locale.
		return currencyCode.trim() + fixedFormat.format(number);
	}

	/** Return a cached number format for the specified currency and number of decimal places,
	 * or null if the currency code is not known. */
	private static NumberFormat getCurrencyFormat(String currencyCode, int decimalPlaces) {
		if (formatCache == null) {
			// Create on demand
			formatCache = new HashMap();
		}
		// The key joins code and decimal places, so "USD" with 2 gives "USD2" and with -1 gives
		// "USD-1".
		String key = currencyCode + decimalPlaces;
		NumberFormat currencyFormat;
		if (formatCache.containsKey(key)) {
			currencyFormat = (NumberFormat) formatCache.get(key);
		} else {
			try {
				// Create the local format for this currency
				currencyFormat = NumberFormat.getCurrencyInstance();
				if (decimalPlaces != -1) {
					// Set fixed decimal places
					currencyFormat.setMaximumFractionDigits(decimalPlaces);
					currencyFormat.setMinimumFractionDigits(decimalPlaces);
				} else {
					// Use 0 to 2 decimal places
					currencyFormat.setMinimumFractionDigits(0);
					currencyFormat.setMaximumFractionDigits(2);
				}
				currencyFormat.setGroupingUsed(true);
				// Currency.getInstance throws for an unknown code, which gives null here. Failures
				// are not cached, so an unknown code is retried on every call.
				currencyFormat.setCurrency(Currency.getInstance(currencyCode));
				formatCache.put(key, currencyFormat);
			} catch (Exception ex) {
				currencyFormat = null;
			}
		}
		return currencyFormat;
	}

	/** Returns the list of currency select options. The list of currencies also includes
	 * the currency currently used in settings, if it is not in the list, so it is visible. */
	public static SelectOption[] getCurrencyOptions() {
		String settingsCurrency = AppController.getSettingsManager().getCurrency();
		boolean isCustom = true;
		for (int index = 0; index < currencyCodes.length; index++) {
			// Requires a non-null currency code in settings.
			if (settingsCurrency.equals(currencyCodes[index])) {
				isCustom = false;
				break;
			}
		}
		// Add custom currency to the list if needed
		SelectOption[] list = new SelectOption[isCustom ? currencyNames.length + 2 : currencyNames.length + 1];
		int optionIndex = 0;
		list[optionIndex++] = new SelectOption("Custom Currency", "");
		if (isCustom) list[optionIndex++] = new SelectOption(settingsCurrency, settingsCurrency);
		// Add the list of known currencies in order
		for (int index = 0; index < currencyNames.length; index++) {
			list[optionIndex++] = new SelectOption((currencyNames[index] + " (" + currencyCodes[index] + ")"), (currencyCodes[index]));
		}
		return list;
	}

	/** Returns true if the code has three characters and is a known currency code, false otherwise. */
	public static boolean isValidCurrencyCode(String currencyCode) {
		// Null input throws; the length test also rejects longer names before the lookup.
		if (currencyCode.length() != 3) return false;
		try {
			// Exception thrown if the currency doesn't exist
			Currency.getInstance(currencyCode);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/** Reset the cached currency, so the currency from settings is read again on next use. */
	public static void resetCurrencyCode() {
		currencyCode = null;
	}

	/**
	 * Parallel to currencyCodes: the same index must name the same currency, and both arrays must
	 * keep the same length.
	 */
	private static final String[] currencyNames = new String[] {
		"U.S. Dollar",
		"Euro",
		"British Pound",
		"Japanese Yen",
		"Canadian Dollar",
		"Australian Dollar"
	};
	private static final String[] currencyCodes = new String[] {
		"USD",
		"EUR",
		"GBP",
		"JPY",
		"CAD",
		"AUD"
	};

	// Number formats created on demand
	private static DecimalFormat groupedFormat;
	private static DecimalFormat fixedFormat;
	private static HashMap formatCache;
}

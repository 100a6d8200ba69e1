/*
 * Formats values for page scripts. Each method delegates to a formatter class and returns the
 * string JavaScript shows. Shorter overloads supply default decimals, symbols or flags. Calling
 * forprint() once switches the address, date and single-argument datetime formats into print mode
 * for the rest of this instance's life.
 */
package rennevan.core.scripting;

import app.format.CurrencyFormatter;
import app.format.DateFormatter;
import app.format.DurationValue;
import app.format.PhoneFormatter;
import app.format.TextFormatter;
import app.util.NumberUtils;
import app.util.SelectOption;
import app.script.JsEncoder;

import android.text.format.DateUtils;
import android.webkit.JavascriptInterface;

class JSFormat {
    /**
     * Starts false. Only forprint() changes it, and nothing here sets it back to false.
     */
    public boolean mForPrint = false;

    @JavascriptInterface
    public String address(String street, String address, String postalCode, String state, String city)
    {
        // The arguments are reordered on the way in: postalCode and city swap places, so the
        // formatter receives street, address, city, state, postalCode.
        return TextFormatter.formatAddress(street, address, city, state, postalCode, mForPrint);
    }

    @JavascriptInterface
    public String age(long timeInMillis)
    {
        return TextFormatter.formatYearsAgo(timeInMillis);
    }

	@JavascriptInterface
	public String date(long timeInMillis)
	{
		return DateFormatter.formatDateInZone(timeInMillis, mForPrint, null);
	}
    @JavascriptInterface
    public String date(long timeInMillis, String exportFormat){
        return DateFormatter.formatDateInZone(timeInMillis, mForPrint, exportFormat);
    }

	@JavascriptInterface
	public String distance(int distanceInMeters)
	{
		return TextFormatter.formatDistance(distanceInMeters);
	}

	@JavascriptInterface
	public String number(float number)
	{
		// With no decimals given, the number is formatted with 0 decimals.
		return number(number, 0);
	}
    @JavascriptInterface
    public String datetime(long timeInMillis) { return DateFormatter.formatDateAndTime(timeInMillis, mForPrint); }
    @JavascriptInterface
    public String datetime(long timeInMillis, String localTimeOffset) {
        // offset is given in hours
        timeInMillis += DateUtils.HOUR_IN_MILLIS * NumberUtils.parseInt(localTimeOffset);
        return DateFormatter.formatUtcDateTime(timeInMillis);
    }

	@JavascriptInterface
	public String dayOfWeek(long timeInMillis)
	{
		return DateFormatter.formatWeekday(timeInMillis);
	}
	@JavascriptInterface
	public String duration(long timeInMillis)
	{
		return DateFormatter.formatHoursMinutes(timeInMillis);
	}
    @JavascriptInterface
    public String filesize(long bytes) {
        return TextFormatter.formatFileSize(bytes);
    }
    @JavascriptInterface
    public void forprint() {
        mForPrint = true;
    }
    @JavascriptInterface
    public String frequency(long amountlong)
	{
        return DurationValue.describe(amountlong);
    }

    @JavascriptInterface
    public String month(long timeInmillis) {
        return DateFormatter.formatMonthYear(timeInmillis);
    }

    @JavascriptInterface
    public String monthShort(long timeInmillis) {
        return DateFormatter.formatShortMonthYear(timeInmillis);
    }

    @JavascriptInterface
    public String number(float number, int decimals) {
        return CurrencyFormatter.formatAmount(number, decimals);
    }
    @JavascriptInterface
    public String options(String optionText, String codeText)
    {
        return SelectOption.formatLabels(optionText, codeText);
    }

    @JavascriptInterface
    public String price(float number) {
        // The default price has no currency symbol and at most 2 decimals.
        return price(number, null, 2);
    }
    @JavascriptInterface
	public String price(float number, String currencySymbol)
	{
		return price(number, currencySymbol, 2);
	}
    @JavascriptInterface
    public String price(float number, String currencySymbol, int maxDecimals) {
        return CurrencyFormatter.formatCurrency(number, currencySymbol, maxDecimals);
    }

    @JavascriptInterface
    public String phone(String phone) {
        return PhoneFormatter.formatPhone(phone);
    }

    @JavascriptInterface
    public String quote(String text)
    {
        return JsEncoder.encode(text);
    }


    @JavascriptInterface
    public String text(String text)
    {
        // The limit is always -1 in both text overloads; only the boolean changes.
        return TextFormatter.truncateTextTo(text, -1, false);
    }

    @JavascriptInterface
    public String text(String text, int afterLimit)
    {
        // Any positive afterLimit just sets the flag to true, and zero or a negative value leaves
        // it false. The number itself is not passed on.
        return TextFormatter.truncateTextTo(text, -1, afterLimit>0);
    }

    @JavascriptInterface
    public String time(long timeInMillis)
    {
        return DateFormatter.formatTime(timeInMillis);
    }
    @JavascriptInterface
    public String timediff(long timeInMillis)
    {
        return DateFormatter.formatRelativeTime(timeInMillis);
    }

}

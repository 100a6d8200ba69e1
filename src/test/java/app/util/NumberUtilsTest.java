package app.util;

import static org.junit.Assert.*;

import org.junit.Test;

// Values read from fields, settings and chart rows: bad or missing text counts as 0.
public class NumberUtilsTest {

	@Test
	public void parsesTrimmedNumbersAndGivesZeroForNullOrBadText() {
		assertEquals(42, NumberUtils.parseInt(" 42 "));
		assertEquals(-3, NumberUtils.parseInt("-3"));
		assertEquals(0, NumberUtils.parseInt(null));
		assertEquals(0, NumberUtils.parseInt("12abc"));
		assertEquals(1700000000000L, NumberUtils.parseLong("1700000000000"));
		assertEquals(0L, NumberUtils.parseLong("1.5"));
		assertEquals(0L, NumberUtils.parseLong(""));
		assertEquals(48.85, NumberUtils.parseDouble("48.85"), 0);
		assertEquals(0, NumberUtils.parseDouble("north"), 0);
		assertEquals(0, NumberUtils.parseDouble(null), 0);
	}

	@Test
	public void printsWholeFloatsWithoutDecimals() {
		assertEquals("2", NumberUtils.floatToString(2f));
		assertEquals("1.2", NumberUtils.floatToString(1.2f));
		assertEquals("1700000000000", NumberUtils.longToString(1700000000000L));
	}
}

package app.util;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

// Select fields: "value:label|..." options, "|" separated multi values and "reading|value" pairs.
public class OptionStringsTest {

	@Test
	public void parsesOptionLists() {
		ArrayList<SelectOption> options = SelectOption.parseOptions("1:Yes|0:No:|-1:N/A|other");
		assertEquals(4, options.size());
		assertEquals("0", options.get(1).value);
		assertEquals("No", options.get(1).label);
		assertEquals("-1", options.get(2).value);
		assertEquals("other", options.get(3).label);
		assertTrue(SelectOption.parseOptions(null).isEmpty());
	}

	@Test
	public void formatsTheLabelsOfSelectedValues() {
		String options = "a:Alpha|b:Beta|c:Gamma";
		assertEquals("Beta", SelectOption.formatLabels("b", options));
		assertEquals("Alpha, Gamma", SelectOption.formatLabels("a|c", options));
		assertEquals("", SelectOption.formatLabels("z", options));
		assertEquals("", SelectOption.formatLabels(null, options));
		assertEquals("", SelectOption.formatLabels("a", null));
		assertEquals("Tasks", SelectOption.formatLabels("en", "fr:Taches|en:Tasks"));
	}

	@Test
	public void readsPartsOfOptionStrings() {
		assertEquals("12", OptionStrings.getOptionAt("12|34", 0));
		assertEquals("34", OptionStrings.getOptionAt("12|34", 1));
		assertNull(OptionStrings.getOptionAt("12|", 1));
		assertNull(OptionStrings.getOptionAt(null, 0));
		assertTrue(OptionStrings.containsOption("a|bb|c", "bb"));
		assertFalse(OptionStrings.containsOption("a|bb|c", "b"));
		assertFalse(OptionStrings.containsOption(null, "a"));
	}
}

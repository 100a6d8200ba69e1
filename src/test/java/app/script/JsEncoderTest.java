package app.script;

import static org.junit.Assert.*;

import org.junit.Test;

// Values put into scripts ("this.id", "this.value", calls) must come out as exact JS literals.
public class JsEncoderTest {

	@Test
	public void quotesAndEscapesStringLiterals() {
		assertEquals("\"say \\\"hi\\\"\\nC:\\\\tmp\"", JsEncoder.encode("say \"hi\"\nC:\\tmp"));
		assertEquals("'it\\'s \"ok\"'", JsEncoder.escape("it's \"ok\""));
		assertEquals("\"\\u0001\\u2028\"", JsEncoder.encode("\u0001\u2028"));
		assertEquals("null", JsEncoder.encode(null));
	}

	@Test
	public void buildsCallsAndReadsTheFunctionName() {
		assertEquals("Notes.viewNote(\"n'1\")", JsEncoder.callWithArg("Notes.viewNote", "n'1"));
		assertEquals("Home.resetPassword(\"https://h/a\",\"t1\")",
				JsEncoder.callWithArgs("Home.resetPassword", "https://h/a", "t1"));
		assertEquals("Tasks.open", JsEncoder.getFunctionName(" Tasks.open (this.id)"));
		assertEquals("Home", JsEncoder.getFunctionName("Home"));
		assertNull(JsEncoder.getFunctionName(null));
	}
}

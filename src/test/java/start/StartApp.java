/*
 * Runs the one start test through JUnitCore, so Robolectric sets up the Android environment, then
 * prints each failure's trace and exits 0 or 1. The test builds an AppHarness with host on and
 * steps through the action lines.
 */
package start;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see ./start): launches the app's BaseApplication and BaseActivity under Robolectric
 * against the app server stand-in on loopback, then reads user actions one per line and after each
 * prints what the screen shows and saves a PNG of the window (target/start/step-NN.png).
 * Actions: tap TEXT | type TEXT | back | menu TITLE | js CALL | wait MS ; "#" starts a comment.
 * System properties: start.actions (a file, "-" for stdin), start.data (the server's data folder,
 * copied to target/start/data first).
 * Not a test: surefire runs no class of this name; ./start runs it with JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		File out = new File("target/start");
		AppHarness app = new AppHarness(new File(System.getProperty("start.data", "start/data")), new File(out, "data"));
		// Host on makes every action end with permission grants and screen changes, as on a
		// device.
		app.host = true;
		System.out.println("app server " + app.url);
		int step = 0;
		String actions = System.getProperty("start.actions", "-");
		try (BufferedReader in = new BufferedReader("-".equals(actions) ? new InputStreamReader(System.in) : new FileReader(actions))) {
			// Preset so that step 1 prints and saves the launch screen without acting.
			String line = "start";
			do {
				line = line.trim();
				// In a do-while, continue jumps to the condition, so a skipped line still reads
				// the next one.
				if (line.isEmpty() || line.startsWith("#")) continue;
				if (step > 0) app.act(line);
				step++;
				System.out.println("==== " + step + ": " + line);
				System.out.print(app.screen());
				// Clearing the toast means each toast is printed only in the step where it
				// appeared.
				ShadowToast.reset();
				app.savePng(new File(out, String.format("step-%02d.png", step)));
			} while ((line = in.readLine()) != null);
		} finally {
			// Stops the server even when an action throws.
			app.stop();
		}
	}
}

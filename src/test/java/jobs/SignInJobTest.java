/*
 * Checks the signed-out start page and password sign-in against the server data held in a
 * temporary folder. Each test builds a fresh AppHarness from the start/data folder. After each
 * test the harness is stopped and the controller's state is reset.
 */
package jobs;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.AppController;
import start.AppHarness;

// Jobs 1 and 2: the start shows Home.signIn() when no one is signed in; a password sign-in
// against the server stand-in opens the start app's main().
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;

	@Before
	public void launch() throws Exception {
		app = new AppHarness(new File("start/data"), tmp.newFolder("server"));
	}

	@After
	public void stop() {
		app.stop();
		// the store's database is static: the next test class in this sandbox must not find it open
		AppController.getInstance().resetState();
	}

	@Test
	public void startShowsSignInThenPasswordSignInOpensTheStartApp() throws Exception {
		// "Create account" is on the page Home.signIn() shows when no one is signed in.
		assertTrue(app.screen(), app.screen().contains("Create account"));
		app.signIn("demo@example.com", "demo123");
		String screen = app.screen();
		// These two items are on the start app's main page for the demo account, so seeing them
		// proves sign-in went through.
		assertTrue(screen, screen.contains("Check the pump"));
		assertTrue(screen, screen.contains("Order filters"));
	}

	@Test
	public void wrongPasswordKeepsTheUserOnTheSignInPage() throws Exception {
		app.signIn("demo@example.com", "nope");
		String screen = app.screen();
		// A refused sign-in must not open the start app; the page keeps its "Forgot password?"
		// link.
		assertFalse(screen, screen.contains("Check the pump"));
		assertTrue(screen, screen.contains("Forgot password?"));
	}
}

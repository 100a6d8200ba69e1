/*
 * Runs the account flows end to end through AppHarness, whose server keeps its accounts in
 * accounts.json under serverDir. The screen is driven with text commands such as tap, type and js.
 * Each step waits with shows or until for the app's background threads, then checks the screen
 * text, AccountStore, the settings manager or the server's file. restart, open and callback
 * recreate the activity or deliver an Intent as the system would, which tests what must survive a
 * new start. editAccount rewrites accounts.json so a test can change an account between steps.
 */
package jobs;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.rennevan.BaseActivity;
import com.rennevan.BaseApplication;

import app.account.AppController;
import app.account.ServerUrls;
import auth.AccountStore;
import auth.AzureLogin;
import start.AppHarness;

// Jobs 1 to 6 beyond the first sign-in: a signed-in start, the sign-in server's other answers,
// sign-up, external logon, new users, passwords, single sign-on (ADFS, Azure) and its checks on
// resume, linked accounts, switching, removing, signing out and the session check.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.rennevan.FcmListenerService"})
public class AccountJobTest {

	// A new temporary folder per test keeps each test's server files apart.
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;
	private File serverDir;

	@Before
	public void launch() throws Exception {
		// The harness starts from start/data and keeps its server's files in serverDir, the folder
		// accounts() and editAccount use.
		serverDir = tmp.newFolder("server");
		app = new AppHarness(new File("start/data"), serverDir);
	}

	@After
	public void stop() {
		app.stop();
		// the store's database is static: the next test class in this sandbox must not find it open
		AppController.getInstance().resetState();
	}

	@Test
	public void signedInStartOpensTheStartAppAndALockedAccountIsSignedOut() throws Exception {
		// A restart while signed in must return to the start app. Once the account is set inactive
		// in the server's file, the next start must sign out.
		signIn("demo@example.com", "demo123");
		assertTrue(app.screen(), shows("Check the pump"));
		restart();
		assertTrue(app.screen(), shows("Check the pump"));
		editAccount("demo@example.com", "active", false);
		restart();
		assertTrue(app.screen(), shows("Create account"));
		assertFalse(AppController.getInstance().isLoggedIn());
	}

	@Test
	public void userFoundOnTheSecondKnownServerStaysSignedInAtTheNextStart() throws Exception {
		// A second, empty server is put first in the known base URLs, and the account is not added
		// to it. Sign-in must find the user on the harness's server and still be signed in after a
		// restart.
		appserver.AppServer first = new appserver.AppServer(tmp.newFolder("first"));
		ServerUrls.defaultBaseUrl = first.start();
		ServerUrls.baseUrls = new String[] {ServerUrls.defaultBaseUrl, app.url};
		signIn("demo@example.com", "demo123");
		assertTrue(app.screen(), shows("Check the pump"));
		restart();
		assertTrue(AppController.getInstance().isLoggedIn());
		// This extra server is stopped here because the @After only stops the harness.
		first.stop();
	}

	@Test
	public void unknownEmailThenWrongPasswordsCountDown() throws Exception {
		fill("Email", "nobody@example.com");
		app.act("tap Next");
		assertTrue(app.screen(), shows("Unknown email address"));
		app.act("tap OK");
		signIn("demo@example.com", "nope1");
		// The trailing newline tells this first message apart from the later one, which adds the
		// remaining attempts after a slash.
		assertTrue(app.screen(), shows("Wrong password\n"));
		app.act("tap OK");
		fill("Password", "nope2");
		app.act("tap Sign in");
		// After two wrong passwords, 3 attempts remain.
		assertTrue(app.screen(), shows("Wrong password / Remaining attempts: 3"));
	}

	@Test
	public void twoFactorCodeIsAskedForThenSignsIn() throws Exception {
		// The twofa field holds the code the server accepts. A wrong code must show Invalid code
		// and allow another try.
		app.server.addAccount(account("two@example.com", "secret1", "u2").put("twofa", "424242"));
		signIn("two@example.com", "secret1");
		fill("Code", "111111");
		app.act("tap Sign in");
		assertTrue(app.screen(), shows("Invalid code"));
		app.act("tap OK");
		fill("Code", "424242");
		app.act("tap Sign in");
		assertTrue(app.screen(), shows("Check the pump"));
	}

	@Test
	public void changePasswordAnswerAsksForANewPasswordThenSignsIn() throws Exception {
		// changepassword true makes the server ask for a new password right after sign-in, and the
		// new one must reach accounts.json.
		app.server.addAccount(account("old@example.com", "secret1", "u3").put("changepassword", true));
		signIn("old@example.com", "secret1");
		fill("New password", "fresh99");
		app.act("tap Save");
		assertTrue(app.screen(), shows("Check the pump"));
		assertEquals("fresh99", serverAccount("old@example.com").getString("password"));
	}

	@Test
	public void signUpCreatesTheAccountAndOpensItsStartApp() throws Exception {
		// The first tap opens the sign-up page and the second submits it. The new account opens to
		// a start app with No tasks.
		app.act("tap Create account");
		fill("Company", "Acme");
		fill("Email", "new@example.com");
		fill("Password", "secret1");
		app.act("tap Create account");
		assertTrue(app.screen(), shows("No tasks"));
		assertTrue(AppController.getInstance().isLoggedIn());
		assertEquals("Acme", serverAccount("new@example.com").getString("company"));
	}

	@Test
	public void externalLogonAsksForThePassword() throws Exception {
		// The call passes the server URL, a company id and a display name. The app must move to
		// the password step and store the name under external.name.
		app.act("js App.signInExternal('" + app.url + "', 'c1', 'Field team')");
		assertTrue(app.screen(), shows("Forgot password?"));
		assertEquals("Field team", AccountStore.getPref("external.name"));
	}

	@Test
	public void createUserAddsAUserToTheCompany() throws Exception {
		signIn("demo@example.com", "demo123");
		assertTrue(app.screen(), shows("Check the pump"));
		// The new user must join the signed-in user's company, c1.
		app.act("js App.createUser('mate@example.com', 'secret1', 'Mate')");
		assertTrue(app.screen(), shows("User created"));
		assertEquals("c1", serverAccount("mate@example.com").getString("companyId"));
	}

	@Test
	public void changePasswordChecksTheCurrentOne() throws Exception {
		signIn("demo@example.com", "demo123");
		assertTrue(app.screen(), shows("Check the pump"));
		// A wrong current password must be refused with the new password unsaved. The retry fills
		// only the current password, so the new one must still be held on the page.
		app.act("js Home.changePassword()");
		fill("Current password", "wrong1");
		fill("New password", "demo456");
		app.act("tap Save");
		assertTrue(app.screen(), shows("Wrong password"));
		app.act("tap OK");
		fill("Current password", "demo123");
		app.act("tap Save");
		assertTrue(app.screen(), shows("Check the pump"));
		assertEquals("demo456", serverAccount("demo@example.com").getString("password"));
	}

	@Test
	public void forgotPasswordAsksForTheRecoveryCodeThenANewPassword() throws Exception {
		fill("Email", "demo@example.com");
		app.act("tap Next");
		assertTrue(app.screen(), shows("Forgot password?"));
		app.act("tap Forgot password?");
		assertTrue(app.screen(), shows("Recovery code"));
		// The recovery code is read from the server's own file, so the test needn't know it.
		fill("Code", serverAccount("demo@example.com").getString("recovery"));
		app.act("tap Next");
		fill("New password", "demo789");
		app.act("tap Save");
		assertTrue(app.screen(), shows("Check the pump"));
		assertEquals("demo789", serverAccount("demo@example.com").getString("password"));
	}

	@Test
	public void resetLinkSignsInWithItsCodeThenAsksForANewPassword() throws Exception {
		app.server.addAccount(account("reset@example.com", "old123", "u4").put("recovery", "777777"));
		// The link is opened twice. The first visit is left with back and must show the sign-in
		// page with no error. The second is followed through, where its code stands in for the
		// password and only a new one is asked for.
		open(app.url + "/?a=changepwd&token=777777");
		app.act("back"); // under the link's page: the sign-in page
		assertTrue(app.screen(), shows("Create account") && !app.screen().contains("error occurred"));
		open(app.url + "/?a=changepwd&token=777777");
		assertTrue(app.screen(), shows("New password"));
		fill("Email", "reset@example.com");
		app.act("tap Next");
		assertTrue(app.screen(), shows("Save"));
		fill("New password", "new456");
		app.act("tap Save");
		assertTrue(app.screen(), shows("Check the pump"));
		assertEquals("new456", serverAccount("reset@example.com").getString("password"));
	}

	@Test
	public void adfsSignsInThroughTheCustomTabAndItsCheckSignsOutAnotherUser() throws Exception {
		// An ADFS account must open a Custom Tab at the server's adfs.htm with the email as a
		// query parameter. The redirect's id token signs in and its subject is stored as azureid.
		app.server.addAccount(account("fed@example.com", "x", "u5").put("idp", "ADFS"));
		fill("Email", "fed@example.com");
		app.act("tap Next");
		Uri tab = startedActivity().getData();
		assertEquals(app.url + "/adfs.htm", tab.toString().replaceFirst("\\?.*", ""));
		assertEquals("fed@example.com", tab.getQueryParameter("email"));
		callback("adfsauth://callback#token=" + jwt("fed@example.com", "sub-5"));
		assertTrue(app.screen(), shows("Check the pump"));
		assertEquals("sub-5", AppController.getSettingsManager().getSetting("azureid"));

		// After a restart the tab is started again to check the session. A token with a different
		// subject must sign the user out.
		restart();
		assertNotNull(startedActivity());
		callback("adfsauth://callback#token=" + jwt("fed@example.com", "sub-6"));
		assertTrue(app.screen(), shows("Different User account Id"));
		assertFalse(AppController.getInstance().isLoggedIn());
	}

	@Test
	public void azureSignsInSignOutForgetsTheAccountAndTheSilentCheckSignsOutWhenItIsGone() throws Exception {
		app.server.addAccount(account("sso@example.com", "x", "u7").put("idp", "AZURE"));
		// The test builds its own MSAL client on the same config resource so it can inspect and
		// remove the accounts held on the device.
		IMultipleAccountPublicClientApplication msal = PublicClientApplication.createMultipleAccountPublicClientApplication(app.activity, AzureLogin.configResId);
		fill("Email", "sso@example.com");
		app.act("tap Next");
		assertTrue(app.screen(), shows("Check the pump"));
		restart();
		assertTrue(app.screen(), shows("Check the pump"));
		assertTrue(AppController.getInstance().isLoggedIn());
		app.act("js App.signOut()");
		// Signing out must also remove the account from MSAL, not only from the app.
		assertTrue(msal.getAccounts().isEmpty());

		fill("Email", "sso@example.com");
		app.act("tap Next");
		assertTrue(app.screen(), shows("Check the pump"));
		msal.removeAccount(msal.getAccounts().get(0)); // signed out of Microsoft on the device
		// With the MSAL account gone, the silent check at start must sign out to the sign-in page.
		restart();
		assertTrue(app.screen(), shows("Create account"));
		assertFalse(AppController.getInstance().isLoggedIn());
	}

	@Test
	public void linkedAccountThenSwitchRemoveAndSignOut() throws Exception {
		// This adds a second app, field, whose main shows Visits with an empty list. Only the
		// other account, in company c2, is given it.
		app.server.addApp("field", "Config.appid = \"Field\";\nConfig.version = \"1\";\nConfig.title = \"Field\";\n"
				+ "var Field = { visits: function () { Toolbar.setTitle(\"Visits\"); List.setEmpty(\"No visits\"); List.show(); } };\n"
				+ "function main() { Field.visits(); }\n", null);
		app.server.addAccount(account("other@example.com", "other1", "u8").put("companyId", "c2")
				.put("apps", new JSONArray().put("field")));
		// The signed-in account lists the other one both as linked and in linkedAccounts, written
		// as email:name:company.
		editAccount("demo@example.com", "linked", new JSONArray().put("other@example.com"));
		editAccount("demo@example.com", "linkedAccounts", "other@example.com:Other:c2");
		signIn("demo@example.com", "demo123");
		assertTrue(app.screen(), shows("Check the pump"));
		// A link naming company c2 and a Field function must switch to the linked account of that
		// company and run the function there.
		open("https://app.example/?func=Field.visits()&companyId=c2");
		assertTrue(app.screen(), shows("No visits"));
		assertEquals("other@example.com", AppController.getSettingsManager().getSetting("email"));

		app.act("js App.switchAccount('demo@example.com')");
		assertTrue(app.screen(), shows("Check the pump"));
		assertEquals("demo@example.com", AppController.getSettingsManager().getSetting("email"));

		// Signing out the named account leaves only the first stored, and the server's record of
		// that account gains a devices field.
		app.act("js App.signOut('other@example.com')");
		assertEquals("demo@example.com", AccountStore.getAccountNames());
		assertTrue(until(() -> serverAccount("demo@example.com").has("devices")));

		// The last sign-out clears every stored account, and the server's devices list for the
		// account must grow to two entries.
		app.act("js App.signOut()");
		assertTrue(app.screen(), shows("Create account"));
		assertEquals("", AccountStore.getAccountNames());
		assertTrue(until(() -> serverAccount("demo@example.com").getJSONArray("devices").length() == 2));
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject account(String email, String password, String userId) throws Exception {
		// Every test account is in company c1 with the tasks app, unless a caller overrides a
		// field with put.
		return new JSONObject().put("email", email).put("password", password).put("userid", userId)
				.put("companyId", "c1").put("name", email).put("apps", new JSONArray().put("tasks"));
	}

	/** Fills a field once its page shows */
	private void fill(String label, String value) throws Exception {
		// The wait's result is ignored, so after about ten seconds without the label the taps
		// still run.
		shows(label);
		app.act("tap " + label, "type " + value, "tap OK");
	}

	/** As AppHarness.signIn, each step once its page shows */
	private void signIn(String email, String password) throws Exception {
		fill("Email", email);
		app.act("tap Next");
		fill("Password", password);
		app.act("tap Sign in");
	}

	interface Check {
		boolean holds() throws Exception;
	}

	/** Whether the check holds, waiting for the app's threads a while (the machine is slow) */
	private boolean until(Check check) throws Exception {
		// This checks up to 100 times, with a 100 ms sleep and app.quiet between, so it gives up
		// after at least ten seconds.
		for (int i = 0; i < 100; i++) {
			if (check.holds()) return true;
			Thread.sleep(100);
			app.quiet();
		}
		return false;
	}

	private boolean shows(String text) throws Exception {
		return until(() -> app.screen().contains(text));
	}

	/** The activity the app started last (the browser's Custom Tab), once started */
	private Intent startedActivity() throws Exception {
		Intent[] started = new Intent[1];
		// The assignment inside the check keeps the Intent, because getNextStartedActivity removes
		// it from Robolectric's queue as it returns it.
		until(() -> (started[0] = Shadows.shadowOf(app.activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The app's process started anew: the application's start, then the activity's */
	private void restart() throws Exception {
		// onCreate runs again on the same application instance, then a new activity is built and
		// set up in place of the old one.
		BaseApplication.getInstance().onCreate();
		app.activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		app.quiet();
	}

	/** A link opened from outside: the activity started with it */
	private void open(String url) throws Exception {
		// This replaces the harness's activity with one started by a VIEW Intent for the URL, as a
		// link tapped outside the app would.
		app.activity = Robolectric.buildActivity(BaseActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		app.quiet();
	}

	/** The browser's redirect back to the running activity */
	private void callback(String url) throws Exception {
		((BaseActivity) app.activity).onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// The Intent goes through onNewIntent, so the activity that started the tab is the one
		// that receives the redirect.
		app.quiet();
	}

	private JSONArray accounts() throws Exception {
		// The file is read anew on each call, so it shows the server's latest writes.
		return new JSONArray(new String(Files.readAllBytes(new File(serverDir, "accounts.json").toPath()), StandardCharsets.UTF_8));
	}

	// Returns the first account whose email matches, or null when none does.
	private JSONObject serverAccount(String email) throws Exception {
		JSONArray accounts = accounts();
		for (int i = 0; i < accounts.length(); i++)
			if (email.equals(accounts.getJSONObject(i).getString("email"))) return accounts.getJSONObject(i);
		return null;
	}

	// Every account with this email gets the key, then the whole array is written back over
	// accounts.json.
	private void editAccount(String email, String key, Object value) throws Exception {
		JSONArray accounts = accounts();
		for (int i = 0; i < accounts.length(); i++)
			if (email.equals(accounts.getJSONObject(i).getString("email"))) accounts.getJSONObject(i).put(key, value);
		Files.write(new File(serverDir, "accounts.json").toPath(), accounts.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** An unsigned id token with the email and subject claims */
	private static String jwt(String email, String sub) throws Exception {
		// JWT segments use URL-safe Base64 without padding. With the header saying alg none and an
		// empty signature segment, the token ends in a dot.
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		String claims = new JSONObject().put("email", email).put("sub", sub).toString();
		return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
	}
}

/*
 * Adds one account to AccountStore, reads its user back, and checks that an address never added
 * yields null.
 */
package auth;

import static org.junit.Assert.*;

import com.rennevan.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Job: switching to an account that is not stored does nothing (AppController.switchAccount).
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountStoreTest.App.class)
public class AccountStoreTest {

	/** BaseApplication without the app start: getInstance() gives the context the prefs need */
	public static class App extends BaseApplication {
		/**
		 * This is left empty so no application start-up work runs under the test.
		 */
		@Override
		public void onCreate() {
		}
	}

	@Test
	public void aMissingAccountHasNoUser() {
		AccountStore.addAccount("ann@example.org", "u1", "token1");
		assertEquals("u1", AccountStore.getAccountUser("ann@example.org"));
		// Null, not an empty string, marks an account that isn't stored.
		assertNull(AccountStore.getAccountUser("bob@example.org"));
	}
}

/*
 * Checks that the click listener built for a fragment hands the caller's request code to that
 * fragment's startActivityForResult. A dynamic proxy implements the fragment interface and records
 * that call's second argument. onClick gets an empty dialog and button index 0, and only the
 * recorded code is asserted.
 */
package app.play.internal;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.android.gms.common.api.internal.LifecycleFragment;

// A dialog button that starts a screen for a fragment starts it with the caller's request code,
// which the fragment's result handler matches.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityLaunchClickListenerTest {

	@Test
	public void fragmentButtonStartsWithTheCallersRequestCode() {
		// This is a one-element array so the lambda can write to it. The -1 stays if
		// startActivityForResult is never reached, and the assertion then fails.
		int[] asked = {-1};
		LifecycleFragment fragment = (LifecycleFragment) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {LifecycleFragment.class}, (proxy, method, args) -> {
					// The second argument is read as the request code. Every other interface call
					// returns null.
					if (method.getName().equals("startActivityForResult")) asked[0] = (Integer) args[1];
					return null;
				});
		DialogInterface dialog = new DialogInterface() {
			public void cancel() {}
			public void dismiss() {}
		};
		// The listener is built with request code 7, so the click must deliver 7.
		ActivityLaunchClickListener.forFragment(fragment, new Intent("settings"), 7).onClick(dialog, 0);
		assertEquals(7, asked[0]);
	}
}

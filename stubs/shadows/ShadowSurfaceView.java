// Stands in for the display's surface of android.view.SurfaceView, which Robolectric never makes
// (its SurfaceView's holder only keeps the callbacks). A Robolectric shadow of SurfaceView that
// tells the holder's callbacks the surface is created once the view is attached to a window.
// Registered for every test in src/test/resources/robolectric.properties.
package shadows;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SurfaceView.class)
public class ShadowSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {

	@Implementation
	protected void onAttachedToWindow() {
		// Sends only surfaceCreated, whereas Android follows it with surfaceChanged giving the
		// surface's format and size.
		for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(getFakeSurfaceHolder());
	}
}

/*
 * Renders a UI markup fragment in a WebView with the "rennevan" bridge and tells a MainPanel
 * whether the view is scrolled to the top. Scroll reports only start once setUi has been called,
 * because setUi registers the scroll listener.
 */
package app.webview;

import rennevan.ui.mainview.MainPanel;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

public class ScrollWebView extends WebView implements ViewTreeObserver.OnScrollChangedListener {

	public ScrollWebView(Context context, MainPanel listener) {
		super(context);

		this.listener = listener;
		
		setBackgroundColor(Color.WHITE);
		
		setLongClickable(false);
		setHapticFeedbackEnabled(false);
		
		super.getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JsBridge(), "rennevan");
	}
	
    private MainPanel listener;
    public void detachScrollListener() {
        super.getViewTreeObserver().removeOnScrollChangedListener(this);
    }
	@Override public void onScrollChanged() {
		// Once detached from its parent, the view unregisters itself instead of reporting.
		if (this.getParent() == null)
			this.getViewTreeObserver().removeOnScrollChangedListener(this); 
		else
    		this.listener.onAtTopChanged(this.getScrollY() == 0);
    }
	
	
	private static String baseUrl = "file:///android_res/drawable/";
    private String lastUi;
	public void setUi(String ui) {
		if (ui == null) ui = "";
		
		// Skips reloading identical markup; null is treated as empty text.
		if (!ui.equals(this.lastUi)) {
			this.lastUi = ui;
			
			StringBuilder sb = (new StringBuilder(ui.length() + 100))
					.append("<html><body>").append(ui).append("</body></html>");
			
	        this.loadDataWithBaseURL(baseUrl, sb.toString(), "text/html", "UTF-8", null);
		}
		
        // Removing before adding keeps repeated setUi calls from registering the listener twice.
        this.getViewTreeObserver().removeOnScrollChangedListener(this);
        this.getViewTreeObserver().addOnScrollChangedListener(this);
    }
}

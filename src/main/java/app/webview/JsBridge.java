/*
 * Exposes methods that page JavaScript reaches through the "rennevan" object, and each one turns a
 * call into an app request through AppController. call dispatches a FormField whose onClick and
 * label carry the given strings. image requests the tapped image's src as a kind 2 page for the
 * current page.
 */
package app.webview;

import app.account.AppController;
import app.form.FormConfig;
import app.form.FormField;
import app.form.PageModel;
import app.account.PageState;

import android.webkit.JavascriptInterface;

/**
 * Bridge exposed to the page JavaScript under the "rennevan" name.
 */
class JsBridge {
	
	@JavascriptInterface
	public void call(String function) {
		call(function, "");
	}
	
	@JavascriptInterface
	public void call(String function, String label) {
		FormField field = new FormField();
		
		field.onClick = function;
		field.label = label;
		
		AppController.getInstance().dispatchCommand(field, 0);
	}
	
	@JavascriptInterface
	public void image(String string) {
		AppController controller = AppController.getInstance();
		
		PageState state = new PageState();
		state.pageName = controller.getCurrentPage().appId;
		state.function = "image()";
		
		FormConfig config = new FormConfig();
		config.editable = true;
		
		PageModel model = new PageModel();
		model.content = string;
		model.kind = 2;
		
		controller.onRequest(state, config, null, model, null);
	}
}

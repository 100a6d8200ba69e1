/*
 * Declares the one callback through which script code hands a page request, together with the
 * models filled for it, back to the host.
 */
package rennevan.core.scripting;

import app.account.PageState;
import app.form.ChartSettings;
import app.form.FormConfig;
import app.form.FormData;
import app.form.PageModel;

public interface ScriptCallback {
	
	public void onRequest(PageState pageState, FormConfig toolbarModel, FormData listModel, PageModel webModel, ChartSettings chartSettings);

}

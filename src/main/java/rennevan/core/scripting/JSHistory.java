/*
 * Lets page scripts drive the app's page stack. Each call is forwarded to the AppController
 * singleton, which owns the history, the current page state and pending requests. Nothing is
 * stored here.
 */
package rennevan.core.scripting;

import android.webkit.JavascriptInterface;

import app.account.AppController;
import app.account.PageState;

import com.rennevan.BaseActivity;

class JSHistory {
    @JavascriptInterface
    public void add(String script) {
        AppController.getInstance().pushScript(script);
    }

    @JavascriptInterface
    public void back() {
        AppController.getInstance().goBackIfPossible();
    }

    @JavascriptInterface
    public int count() {
        return AppController.getInstance().getStackSize();
    }

    @JavascriptInterface
    public String get()
    {
        PageState state = AppController.getInstance().getCurrentPageState();
        if(state == null) return "";
        // Builds "pageName.function" from the current state, for example "orders.list", and
        // returns "" when there is no state.
        return state.pageName + "." + state.function;
    }

    @JavascriptInterface
    public void next()
    {
        AppController.getInstance().openNext(null);
    }

    @JavascriptInterface
    public void previous()
    {
        AppController.getInstance().openPrevious(null);
    }

    // keeps the current scroll position before reloading the page
    @JavascriptInterface
    public void reload(String pageName)
    {
        BaseActivity activity = (BaseActivity) AppController.getInstance().getActivity();
        if(activity != null){
            int pos = activity.getScrollPosition();
            AppController.getInstance().setPosition(pos);
        }

        // A page name that ScriptHost counts as null or undefined becomes a real null before the
        // page is opened.
        pageName = ScriptHost.isNullOrUndefined(pageName)? null : pageName;
        AppController.getInstance().openPageWithScript(pageName);
    }

    @JavascriptInterface
    public void remove(int delta)
    {
        // delta is passed through to popPages unchanged.
        AppController.getInstance().popPages(delta);
    }

    @JavascriptInterface
    public void replace(String script)
    {
        // The script is stored as a pending request rather than run now.
        AppController.getInstance().setPendingRequest(script);
    }

}

/*
 * Runs app scripts in two WebViews and turns what they produce into requests for the UI. runScript
 * loads an app's script into a hidden background view and evaluates later calls for that app
 * there. loadPage loads a page script into the main view; once the load finishes, applyRequest
 * seeds the shared models and runs the request's function. Script code fills the Java objects
 * registered as JavaScript interfaces, and the send methods pass pendingRequest and those models
 * to the ScriptCallback, then reset them. runScript, applyRequest and loadPage post their WebView
 * work to the UI thread.
 */
package rennevan.core.scripting;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.account.ActivityBridge;
import app.account.AppController;
import app.account.PageState;
import app.data.LocalDataStore;
import app.form.FormConfig;
import app.form.FormData;
import app.library.AppConfig;
import app.library.AppLoader;

public class ScriptHost 
{
	private JSApp appInterface;
	private JSList listInterface;
	private JSWebView webInterface;
	private JSToolbar toolbarInterface;
	private JSChart chartInterface;
	private JSHistory historyInterface;
	private JSQuery queryInterface;
	private JSFormat formatInterface;
	private JSSettings settingsInterface;
	/**
	 * The request currently being served; applyRequest and setPendingRequest set it, and each send
	 * method passes it to the callback.
	 */
	private PageState pendingRequest;
	private ActivityBridge activityHolder;
	private WebView mainView;
	private WebView backgroundView;
	private ScriptCallback callback;
	/**
	 * The app last loaded into the background view; its valid flag is true while that load is
	 * running and false once it has finished.
	 */
	private AppConfig currentPage;
	/**
	 * The full HTML last loaded into the main view by PageLoader, including the appended onload
	 * call.
	 */
	public String loadedScript = "";
	

	public ScriptHost(Context context, LocalDataStore localDataStore, ActivityBridge activityHolder) 
	{
		this.activityHolder = activityHolder;
		appInterface = new JSApp(activityHolder);
		listInterface = new JSList(this, localDataStore, activityHolder);
		webInterface = new JSWebView(this);
		chartInterface = new JSChart(this);
		toolbarInterface = new JSToolbar(this);
		historyInterface = new JSHistory();
		queryInterface = new JSQuery(localDataStore);
		formatInterface = new JSFormat();
		settingsInterface = new JSSettings(localDataStore);
		
		// The main view gets all nine interface objects; the background view below gets five of
		// them, the same instances, so state held in those objects is shared by both views.
		mainView = new WebView(context);
		mainView.getSettings().setJavaScriptEnabled(true);
		mainView.addJavascriptInterface(webInterface, "WebView");
		mainView.addJavascriptInterface(toolbarInterface, "Toolbar");
		mainView.addJavascriptInterface(appInterface, "App");
		mainView.addJavascriptInterface(formatInterface, "Format");		
		mainView.addJavascriptInterface(settingsInterface, "Settings");		
		mainView.addJavascriptInterface(chartInterface, "Chart");	
		mainView.addJavascriptInterface(listInterface, "_List");
		mainView.addJavascriptInterface(historyInterface, "_History");
		mainView.addJavascriptInterface(queryInterface, "_Query");	
		
		WebChromeClient wcc = new JsErrorClient(this);
		mainView.setWebChromeClient(wcc);	
		
		
		backgroundView = new WebView(context);
		backgroundView.getSettings().setJavaScriptEnabled(true);		
		backgroundView.addJavascriptInterface(appInterface, "App");
		backgroundView.addJavascriptInterface(queryInterface, "_Query");	
		backgroundView.addJavascriptInterface(settingsInterface, "Settings");	
		backgroundView.addJavascriptInterface(formatInterface, "Format");		
		backgroundView.addJavascriptInterface(historyInterface, "_History");
		
		wcc = new JsErrorClient(this);
		backgroundView.setWebChromeClient(wcc);		
	}


	public void runScript(String functionCall) 
	{
		// Null or empty calls are ignored; the rest is parsed into a PageState, whose pageName
		// selects the app and whose function is the code to evaluate.
		if (functionCall == null || functionCall.length() == 0)
			return;
		
		final AppController ctl = AppController.getInstance();
		final PageState page = new PageState(ctl, functionCall, null);
		if (page.pageName == "" || page.pageName == null)
			return;

		// The work is posted to the main looper so the background WebView and currentPage are only
		// touched on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{	
			@Override
			public void run() 
			{
				// A different app, or none loaded yet, causes a fresh load; the same app means the
				// call is evaluated in the page already loaded.
				if (currentPage == null || !currentPage.appId.equalsIgnoreCase(page.pageName))
				{
					currentPage = AppLoader.loadApp(page.pageName);
					
					if (currentPage != null)
					{
						currentPage.valid = true;
						
						// The first call for an app is placed after the app's script in the page,
						// so it runs once that script has been parsed.
						String mainScript = "<script>" + currentPage.script + "</script>";
						String dataScript = "<script>" + page.function + "</script>";

						String pageScript = mainScript + dataScript;
						String url = currentPage.appId;
						
						backgroundView.setWebViewClient(new WebViewClient() {
							@Override
					        public void onPageFinished(WebView view, String url) {
					            
								// The name check stops a finish event from an earlier app's load
								// from marking a newer app as ready.
								if (currentPage != null && currentPage.appId.equalsIgnoreCase(page.pageName))
									currentPage.valid = false;								
					        }							
						});
						
						backgroundView.loadDataWithBaseURL("max://background.app.example", pageScript, "text/html", "UTF-8", null);
					}
					else
					{
						String message = page.pageName;
					}
				}
				else 
				{
					// the page is still loading: the call is not run
					if (currentPage.valid)
					{
						String id = page.function;
					}
					else
					{
						String id = page.function;
						// Evaluates the call in the loaded background page without reloading it.
						backgroundView.loadUrl("javascript:" + page.function);
					}
						
				}
			}
		});

	}


	Context getContext()
	{
		return activityHolder.getContext();
	}


	PageState getPendingRequest() {
		return pendingRequest;
	}	
	

	/**
	 * Returns without effect if the holder has no context; otherwise that context must be an
	 * Activity, since it is cast to one.
	 */
	public void applyRequest(PageState request) 
	{
		Activity activity = (Activity) activityHolder.getContext();
		if (activity == null)
			return;

		// The models are seeded before the function runs because the script reads and fills them,
		// and a send method later hands them to the callback.
		toolbarInterface.mModel.screenId = request.argument;
		FormData listModel = listInterface.mModel;
		listModel.scrollPosition = request.position;
		listModel.payload = request.payload;
		formatInterface.mForPrint = false;

		pendingRequest = request;
		final String script = "javascript:" + request.function;
		
		activity.runOnUiThread(new Runnable() { public void run() { mainView.loadUrl(script); } });
	}


	/**
	 * Loads script into the main view and, once loading finishes, calls applyRequest with request,
	 * so the page's onload runs before the request's function.
	 */
	public void loadPage(String script, PageState request) 
	{
		Activity activity = (Activity) activityHolder.getContext();
		if (activity == null)
			return;

		activity.runOnUiThread( new PageLoader(this, request, script) );
	}


	private class PageLoader implements Runnable
	{
		final ScriptHost host;
		final PageState request;
		final String script;
		
		PageLoader(ScriptHost host, PageState request, String script)
		{
			this.host = host;
			this.request = request;
			this.script = script;
		}
		
		@Override
		public void run()
		{
			final PageLoader self = this;

			mainView.setWebViewClient(new PageLoaderClient(self));
			// The appended line calls a global onload function if the script defined one.
			String masterScript = "<script>" + script + "\r\nif (typeof(onload) === 'function') onload()</script>";
			host.loadedScript = masterScript;
			
			mainView.loadDataWithBaseURL("max://app.example", masterScript, "text/html", "UTF-8", null);
		}
		
		class PageLoaderClient extends WebViewClient
		{
			final PageLoader loader;

			PageLoaderClient(PageLoader loader)
			{
				this.loader = loader;
			}
			
			@Override
			public void onPageFinished(WebView view, final String url) 
			{
				host.applyRequest(loader.request);
			}
		}	
	}
	

	/**
	 * Each send method needs setCallback to have been called first, since callback is used without
	 * a check; the models passed are reset afterwards so the next request starts empty.
	 */
	void sendToolbarRequest()
	{
		callback.onRequest(pendingRequest, toolbarInterface.mModel, null, null, chartInterface.table);
		
		toolbarInterface.resetModel();
		chartInterface.resetModel(); 
	}
	
	
	void sendListRequest()
	{
		FormData listFormData = listInterface.mModel;
		FormConfig toolbarModel = toolbarInterface.mModel;
		// The list request carries the toolbar's accent colour in its footer field.
		listFormData.footer = toolbarModel.accentColor;
		
		callback.onRequest(pendingRequest, toolbarModel, listFormData, null, null);

		toolbarInterface.resetModel();
		listInterface.resetModel();
	}


	void sendWebRequest()
	{
		callback.onRequest(pendingRequest, toolbarInterface.mModel, null, webInterface.mModel, null);
		
		toolbarInterface.resetModel();
		webInterface.resetModel(); 
	}	


	public void setPendingRequest(PageState request) 
	{
		pendingRequest = request;
	}


	public void setCallback(ScriptCallback callback) 
	{
		this.callback = callback;
	}


	public void showHtml(String html) 
	{
		webInterface.showHtml(html);
	}


	/**
	 * Clearing currentPage makes the next runScript reload the app into the background view, even
	 * for the same name.
	 */
	public void reset() 
	{
		currentPage = null;
		
		toolbarInterface.resetModel();
		listInterface.resetModel();
		webInterface.resetModel();
		chartInterface.resetModel(); 
	}
	

	static WebView getBackgroundView(ScriptHost host) 
	{
		return host.backgroundView;
	}


	static WebView getMainView(ScriptHost host) 
	{
		return host.mainView;
	}


	static AppConfig getPage(ScriptHost host) {
		return host.currentPage;
	}


	static void setPage(ScriptHost host, AppConfig page) {
		host.currentPage = page;
	}

	
	/**
	 * True only for the exact strings "null" and "undefined"; a Java null reference returns false.
	 */
	static boolean isNullOrUndefined(String value)
	{
		return "null".equals(value) || "undefined".equals(value);
	}
	
	


}

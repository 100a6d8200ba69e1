/*
 * Shows either app-supplied HTML or an external URL in a WebView, chosen by the kind of a
 * PageModel. HTML content first has plain-text links turned into anchors, then gets authenticated
 * src and onclick attributes on its image placeholders. It is then wrapped in a styled page and
 * loaded with the "rennevan" JavaScript bridge attached. Loading a URL or following a link removes
 * that bridge, and loadHtml adds it again. Links ending in .pdf are downloaded on a background
 * thread and handed to another app.
 */
package app.webview;

import app.account.AppController;
import app.form.PageModel;
import app.storage.FileUtils;
import app.util.DeviceUtils;

import rennevan.download.HttpDownloader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentWebView extends WebView {

	public ContentWebView(Context context) {
		super(context);

		setLongClickable(true);
		setHapticFeedbackEnabled(true);

		setBackgroundColor(Color.WHITE);
		
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the PDF itself; the test ignores
				// case and surrounding spaces.
				if (url.trim().toLowerCase().endsWith(".pdf")) { 
					ContentWebView.openPdf(view, url);
	 		    	return true;
	 	        }
				// a page followed from the content gets no bridge: it is for the app's own content
				view.removeJavascriptInterface("rennevan");
				return false;
			}
		});
		
		setWebChromeClient(new WebChromeClient());

		super.getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JsBridge(), "rennevan");
	}

	/**
	 * Downloads the PDF and opens it with a separate app.
	 */
	static void openPdf(WebView view, String url) {
		downloadAndOpenPdf(view, url);
	}
	
	/**
	 * For each data-rennevan-id attribute, copies the text through its closing quote, then inserts
	 * a src built by buildAuthUrl from the id and an onclick that calls the bridge's image method.
	 * Example: for content <img data-rennevan-id="7">, the id 7 is extracted and the text up to
	 * its closing quote is kept. The two attributes follow it, and the trailing > is appended
	 * after the loop.
	 */
	private static String addImageLinks(String content){
		if (content == null) return "";
		
		StringBuilder result = new StringBuilder();
		int oldIndex = 0;
		
		for (;;){
			String lookup = " data-rennevan-id=\"";
			int index = content.indexOf(lookup, oldIndex);
			if (index == -1) break;
			
			// Get indexOf closing quotes.
			int imgIndex = index + lookup.length();
			int endIndex = content.indexOf("\"", imgIndex);
			if (endIndex > -1){
				String imgSubstr = content.substring(imgIndex, endIndex );

				// Append the text up to and including the closing quote.
				result.append(content.substring(oldIndex, endIndex + 1));
				
				// Append the src and onclick attributes for the image.
				String img = " src=\"" + AppController.getSettingsManager().buildAuthUrl(imgSubstr) + "\" onclick=\"rennevan.image(this.src)\" ";
				result.append(img);
				
				// Continue after the closing quote.
				oldIndex = endIndex + 1;
			}
			else break; // Unterminated attribute: stop searching.
		}
		// Also covers an unterminated first attribute, since result is still empty then.
		if (oldIndex == 0) // No occurrence was processed.
			return content; // Return the content unchanged.
		else // Otherwise append the remaining text.
			result.append(content.substring(oldIndex));	
		
		return result.toString();
	}

	
	private static Pattern linkPattern;
	private static String autoLink(String content) {
		if (content == null) return "";
		
    	if (content.indexOf("<a ") != -1 || content.indexOf("<img ") != -1) 
    		return content;
    	
    	// Compiled once on first use and shared by all instances.
    	if (linkPattern == null) linkPattern = Pattern.compile(
    			"(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>???\u201c\u201d\u2018\u2019]))");
    	
        Matcher matcher = linkPattern.matcher(content);
        
        StringBuffer linked = new StringBuffer();
        while (matcher.find()) {
        	// Prepend http:// if not exists
            if (!matcher.group(1).startsWith("http://") && !matcher.group(1).startsWith("https://"))
                matcher.appendReplacement(linked, "<a href=\"http://$1\">$1</a>") ;
            else
            	matcher.appendReplacement(linked, "<a href=\"$1\">$1</a>") ;
        }
        content = matcher.appendTail(linked).toString();
        return content ;
    }
	
	/**
	 * Runs on its own thread because the download blocks, and the view's context must be an
	 * Activity. When the download yields no file or no share URI, nothing happens. The URI is
	 * granted read permission for the viewer app. Only the missing-viewer message is posted back
	 * to the UI thread.
	 */
	private static void downloadAndOpenPdf(final WebView view, final String url) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpDownloader downloader = new HttpDownloader();
		    	downloader.listener = AppController.getInstance().getState();
		    	File file = downloader.download(url, null, null, null);
		    	
		    	Activity act = (Activity) view.getContext();
		    	Uri uri = file != null ? FileUtils.getShareUri(act, file) : null;
		    	if (uri != null) {
		    		Intent intent;
		              intent = new Intent(Intent.ACTION_VIEW);
		            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            intent.setDataAndType(uri, "application/pdf"); 
		            try {
		            	act.startActivity(intent);
		            } catch (ActivityNotFoundException e) {
		            	act.runOnUiThread(new Runnable() {
		            		@Override
		            		public void run() {
		            			DeviceUtils.showMessage(act, "No PDF Reader Application found.\nPlease install one from Google Play.");
		            		}
		            	});
		            }
		    	}
			}
		});
		t.start();
	}
	
    private void loadHtml(String content, String header){
    	WebSettings settings = super.getSettings();
    	
    	// Zoom settings are only switched on here and never reset, so they stay on for this view
    	// once the setting is 1.
    	if ("1".equals(AppController.getSettingsManager().getSetting("html.zoom"))) {
    		settings.setLoadWithOverviewMode(true);
    		settings.setUseWideViewPort(true);
	    	settings.setBuiltInZoomControls(true);
	    	settings.setDisplayZoomControls(false);
    	}
    	
    	settings.setMediaPlaybackRequiresUserGesture(false);

    	// autoLink runs before addImageLinks, so the attributes added there are never scanned for
    	// links. Null content becomes a single space.
    	content = addImageLinks(autoLink(content != null ? content : " "));
        
        StringBuilder html = new StringBuilder(content.length() + 100);
        html.append("<html><head><style>");
        
        html.append("html,body {padding:0px;margin:0px;}\r\n");
        html.append("#header {border-bottom:1px solid #E5E5E5;color:gray;padding:10px;}\r\n");
        html.append("#content {padding:8px;padding-bottom:50px;}\r\n");
        html.append("img {max-width:90%;padding:5px;}\r\n");
        
        html.append("</style></head><body>");
        if (header != null && header.length() > 0) html.append("<div id=header>" + header + "</div>");
        
    	html.append("<div id=content>" + content + "</div></body></html>");
    	
    	String baseUrl = drawableBaseUrl; 
    	// Re-attached on each HTML load because setUrl and followed links remove it.
    	addJavascriptInterface(new JsBridge(), "rennevan");
        // The drawable base URL lets relative names in the markup resolve to the app's drawable
        // resources.
        super.loadDataWithBaseURL(baseUrl, html.toString(), "text/html", "UTF-8", null);
    }
    
    private static String drawableBaseUrl = "file:///android_res/drawable/";
    
   	private void setUrl(String url){
   		removeJavascriptInterface("rennevan"); // the bridge is for the app's own content only
   		if (url != null) super.loadUrl(url);
   	}
    
    public void clearContent(){
    	// Replaces the page with an empty document and leaves the bridge as it was.
    	loadData("", "text/html", "UTF-8");
    }
	
    /**
     * Kind 0 renders the content as HTML, kind 1 loads the content as a URL.
     */
	public void setModel(PageModel model) {
		// Any other kind leaves the view unchanged.
		switch(model.kind){
		case 0 : loadHtml(model.content, model.header); break;
		case 1 : setUrl(model.content); break;
		}
    }
}

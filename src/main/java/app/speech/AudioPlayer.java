/*
 * Plays an audio URL by loading a small HTML page with an autoplaying audio element into one
 * WebView held in a static field. play builds the page on the calling thread and sets the playing
 * flag. It then posts the load to the main looper, where the WebView is created on first use and
 * reused after that. A null or empty URL loads an empty page, which replaces whatever page was
 * playing.
 */
package app.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rennevan.BaseApplication;

public abstract class AudioPlayer
{
    private static WebView webView;
    private static boolean playing;

    static WebView getWebView()
    {
        return webView;
    }

    /**
     * Creates a new WebView on every call; play calls it only while the static field is null.
     */
    static WebView obtainWebView()
    {
        return createWebView();
    }

    private static WebView createWebView()
    {
        Context context = BaseApplication.getInstance().getApplicationContext();
        WebView webView = new WebView(context);
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Without this, the autoplay attribute would wait for a user tap, and nothing would play
        // in a view the user never touches.
        settings.setMediaPlaybackRequiresUserGesture(false);
        return webView;
    }

    public static boolean isPlaying()
    {
        return playing;
    }

    public static void play(String audioUrl)
    {
        final String html;
        StringBuffer sb = new StringBuffer();
        if (audioUrl == null || audioUrl.length() == 0)
        {
            sb.append("<html></html>");
            playing = false;
        }
        else
        {
            String url = audioUrl;
            if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
                url = "http://" + url;
            // Escape the URL so it cannot break out of the attribute
            url = url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
            sb.append("<html><body><audio controls autoplay>");
            sb.append("<source src=\"" + url + "\">");
            sb.append("</audio></body></html>");
            // The flag is set when the page is queued, not when sound starts. It stays true until
            // play is called with an empty URL.
            playing = true;
        }
        html = sb.toString();

        // The page is loaded into a hidden WebView on the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // This check runs on the main thread, so the WebView is created and used on that
                // thread only.
                if (getWebView() == null)
                    setWebView(obtainWebView());
                getWebView().loadData(html, "text/html", "UTF-8");
            }
        });
    }

    static void setWebView(WebView webView)
    {
        AudioPlayer.webView = webView;
    }

}

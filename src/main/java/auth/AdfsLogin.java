/*
 * Runs a browser sign-in against the server's adfs.htm page and handles the token that page sends
 * back. signIn and checkAdfsLogin both reach launchAdfs, which stores the flow mode in a shared
 * static field and opens the page in a Custom Tab. The result arrives later as a callback URL
 * given to handleCallback. That method then relies on the stored mode to choose between signing in
 * with the token and checking it against the saved azureid. A new launch overwrites the mode, so
 * only one flow can be pending at a time.
 */
package auth;

import app.account.AppController;

import app.form.MessageType;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import android.util.Base64;

import org.json.JSONObject;

import app.util.DateUtils;

import rennevan.download.HttpDownloader;

public abstract class AdfsLogin {
    /**
     * mode holds whichever constant the last launch used. handleToken compares it by reference, so
     * it must only ever be set from these two constants.
     */
    private static String mode, signinMode = "signin", checkMode = "check";
    static String getCheckMode(){
        return checkMode;
    }


    static void startAdfsLogin(String baseurl, String mode, String email){
        launchAdfs(baseurl, mode, email);
    }

    /**
     * Runs only for a logged-in user whose idp setting selects this flow and whose baseurl is set.
     * The server check and the launch happen on a new thread.
     */
    public static void checkAdfsLogin(){
        if( !AppController.getInstance().isLoggedIn() ) return;
        if(!"eiffage".equals(AppController.getSettingsManager().getSetting("idp")) ) return;

        final String baseurl = AppController.getSettingsManager().getSetting("baseurl");
        if( baseurl == null ) return;

        final String email = AppController.getSettingsManager().getSetting("email");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if( !HttpDownloader.checkServer( ) ) return;
                startAdfsLogin( baseurl, getCheckMode(), email);
            }
        }).start();
    }

    /**
     * Decodes the second, payload segment of the JWT as URL-safe Base64 JSON and returns the named
     * string claim. Any failure gives null, including too few segments, bad Base64 or JSON, or a
     * missing claim.
     */
    private static String extractJwtClaim(String jwt, String claim) {
        try {
            String[] split = jwt.split("\\.");
            byte[] dataByte = Base64.decode(split[1], Base64.URL_SAFE);
            String body = new String(dataByte, "UTF-8");
            JSONObject obj = new JSONObject(body);
            return obj.getString(claim);
        } catch (Exception ex){
            return null;
        }
    }

    private static void showError(String err){
        AppController.getInstance().logout();
        AppController.getInstance().getState().showMessage(err, MessageType.ERROR);
    }
    /**
     * Expects one type=value pair after "#". For example, "...#token=abc" gives type "token" and
     * value "abc". Other types are ignored.
     */
    public static void handleCallback(String url){
        String[] resultParts = url.split("#")[1].split("=");
        String type = resultParts[0];
        String value = resultParts[1];

        if( "error".equals(type) ){
            showError(value);
            return;
        }

        if( "token".equals(type) ){
            handleToken(value);
        }
    }


    private static void handleToken(String token){
        final String sub = extractJwtClaim(token, "sub");
        if( mode == signinMode ) {
            AppController.getInstance().signInWithAzureToken(token, sub);
            return;
        }

        // In check mode, a subject that differs from the stored azureid logs the user out and
        // shows an error.
        if( mode == checkMode ){
            String azureAccountId = AppController.getSettingsManager().getSetting("azureid");
            if( !sub.equals(azureAccountId)){
                showError("Different User account Id");
            }
        }

    }

    private static void launchAdfs(String baseurl, String mode, String email){
        AdfsLogin.mode = mode;

        Context ctx = AppController.getInstance().getActivity();
        String uri = baseurl + "/adfs.htm";
        uri = HttpDownloader.appendParam(uri, "email", email);
        uri = HttpDownloader.appendParam(uri, "appid", ctx.getPackageName());
        // The timestamp makes each launch URL distinct.
        uri = HttpDownloader.appendParam(uri, "rnd", ""+ DateUtils.currentTimeMillis());
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(ctx, Uri.parse(uri));

    }

    public static void signIn(String baseurl, String email){
        launchAdfs(baseurl, signinMode, email);
    }
}

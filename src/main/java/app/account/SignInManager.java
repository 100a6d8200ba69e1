/*
 * Runs sign-in and account requests against the server. Each public method checks its input,
 * builds a JSON body, shows progress through the FormListener and posts the request on a new
 * thread. Logon-style replies go to handleHttpResult, which shows an error, opens a follow-up step
 * (password, two-factor, recovery, password change or SSO) or calls completeSignIn. completeSignIn
 * registers the account, opens its database and copies every reply field into settings. The static
 * fields baseUrl, passwordToken and pendingEmail carry state across these steps: signIn without a
 * password resets them, later steps read baseUrl, and completeSignIn clears all three.
 */
package app.account;

import auth.AccountStore;
import auth.AdfsLogin;
import auth.AzureLogin;

import app.data.LocalDataStore;
import app.form.FormListener;
import app.form.MessageType;
import app.response.JsonResponses;
import app.resources.ResourceHelper;
import app.sync.SyncManager;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.EmailValidator;

import com.rennevan.BaseActivity;
import com.rennevan.R;

import rennevan.download.ErrorMessages;
import rennevan.download.HttpDownloader;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles sign-in, sign-up, linked accounts and password requests against the server.
 */
public class SignInManager {
    /** current server base URL */
    public static String baseUrl;
    /** token received with a CHANGEPASSWORD action */
    public static String passwordToken;
    /** sign in email (trimmed, lower case) */
    public static String pendingEmail;

    /**
     * Receives every progress, info and error message, both from the calling thread and from the
     * worker threads.
     */
    private FormListener view;
    private LocalDataStore accounts;

    /**
     * The same LocalDataStore is used to check the current user, open an account's database and
     * delete an empty one.
     */
    protected SignInManager(LocalDataStore accountsStore, FormListener viewListener) {
        this.accounts = accountsStore;
        this.view = viewListener;
    }

    private void clearSession() {
        // After this reset, forgotPassword and signInWithAzureToken report an error until signIn,
        // addServer or createAccount sets baseUrl again. changePassword instead reloads it from
        // the "baseurl" setting.
        baseUrl = null;
        passwordToken = null;
        pendingEmail = null;
    }

    /** Asks each known server (5s timeout each) whether it knows the given email address.
     *  Blocking, so it must run on a background thread. Returns the first base URL that
     *  answers OK or INACTIVE, or null if no server knows this email. */
    private String findServerForEmail(String email) {
        // Servers are asked one at a time in the order of ServerUrls.baseUrls. Any reply other
        // than OK or INACTIVE moves on to the next one. An INACTIVE server is still chosen, so the
        // following logon reports the locked account from that server.
        for (String url : ServerUrls.baseUrls) {
            String urlLogon = ServerUrls.getLogonUrl(url);
            urlLogon = HttpDownloader.appendParam(urlLogon, "email", email);
            String result = HttpDownloader.fetch(urlLogon, 5000);
            if ("OK".equals(result) || "INACTIVE".equals(result)) {
                return url;
            }
        }
        return null;
    }

    /**
     * Looks up the email in the "linkedAccounts" setting (entries separated by '|',
     * fields by ':', the third field is compared with the email).
     * @param email email address to look for
     * @return the entry's first field, "t:" followed by the current token, and the matched field;
     *         or null if there is no match
     */
    private String[] findLinkedAccount(String email) {
	    // Example: with "u1:x:e1|u2:y:e2" and email "e2", the result is {"u2", "t:" plus the
	    // token, "e2"}. Entries with fewer than three fields are skipped. The comparison is exact,
	    // so case and spaces must match.
	    String linkedAccounts = AppController.getSettingsManager().getSetting("linkedAccounts");
	    if (linkedAccounts == null) return null;
	    String[] linkedAccountsArray = linkedAccounts.split("\\|");
	    for (int i = 0; i < linkedAccountsArray.length; i++) {
		    String[] linkedAccount = linkedAccountsArray[i].split(":");
		    if (linkedAccount.length >= 3) {
			    if (email.equals(linkedAccount[2]))
				    return new String[] {linkedAccount[0], "t:" + AppController.getSettingsManager().getToken(), linkedAccount[2]};
		    }
	    }
	    return null;
    }

    /**
     * Shows the error message for the given status code.
     */
    private void reportStatusError(int returnCode) {
        // The empty body makes a 400 show the "Bad Request" fallback.
        showHttpError(returnCode, "");
    }

    /**
     * Reports a non-200 HTTP status. The responseBody is shown as-is for 400;
     * a generic fallback is used if the body is empty.
     */
    private void showHttpError(int returnCode, String responseBody) {
        // A 400 shows the server's body text when there is one. 401 and 409 map to fixed resource
        // strings. Every other code, including the internal code 6, goes to
        // ErrorMessages.messageForCode.
        switch (returnCode) {
            case 400:
                String message = (responseBody == null || responseBody.length() == 0)
                        ? "Bad Request" : responseBody;
                view.showMessage(message, MessageType.ERROR);
                break;
            case 401:
                view.showMessage(ResourceHelper.getStringSafe(R.string.authorizeNetAuthorizationFailed),
                        MessageType.ERROR);
                break;
            case 409:
                view.showMessage(ResourceHelper.getStringSafe(R.string.error_409),
                        MessageType.ERROR);
                break;
            default:
                String text = ErrorMessages.messageForCode(returnCode);
                view.showMessage(text, MessageType.ERROR);
                break;
        }
    }

    /**
     * Handles the response of a logon request: an error, a next action or a token.
     * Status code 6 is reported if the response can't be read.
     * @param http HTTP response
     */
    private void handleHttpResult(HttpDownloader http, String targetAppId) {
        // Any status other than 200 ends here, and the body is not read.
        int responseCode = http.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK /* 200 */) {
            reportStatusError(responseCode);
            return;
        }

        try {
            String responseBody = http.readString();
            JSONObject responseObject = new org.json.JSONObject(responseBody);
            // Keys are checked in this order, so a reply carrying both "error" and "token" is
            // handled as an error.
            if (responseObject.has("error")) {
                handleErrorCode(responseObject);
            } else if (responseObject.has("action")) {
                handleAction(responseObject);
            } else if (responseObject.has("token")) {
                completeSignIn(responseObject, targetAppId);
            } else {
                // Code 6 covers a 200 reply with none of the known keys, as well as unreadable
                // JSON and missing fields that completeSignIn or handleErrorCode require.
                reportStatusError(6);
            }
        } catch (JSONException e) {
            reportStatusError(6);
        }
    }

    private void handleAction(JSONObject object) throws JSONException {
        // Every action first shows a progress message with no text. An unknown action does nothing
        // beyond that.
        view.showMessage(null, MessageType.PROGRESS);
        String action = object.getString("action");
        switch (action) {
            case "ADFS":
                // Relies on baseUrl and pendingEmail having been set earlier in this sign-in, by
                // signIn or findServerForEmail.
                AdfsLogin.signIn(baseUrl, pendingEmail);
                break;
            case "AZURE":
                AzureLogin.startInteractiveLogin(pendingEmail);
                break;
            case "ENTERPASSWORD":
                AppController.getInstance().openScriptPage("Signin.enterPassword()");
                break;
            case "ENTERTWOFA":
                AppController.getInstance().openScriptPage("Signin.enterTwoFa()");
                break;
            case "ENTERRECOVERY":
                AppController.getInstance().openScriptPage("Signin.enterRecovery()");
                break;
            case "CHANGEPASSWORD":
                // Kept so that changePassword sends this token instead of the stored account
                // token. An action without a token clears it.
                passwordToken = object.has("token") ? object.getString("token") : null;
                AppController.getInstance().openScriptPage("ChangePassword.enterNew()");
                break;
            default:
                break;
        }
    }

    /** Shows the message for the error code. If 1 to 3 attempts remain,
     *  their number is added to the message. */
    private void handleErrorCode(JSONObject object) throws JSONException {
        String errorCode = object.getString("error");
        int remaining;
        if (object.has("remaining")) {
            remaining = object.getInt("remaining");
        } else {
            // -1 stands for no count. Example: remaining 2 appends "Remaining attempts: 2", while
            // 0, 4 or a missing count appends nothing.
            remaining = -1;
        }
        String text;
        switch (errorCode) {
            case "WRONGPASSWORD":
                text = ResourceHelper.getStringSafe(R.string.wrongPassword);
                break;
            case "WEAKPASSWORD":
                // Shows the server's own text. A reply without "msg" throws here and
                // handleHttpResult reports code 6.
                text = object.getString("msg");
                break;
            case "INACTIVE":
                text = ResourceHelper.getStringSafe(R.string.userLocked);
                break;
            case "NOTFOUND":
                text = ResourceHelper.getStringSafe(R.string.wrongLogin);
                break;
            case "SAMEPASSWORD":
                text = ResourceHelper.getStringSafe(R.string.accountError);
                break;
            case "WRONGTWOFA":
                text = ResourceHelper.getStringSafe(R.string.code_invalid);
                break;
            case "WRONGRECOVERY":
                text = ResourceHelper.getStringSafe(R.string.code_invalid);
                break;
            default:
                text = "Unknown Error: " + errorCode;
                break;
        }
        if (remaining > 0 && remaining <= 3) {
            text += "\nRemaining attempts: " + remaining;
        }
        view.showMessage(text, MessageType.ERROR);
    }

    /**
     * If the user is already the current one, only the token is updated and Home is shown.
     * Otherwise the account is added, its database opened, all response values and the
     * base URL are stored as settings, and the target app is opened.
     */
    private void completeSignIn(JSONObject object, String targetAppId) throws JSONException {
        // Required because baseUrl is saved as the account's "baseurl" setting below.
        if (baseUrl == null) {
            view.showMessage("INTERNAL: baseUrl is empty", MessageType.ERROR);
            return;
        }

        String token = object.getString("token");
        if (token == null || token.length() == 0) {
            view.showMessage("INTERNAL: token is empty", MessageType.ERROR);
            return;
        }
        // A missing email, userid or companyId throws JSONException, which every caller turns into
        // code 6.
        String email = object.getString("email");
        String userId = object.getString("userid");
        String companyId = object.getString("companyId");

        // Signing in again as the account already open only refreshes the token. The other reply
        // fields and baseUrl are not stored, and the session fields stay set.
        if (accounts.isCurrentUser(userId)) {
            AppController.getSettingsManager().putSetting("token", object.getString("token"));
            view.showMessage(null, MessageType.PROGRESS);
            AppController.getInstance().showHome();
            return;
        }

        // The account is registered and its database opened before the loop, so the settings are
        // written after switching to this user's database.
        AccountStore.addAccount(email, userId, companyId);

        accounts.openDatabase(userId);

        // store all response values as settings
        JSONArray names = object.names();
        // Every top-level reply field is stored as text under its own name. This includes token,
        // email, userid and companyId, plus "azureid" when signInWithAzureToken added it.
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            String value = object.getString(key);
            AppController.getSettingsManager().putSetting(key, value);
        }
        // Written after the loop so that it overrides any "baseurl" field the reply may carry.
        AppController.getSettingsManager().putSetting("baseurl", baseUrl);
        clearSession();

        ((BaseActivity) AppController.getInstance().getActivity()).requestLocationPermissions();
        // targetAppId is passed on as given and may be null, as it is for every flow except
        // signIn.
        AppController.getInstance().forceSync(targetAppId);
    }

    public void changePassword(String password, String newPassword) {
        // Only both passwords null is rejected. Either one alone is simply left out of the body.
        if (password == null && newPassword == null) {
            view.showMessage("INTERNAL: password and newpassword empty", MessageType.ERROR);
            return;
        }

        final JSONObject object = new JSONObject();
        try {
            object.put("action", "change");
            if (password != null) object.put("curpassword", password);
            if (newPassword != null) object.put("newpassword", newPassword);
        } catch (JSONException e) {
            return;
        }

        if (baseUrl == null) {
            // Falls back to the stored server when no sign-in is in progress, for example after
            // completeSignIn has cleared the session.
            baseUrl = AppController.getSettingsManager().getSetting("baseurl");
        }
        String url = ServerUrls.getPasswordUrl(baseUrl);
        // A token from a CHANGEPASSWORD action takes precedence over the stored account token.
        String token = passwordToken;
        if (token == null) {
            token = AppController.getSettingsManager().getToken();
        }
        final String finalToken = token;

        view.showMessage("Changing Password...", MessageType.PROGRESS);
        Runnable runnable = new Runnable() {
            public void run() {
                HttpDownloader http = new HttpDownloader();
                http.sendRequest(url, finalToken, object.toString());
                // The reply goes through handleHttpResult, so an error code, a further action or a
                // token reply (which signs in with no target app) are all handled there.
                handleHttpResult(http, null);
            }
        };
        new Thread(runnable).start();
    }

    public void checkSession() {
        // Runs only when online, logged in and an email is stored; otherwise it returns without a
        // request.
        if (!HttpDownloader.isNetworkAvailable()) return;
        if (!AppController.getInstance().isLoggedIn()) return;
        String email = AppController.getSettingsManager().getSetting("email");
        if (email == null) return;
        // This local shadows the static baseUrl and uses the stored server, or
        // ServerUrls.defaultBaseUrl when none is stored.
        String baseUrl = AppController.getSettingsManager().getSettingOrDefault("baseurl", ServerUrls.defaultBaseUrl);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String url = HttpDownloader.appendParam(ServerUrls.getVersionUrl(baseUrl), "email", email);
                HttpDownloader http = new HttpDownloader();
                int responseCode = http.sendRequest(url, null , null);
                // Only a 403 from the version URL logs the user out. Every other status is
                // ignored.
                if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    AppController.getInstance().logout();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Creates a new user with the given email, password and name.
     *
     * Result "User created" or the server error text
     */
    public void registerUser(String email, String password, String name, String hiddenApps) {
        // The email is checked as given and only trimmed when put in the body. Unlike signIn, it
        // is not lowercased.
        if (!EmailValidator.isValid(email)) {
            view.showMessage(ResourceHelper.getStringSafe(R.string.error_email_2), MessageType.ERROR);
            return;
        }

        final JSONObject object = new JSONObject();
        try {
            object.put("action", "user.new");
            object.put("email", email.trim());
            object.put("password", password);
            object.put("name", name);
            object.put("type", "0");
            if (hiddenApps != null) {
                object.put("hiddenapps", hiddenApps);
            }
        } catch (JSONException e) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The progress message is shown from the worker thread, unlike most methods here.
                view.showMessage("Connecting...",MessageType.PROGRESS);

                HttpDownloader http = new HttpDownloader();
                String token = AppController.getSettingsManager().getToken();
                // Sent to the settings URL with the current account token, not to the logon flow.
                int responseCode = http.sendRequest(ServerUrls.getSettingsUrl(), token, object.toString());
                String errorText = JsonResponses.extractMessage(http.readString());
                // Success needs both a 200 status and no message found in the body. A 200 whose
                // body yields a message is shown as an error with that text.
                if (responseCode == HttpURLConnection.HTTP_OK && errorText == null) {
                    view.showMessage("User created", MessageType.INFO);
                } else {
                    String text = errorText != null ? errorText : "Error";
                    view.showMessage(text, MessageType.ERROR);
                }
            }
        };
        new Thread(runnable).start();
    }

    public void forgotPassword(String email) {
        if (!EmailValidator.isValid(email)) {
            view.showMessage(ResourceHelper.getStringSafe(R.string.error_email_2), MessageType.ERROR);
            return;
        }

        // Needs baseUrl from an earlier signIn, addServer or createAccount in this session.
        if (baseUrl == null) {
            view.showMessage("INTERNAL_ERROR:BaseUrl Is empty", MessageType.ERROR);
            return;
        }

        final JSONObject object = new JSONObject();
        try {
            object.put("action", "forgot");
            object.put("email", email);
        } catch (JSONException e) {
            e.getMessage();
            return;
        }

        final String url = ServerUrls.getPasswordUrl(baseUrl);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                view.showMessage("Connecting...", MessageType.PROGRESS);

                HttpDownloader http = new HttpDownloader();
                http.sendRequest(url, null, object.toString());
                // Handled by handleHttpResult, so a 200 reply without error, action or token keys
                // is reported as code 6.
                handleHttpResult(http, null);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Posts the email and, if given, the password and the two-factor code to the logon URL.
     * Without a known base URL, the server for the email is looked up first.
     * Does nothing if the email is not valid.
     */
    public void signIn(String email, String password, String authKey, String targetAppId) {
        // The email must not be null. It is trimmed and lowercased before validation, so "  Bob@X
        // " becomes "bob@x". An invalid result returns without any message.
        email = email.trim().toLowerCase();
        if (!EmailValidator.isValid(email)) return;

        // No password means the first step of a new sign-in. The session is reset so the server is
        // looked up again for this email.
        if (password == null) {
            // server name will be derived later, reset
            baseUrl = null;
            passwordToken = null;
	        // store email address even if we don't know server name yet
            pendingEmail = email;
        }

        // "t:" signs in with the current token
        if ("t:".equals(password)) {
            String token = AppController.getSettingsManager().getToken();
            if (token != null) {
                password += token;
            }
        }

        final JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            if (password  != null) {
                object.put("password", password);
            }
            if (authKey != null) {
                object.put("twofa", authKey);
            }
        } catch (JSONException e) {
            return;
        }

        view.showMessage(ResourceHelper.getStringSafe(R.string.progressDialog_connection), MessageType.PROGRESS);

        // Copied to a final local so the worker thread sees the normalized email.
        final String normalizedEmail = email;
        Runnable runnable = new Runnable() {
            public void run() {
                // resolve the server for this email if none is known yet
                if (baseUrl == null) {
                    // Done on the worker thread because findServerForEmail blocks on network
                    // requests. The result is stored in the static field for later steps.
                    baseUrl = findServerForEmail(normalizedEmail);
                    if (baseUrl == null) {
                        view.showMessage(ResourceHelper.getStringSafe(R.string.wrongLogin),
                                MessageType.ERROR);
                        return;
                    }
                }
                HttpDownloader http = new HttpDownloader();
                String url = ServerUrls.getLogonUrl(baseUrl);
                // No account token is sent; the body carries the email and, when given, the
                // password and two-factor code.
                http.sendRequest(url, null, object.toString());
                handleHttpResult(http, targetAppId);
            }
        };
        new Thread(runnable).start();
    }

    public void addServer(String url, String databaseId, String name) {
        // Set before the request so that a token reply makes completeSignIn store this server as
        // the account's base URL.
        baseUrl = url;
        AccountStore.putPref("external.name", name);

        final JSONObject object = new JSONObject();
        try {
            object.put("databaseid", databaseId);
            object.put("name", name);
        } catch (JSONException e) {
            return;
        }

        view.showMessage(ResourceHelper.getStringSafe(R.string.progressDialog_connection), MessageType.PROGRESS);
        Runnable runnable = new Runnable() {
            public void run() {
                HttpDownloader http = new HttpDownloader();
                // The external logon URL is derived from the given url, which equals baseUrl at
                // this point.
                String urlLogon = ServerUrls.getExternalLogonUrl(url);
                http.sendRequest(urlLogon, null, object.toString());
                handleHttpResult(http, null);
            }
        };
        new Thread(runnable).start();
    }

    public boolean signInWithLinkedAccount(String email, String targetAppId) {
        String[] linkedAccount = findLinkedAccount(email);
        if (linkedAccount == null) return false;

        // The linked entry's first field is used as the email and the token form as the password,
        // with no two-factor code. The return value only says that a request was started, not that
        // sign-in succeeded.
        signIn(linkedAccount[0], linkedAccount[1], null, targetAppId);
        return true;
    }

    public void signInWithAzureToken(String idToken, String azureId) {
        if (idToken == null || idToken.length() == 0 || azureId == null) {
            view.showMessage("idToken or Issuer empty", MessageType.ERROR);
            return;
        }

        // Must already be set by an earlier step of this sign-in, for example the server answer
        // that led to the AZURE action.
        if (baseUrl == null) {
            view.showMessage("baseUrl empty", MessageType.ERROR);
            return;
        }

        final JSONObject object = new JSONObject();
        try {
            object.put("idtoken", idToken);
        } catch (JSONException e) {
            return;
        }

        final String url = ServerUrls.getSsoLogonUrl(baseUrl);

        view.showMessage(ResourceHelper.getStringSafe(R.string.progressDialog_connection), MessageType.PROGRESS);
        Runnable runnable = new Runnable() {
            public void run() {
                HttpDownloader http = new HttpDownloader();

                int responseCode = http.sendRequest(url, null, object.toString());
                // The reply is handled here rather than in handleHttpResult, so error and action
                // replies are not interpreted. Any 200 without a token shows the authorization
                // failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        String responseBody = http.readString();
                        JSONObject responseObject = new JSONObject(responseBody);
                        if (responseObject.has("token")) {
                            // Added to the reply so that completeSignIn stores it as the "azureid"
                            // setting.
                            responseObject.put("azureid", azureId);
                            completeSignIn(responseObject, null);
                        } else {
                            view.showMessage(ResourceHelper.getStringSafe(R.string.authorizeNetAuthorizationFailed), MessageType.ERROR);
                        }
                    } catch (JSONException e) {
                        reportStatusError(6);
                    }
                } else {
                    reportStatusError(responseCode);
                }
            }
        };
        new Thread(runnable).start();
    }

    public void createAccount(String email, String password, String newCompany) {
        // Does nothing while a user is signed in. newCompany must not be null because it is
        // trimmed below.
        if (AppController.getInstance().isLoggedIn()) return;

        if (!EmailValidator.isValid(email)) {
            view.showMessage(ResourceHelper.getStringSafe(R.string.error_email_2), MessageType.ERROR);
            return;
        }
        if (password == null || password.length() == 0) {
            view.showMessage(ResourceHelper.getStringSafe(R.string.signin_enter_password), MessageType.ERROR);
            return;
        }

        final String finalEmail = email.trim().toLowerCase();
        final String finalCompany = newCompany.trim();

        final JSONObject object = new JSONObject();
        try {
            object.put("email", finalEmail);
            object.put("password", password);
            object.put("company", finalCompany);
            object.put("timezone", DateUtils.getTimezoneOffsetLabel());
            object.put("country", DeviceUtils.getCountryCode());
            object.put("language", DeviceUtils.getLanguageCode());
        } catch (JSONException e) {
            return;
        }

        // New accounts always go to the default server. baseUrl is set before the request so that
        // completeSignIn can store it.
        baseUrl = ServerUrls.defaultBaseUrl;
        final String url = ServerUrls.getSignupUrl(baseUrl);

        view.showMessage(ResourceHelper.getStringSafe(R.string.progressDialog_connection), MessageType.PROGRESS);
        Runnable runnable = new Runnable() {
            public void run() {
                HttpDownloader http = new HttpDownloader();
                int responseCode = http.sendRequest(url, null, object.toString());
                // Read before the status check so that showHttpError can show the server's text
                // for a 400.
                String responseBody = http.readString();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject responseObject = new org.json.JSONObject(responseBody);
                        if (responseObject.has("token")) {
                            completeSignIn(responseObject, null);
                        } else
                            view.showMessage(ResourceHelper.getStringSafe(R.string.error_0), MessageType.ERROR);
                    } catch (JSONException e) {
                        reportStatusError(6);
                    }
                } else {
                    showHttpError(responseCode, responseBody);
                }
            }
        };
        new Thread(runnable).start();
    }

    public boolean activateAccount(String userId) {
        // Refuses a null id and an id without a database file, without opening anything.
        if (userId == null || !LocalDataStore.databaseExists(userId))
            return false;

        // open the database
        accounts.openDatabase(userId);
        // Checked through the app-wide settings manager after opening the database. Missing token
        // or userid marks the database as unusable, and its file is deleted.
        if (AppController.getSettingsManager().getSetting("token") == null || AppController.getSettingsManager().getSetting("userid") == null) {
            // empty database
            accounts.deleteDatabaseFile(userId);
            return false;
        }

        // Only a database with both values becomes the active user, and only then is the GCM id
        // initialised.
        AccountStore.setUserId(userId);

        SyncManager.initGcmId();

        return true;
    }

    public void registerDevice(String email) {

        // Uses the current account token. The device token is sent empty.
        final String url = ServerUrls.getRegisterUrl();
        final String token = AppController.getSettingsManager().getToken();
        final JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("platform", "android");
            object.put("devicetoken", "");
        } catch (JSONException e) {
            return;
        }
        Runnable runnable = new Runnable() {
            public void run() {
                HttpDownloader http = new HttpDownloader();
                // The reply is ignored and no message is shown.
                http.sendRequest(url, token, object.toString());
            }
        };
        new Thread(runnable).start();
    }
}

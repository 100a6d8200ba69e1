/*
 * Hosts every screen of the app in a single activity: one MenuLayout is shown at a time, and menu,
 * back and configuration events are forwarded to it. handleIntent routes incoming launches, links,
 * shares, alarm launches and NFC intents to the app controller, both on creation and when a new
 * intent arrives. Runtime permissions use numeric request codes. An intent waiting on a permission
 * is kept in pendingCallIntent or pendingCameraIntent until onRequestPermissionsResult resumes it.
 * A MapView is created here to receive the activity's lifecycle calls.
 */
package com.rennevan;

import app.account.AppController;
import app.account.BeaconAdvertiser;
import app.dialogs.DialogUtils;
import app.dialogs.HtmlEditorView;
import app.form.FormListener;
import app.picker.ExternalPicker;
import app.rating.AppRater;
import app.resources.ResourceHelper;
import app.util.DeviceUtils;
import auth.AdfsLogin;
import app.script.JsEncoder;
import setup.ActivitySetup;
import ui.widget.MenuLayout;
import ui.widget.UiUtils;
import rennevan.ui.mainview.MainPanel;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;

/**
 * Every screen in the app is a menu layout shown in this activity.
 */
public class BaseActivity extends AppCompatActivity
{
    /**
     * Cleared by the application's branding setup before any activity exists; when false, onCreate
     * never shows the rating prompt.
     */
    public static boolean ratePromptEnabled = true;

    /**
     * The only screen that receives menu, back and option actions; it changes only through
     * setScreen.
     */
    private MenuLayout currentScreen;
    /**
     * The main screen, created once in onCreate; cancel and picker results always go through it,
     * even when another screen is current.
     */
    private MainPanel mainView;

    /**
     * Receives onCreate, onResume, onPause, onLowMemory and onDestroy from this activity, as a
     * MapView needs, and is handed to the main panel.
     */
    private MapView lifecycleHelper;
    /**
     * Held while the CALL_PHONE prompt is open and started under request code 888 once granted.
     */
    private Intent pendingCallIntent;
    /**
     * Shared by both camera paths: a grant for code 101 starts it for a result, and a grant for
     * 777 starts it plainly.
     */
    private Intent pendingCameraIntent;

    /**
     * Used by AlarmReceiver so its alarm broadcasts are addressed explicitly to that receiver
     * class.
     */
    public static Intent createAlarmIntent(Context ctx) {
        return new Intent(ctx, AlarmReceiver.class);
    }

    /**
     * Creates an intent that opens this activity and calls the given function.
     * @param url Function name in the script, or null.
     * @param companyId Company id, or null.
     */
    public static Intent createLaunchIntent(Context ctx, String url, String companyId) {

        Intent intent = new Intent(ctx, BaseActivity.class);

        if (url != null) {
            intent.putExtra("FUNC_CALL", url);
        }

        if (companyId != null) {
            intent.putExtra("COMPANY_ID", companyId);
        }

        return intent;
    }

    /**
     * Handles links, shared text and function calls passed in the intent.
     * @return true if the intent was handled.
     */
    private boolean handleIntent(Intent intent) {

        // Checks run in a fixed order and the first match wins: auth callback, func link,
        // password-reset link, shared text, FUNC_CALL extra, then NFC.
        Uri data = intent.getData();

        if (data != null) {

            // Sign-in redirects come back on this custom scheme and are passed on as the full
            // string.
            if (data.getScheme().equals("adfsauth")) {
                AdfsLogin.handleCallback(data.toString());
                return true;
            }

            // Opened from a URL with a func parameter.
            String urlFunct = data.getQueryParameter("func");
            if (urlFunct != null) {
                String urlCompany = data.getQueryParameter("companyId");
                AppController.getInstance().openCompanyPage(urlFunct, urlCompany);
                return true;
            }else if ("changepwd".equals(data.getQueryParameter("a"))) {
                // The server is the part of the URL before the query.
                int index = data.toString().indexOf("?");
                // For a link of the form server/path?a=changepwd&token=T, the text before the
                // question mark is the server and T is the token; both go to Home.resetPassword.
                if (index == -1) {
                    return false;
                }

                String url = data.toString().substring(0, index);
                String id = data.getQueryParameter("token");
                AppController.getInstance().openPageAt("Home", JsEncoder.callWithArgs("Home.resetPassword", url, id));
                return true;
            }
        }

        String type = intent.getType();

        Bundle bundle = intent.getExtras();
        // Intents with neither matching link data nor extras stop here, so a plain launch returns
        // false and onCreate continues its normal startup.
        if (bundle == null) {
            return false;
        }

        // Text shared from another app.
        if ("text/plain".equals(type)) {

            CharSequence sharedText = bundle.getCharSequence(Intent.EXTRA_TEXT); // none when only a stream is shared
            // Missing text becomes empty so the length test below skips note creation; the share
            // still counts as handled.
            String voiceText = sharedText != null ? sharedText.toString() : "";

            if (voiceText.length() > 0) {
                String noteId = AppController.getInstance().insertNote(voiceText);

                // A null id means no note was stored, so no page is opened.
                if (noteId != null) {
                    String command = JsEncoder.callWithArg("Notes.viewNote", noteId);
                    AppController.getInstance().openScriptPage(command);
                }
            }

            return true;
        }

        if (bundle.containsKey("FUNC_CALL")) {
            String functionCall = bundle.getString("FUNC_CALL");
            bundle.remove("FUNC_CALL");

            String target = null;
            if (bundle.containsKey("COMPANY_ID")) {
                target = bundle.getString("COMPANY_ID");
                bundle.remove("COMPANY_ID");
            }
            AppController.getInstance().openCompanyPage(functionCall, target);
            return true;
        }

        // Anything not matched above is offered to the NFC tag writer last.
        if (AppController.getNfcTagWriter().onNewIntent(intent, this)) {
            return true;
        }

        return false;
    }

    public void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        try {
            // Code 789 marks speech results, which onActivityResult inserts into an HTML editor
            // screen.
            startActivityForResult(intent, 789);
        } catch (Exception e) {
            // Ignored when no recognizer can handle the intent.
        }
    }

    /**
     * Results for the pickers and the speech recognizer arrive here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A cancelled picker or camera result resets the main view and reopens the top page; a
        // cancelled speech request changes nothing.
        if (resultCode != RESULT_OK) {

            if (requestCode == 789) {
                // Speech recognition was cancelled.
            } else {
                mainView.onCancelled();

                AppController.getInstance().reopenTopPage();
            }
            return;
        }

        // Handlers claim results by request code in this order, so the external picker is asked
        // before the main view's picker.
        if (ExternalPicker.handleResult(this, requestCode)) {
            return;
        }

        if (mainView.getPicker().onActivityResult(requestCode, intent)) {
            return;
        }

        if (requestCode == 789) {
            ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // Recognized text is used only while an HTML editor is the current screen, and only
            // its best match is inserted.
            if (currentScreen instanceof HtmlEditorView && matches.size() > 0) {
                ((HtmlEditorView)currentScreen).insertText(matches.get(0));
            }
        }

    }

    @Override
    public void onBackPressed() {

        // With no screen the press counts as handled, so the activity is not finished from here.
        boolean menuOpen = currentScreen != null ? currentScreen.onBackPressed() : true;

        if(!menuOpen) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Only the main view reacts to configuration changes; other screens are left as they are.
        if (mainView == currentScreen) {
            mainView.handleConfigurationChange();

            // Attaching a hardware keyboard expands the toolbar search and hiding it collapses it;
            // an undefined keyboard state leaves the search unchanged.
            if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                mainView.expandToolbarSearch(true);
            } else if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                mainView.expandToolbarSearch(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate, so its setup comes before the framework creates the
        // activity.
        ActivitySetup.prepare(this);
        super.onCreate(savedInstanceState);
        DeviceUtils.refreshTabletState();
        UiUtils.init(this);

        // Created before the main panel that receives it, and given the saved state as a MapView
        // requires.
        lifecycleHelper = new MapView(this);
        lifecycleHelper.onCreate(savedInstanceState);

        AppController controller = AppController.getInstance();
        // Attached before the first screen is built and before the launch intent is routed.
        controller.attachActivity(this);

        mainView = new MainPanel(this, lifecycleHelper);
        setScreen(mainView);

        // A handled launch intent skips the controller resume, the home button setup, the rating
        // prompt and the connectivity receiver.
        if (handleIntent(getIntent())) {
            return;
        }

        controller.onResume();

        // The home-as-up button is shown only for a signed-in user.
        if (controller.isLoggedIn()) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setHomeAsUpIndicator(ResourceHelper.homeIndicatorIcon);
        }

        if (ratePromptEnabled && AppController.getInstance().isLoggedIn()) {
            AppRater.maybeShowRatePrompt(this);
        }

        // Each creation registers a new receiver that rebuilds the options menu on network
        // changes.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DialogUtils.dismissPending();
        // Detaches this activity from the controller after dismissing dialogs it may still show.
        AppController.getInstance().clearActivity();

        if (lifecycleHelper != null) {
            lifecycleHelper.onDestroy();
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long-pressing back clears the controller's history and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppController.getInstance().clearHistory();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (lifecycleHelper != null) {
            lifecycleHelper.onLowMemory();
        }

        // Also clears the shared image loader.
        UiUtils.imageLoader.clear();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        DialogUtils.dismissPending();

        // Later intents go through the same routing as the launch intent; the return value is not
        // used here.
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (currentScreen == null) {
            return false;
        }

        int id = item.getItemId();
        // Menu item ids are interpreted by the current screen.
        return currentScreen.performMenuAction(id);
    }

    @Override
    public void onPause() {

        // Stops the main view's refresh animation before pausing.
        mainView.refreshLayout.clearAnimation();
        super.onPause();

        // Services keep running after pause only while location sharing is on.
        if (!AppController.getSettingsManager().isLocationShared()) {
            AppController.getInstance().stopServices();
        }

        if (lifecycleHelper != null) {
            lifecycleHelper.onPause();
        }

        // Voice activity is stopped on pause only when a voice callback setting is present.
        if (!TextUtils.isEmpty(AppController.getSettingsManager().getSetting("voice.callback"))) {
            AppController.getInstance().voiceController.stopAll();
        }
    }

    /**
     * @param menu Menu passed down to the current screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The current screen fills the menu each time it is prepared; returning false when there
        // is no screen keeps the menu from showing.
        super.onCreateOptionsMenu(menu);
        if(currentScreen != null) {
            currentScreen.inflateMenu(menu);
        }

        return currentScreen != null;
    }

    /**
     * Called when the user responds to the permission popup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result is checked; a denial there, or an empty result from an interrupted
        // request, ends handling.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Whenever notification permission is among the granted ones, the push token is fetched,
        // whatever the request code.
        for (String p : permissions) {
            if (p.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                FcmListenerService.fetchFcmToken();
            }
        }

        // Codes match those used by the request methods in this class; 666 from
        // requestLocationPermissions has no case and ends in default.
        switch (requestCode) {
            case 101:
                startActivityForResult(pendingCameraIntent, 101);
                break;

            case 102:
                ExternalPicker.onPermissionGranted(this);
                break;

            case 333:
                BeaconAdvertiser.updateAdvertising("authorized");
                break;

            case 444:
                BeaconAdvertiser.scanBeacons(null);
                break;

            case 555:
                // Calling the request again now finds the permission granted and starts voice.
                requestAudioPermission();
                break;

            case 777:
                startActivity(pendingCameraIntent);
                // Cleared after use so a later grant cannot start the same intent again.
                pendingCameraIntent = null;
                break;

            case 888:
                startCallAction(pendingCallIntent);
                pendingCallIntent = null;
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppController.getInstance().startServices();

        if (lifecycleHelper != null) {
            lifecycleHelper.onResume();
        }
    }

    /**
     * Requests the location and notification permissions that are still missing.
     */
    public void requestLocationPermissions() {

        // Each permission is checked, and only those not yet granted are requested together under
        // code 666.
        String[] requiredPermissions =
            new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS,
            };

        ArrayList<String> needed = new ArrayList<>();

        for (int i = 0; i < 2; i++) {

            int res = ContextCompat.checkSelfPermission(this, requiredPermissions[i]);
            if (res != PackageManager.PERMISSION_GRANTED) {
                needed.add(requiredPermissions[i]);
            }
        }

        // Request missing permissions
        String[] toAsk = needed.toArray(new String[needed.size()]);

        // No dialog appears when both are already granted.
        if (toAsk.length > 0) {
            ActivityCompat.requestPermissions(this, toAsk, 666);
        }
    }

    public void requestAudioPermission() {
        String requestedPermission = Manifest.permission.RECORD_AUDIO;

        // When the permission is missing, starting voice waits for onRequestPermissionsResult
        // under code 555.
        if (ContextCompat.checkSelfPermission(this, requestedPermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { requestedPermission }, 555);
            return;
        }

        // Permission is granted.
        AppController.getInstance().voiceController.speakOrListen();
    }

    public FormListener getController() {
        return mainView;
    }

    public int getScrollPosition() {
        return mainView.getScrollOffset();
    }

    public void setScreen(MenuLayout screen) {
        // Setting the screen already shown does nothing, so the content view and menu are rebuilt
        // only on a real change.
        if (currentScreen != screen) {

            super.setContentView(screen);
            currentScreen = screen;
            invalidateOptionsMenu();
        }
    }

    /**
     * Starts a call intent, asking for the CALL_PHONE permission first if needed.
     */
    public void startCallAction(Intent intent) {

        if (intent == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Only the latest waiting call is kept; a second request before the answer replaces
            // it.
            pendingCallIntent = intent;

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 888);
            return;
        }

        startActivity(intent);
    }

    /**
     * Starts the camera intent for a result, asking for the CAMERA permission first if needed.
     */
    public void startCameraForResult(Intent intent) {

        if (intent == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Once permission is granted, code 101 starts this waiting intent for a result.
            pendingCameraIntent = intent;

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
            return;
        }

        startActivityForResult(intent, 101);
    }

    /**
     * Starts the camera intent without expecting a result, asking for the CAMERA permission first if needed.
     */
    public void startCamera(Intent intent) {

        if (intent == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Shares pendingCameraIntent with startCameraForResult; code 777 makes the grant start
            // it without a result.
            pendingCameraIntent = intent;

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 777);
            return;
        }

        startActivity(intent);
    }

    /**
     * Network changes rebuild the menu, which refreshes the toolbar's online state.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilding the menu makes onPrepareOptionsMenu run again for the current screen.
            invalidateOptionsMenu();
        }
    }
}

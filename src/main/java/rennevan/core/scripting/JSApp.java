/*
 * Exposes device and account actions to page JavaScript: each @JavascriptInterface method turns a
 * script call into an Android intent, a dialog, a download or a call on the AppController
 * singleton. Shorter overloads fill the missing arguments with null or defaults and pass them on
 * to the fullest form. Intents, messages and download callbacks go out through the ActivityBridge
 * given to the constructor. Dialogs and account actions instead fetch the current activity from
 * AppController, which may have none. confirm and prompt block the script's thread until the UI
 * thread answers, and tts shares one static speech engine across all instances.
 */
package rennevan.core.scripting;

import app.account.ActivityBridge;
import app.account.AppController;
import app.account.BeaconAdvertiser;
import app.account.ServerUrls;
import app.storage.FileCache;
import app.storage.FileUtils;
import app.format.TextFormatter;
import app.util.DeviceUtils;
import app.util.EmailValidator;
import app.util.FilePrintAdapter;
import app.library.LibraryEntry;
import app.resources.ResourceHelper;
import app.form.FormField;
import app.form.HistoryEntry;
import app.form.MessageType;
import app.form.OptionItem;
import app.sync.SyncFinishedListener;
import app.speech.AudioPlayer;
import picker.VideoPicker;
import annotate.AnnotateView;
import ui.widget.MapIntents;
import ui.widget.UiUtils;
import auth.AccountStore;
import rennevan.download.HttpDownloader;
import notifications.NotificationHandler;
import rennevan.ui.face.FaceCaptureActivity;
import rennevan.ui.mainview.MainPanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.webkit.JavascriptInterface;

import com.rennevan.AlarmReceiver;
import com.rennevan.BaseActivity;
import com.rennevan.BaseApplication;
import com.rennevan.OcrActivity;
import com.rennevan.R;
import com.rennevan.ScanActivity;

import java.io.File;
import java.util.ArrayList;

class JSApp {
    /**
     * Shows messages, launches intents, receives picked options and serves as the listener for
     * every HttpDownloader created here. Several methods cast its getContext() to Activity or
     * BaseActivity, so it has to be backed by an activity.
     */
    private ActivityBridge mRendering;

    public JSApp(ActivityBridge rendering) {
        mRendering = rendering;
    }

    @JavascriptInterface
    public void alert(String message)
    {
        mRendering.showMessage(message, MessageType.INFO);
    }

    @JavascriptInterface
    public void broadcast(String message)
    {
        BeaconAdvertiser.updateAdvertising(message);
    }

    @JavascriptInterface
    public void call(String number)
    {
        // On a device without telephony the number is shown in an info message with a note, and
        // nothing is dialled.
        if(!UiUtils.hasTelephony()) {
            alert(number+"\nThis device has no phone feature.");
            return;
        }

        // A null or empty number opens the dialer with nothing filled in. Otherwise the number is
        // URI-encoded into a tel: URI for ACTION_CALL, so characters such as a space or # survive
        // parsing; for example "555 12#" becomes tel:555%2012%23.
        Intent callIntent = number==null || number.length()<=0?
                new Intent(Intent.ACTION_DIAL):
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Uri.encode(number)));
        // The call intent is handed to the current activity's startCallAction instead of the
        // bridge's launchIntent.
        BaseActivity activity = (BaseActivity) AppController.getInstance().getActivity();
        activity.startCallAction(callIntent);
    }

    @JavascriptInterface
    public void camera() {
        final Intent x=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mRendering.launchIntent(x);
    }

    @JavascriptInterface
    public void changePassword(String currentPassword, String newPassword) {
        AppController.getInstance().changePassword(currentPassword, newPassword);
    }

    @JavascriptInterface
    public boolean confirm(String message)
    {
        // A one-argument confirm is the two-argument form with a null alternative.
        return confirm(message, null);
    }

    @JavascriptInterface
    public boolean confirm(String message, String alternative)
    {
        // With no current activity there is nothing to show the dialog on, so the answer is false.
        Activity activity = (Activity) AppController.getInstance().getActivity();
        if(activity == null)
            return false;

        // blocks the calling thread until the dialog on the UI thread is answered
        ConfirmDialog dialog = new ConfirmDialog(activity, message, alternative);
        // The dialog is posted while this thread holds its monitor, and wait() releases that
        // monitor. Any notify made under the same lock can therefore only run once the wait has
        // begun, so the wake-up can't be missed. The caller must not be on the UI thread, because
        // the posted dialog could never run while that thread waits.
        synchronized (dialog) {
            activity.runOnUiThread(dialog);
            try {
                // An interrupt or other exception ends the wait silently, and confirmed is
                // returned as it stands at that moment.
                dialog.wait();
            }catch (Exception e){}
        }
        return dialog.confirmed;
    }

    @JavascriptInterface
    public String createPdf(String html)
    {
        return createPdf(html, null);
    }

    @JavascriptInterface
    public String createPdf(String html, String directory)
    {
        // Null or empty HTML returns null without any network request.
        if(html == null || html.length() == 0)
            return null;

        // The HTML goes to the export URL, and the result is stored in the directory from the
        // settings manager. The returned string is the export URL rather than the saved file's
        // path, and it is null when the download produced no file.
        String exportUrl = ServerUrls.getExportUrl();
        String outputDirectory = AppController.getSettingsManager().getDirectory();

        HttpDownloader downloader = new HttpDownloader();
        // Attaching the bridge as listener lets it receive this downloader's callbacks.
        downloader.listener = mRendering;
        File file = downloader.download(exportUrl, outputDirectory, html, null);
        return file == null? null : exportUrl;
    }

    @JavascriptInterface
    public void createUser(String email, String password, String name)
    {
        // The three-argument form registers the user with null for hiddenApps.
        createUser(email, password, name, null);
    }

    @JavascriptInterface
    public void createUser(String email, String password, String name, String hiddenApps) {
        AppController.getInstance().registerUser(email, password, name, hiddenApps);
    }

    @JavascriptInterface
    public String duplicatePicture(String filePath, String photoName)
    {
        return duplicatePicture(filePath, photoName, null, null);
    }

    @JavascriptInterface
    public String duplicatePicture(String filePath, String photoName, String linkedTable, String linkedRecId) {
        // Both duplicatePicture overloads end in duplicatePicture2, which does the download and
        // the insert.
        return duplicatePicture2(filePath, photoName, linkedTable, linkedRecId);
    }

    /**
     * Package-level static wrapper around setMaxVolume, called from the speech engine's init
     * callback in tts.
     */
    static void raiseVolume()
    {
        setMaxVolume();
    }

    @JavascriptInterface
    public void flashlight()
    {
        // The no-argument form toggles the torch, and the boolean form sets it to a given state.
        DeviceUtils.toggleTorch();
    }

    @JavascriptInterface
    public void flashlight(boolean on)
    {
        DeviceUtils.setTorch(on);
    }

    @JavascriptInterface
    public void mailto(String emails)
    {
        mailto(emails, null, null, null);
    }

    @JavascriptInterface
    public void mailto(String emails, String attachments)
    {
        mailto(emails, attachments, null, null);
    }

    @JavascriptInterface
    public void mailto(String emails, String attachments, String subject)
    {
        mailto(emails, attachments, subject, null);
    }

    @JavascriptInterface
    public void mailto(String emails, String attachments, String subject, String messageText)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        String[] to = emails.split(";");
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

        Activity activity = (Activity) mRendering.getContext();
        if(attachments != null){
            String[] files    = attachments.split(";");
            ArrayList<Uri> uris = new ArrayList<>();

            // Each attachment name is looked up in the file cache. Names that are not cached or
            // have no share URI are skipped silently. While the subject is null or empty, it takes
            // the file name of the next attachment that resolved. For example, with "a.pdf;b.jpg"
            // and no subject, the subject becomes "a.pdf" if that file is found.
            for (String file : files){
                File foundFile = FileCache.findCachedFile(file);
                if(foundFile == null) continue;
                Uri uri = FileUtils.getShareUri(activity, foundFile);
                if(uri==null) continue;

                uris.add(uri);
                if(subject==null || subject.length()==0) subject = foundFile.getName();
            }

            // The stream list is added whenever attachments is non-null, even if no file resolved
            // and the list is empty.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // Subject and body are added only when present, so a subject taken from an attachment is
        // included too.
        if(subject != null)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if(messageText != null)
            emailIntent.putExtra(Intent.EXTRA_TEXT, messageText);

        mRendering.launchIntent(emailIntent);
    }

    @JavascriptInterface
    public void map(String address)
    {
        map(address, null);
    }

    @JavascriptInterface
    public void map(String address, String geocode)
    {
        // MapIntents builds the intent from the address and the optional geocode; the one-argument
        // map passes a null geocode.
        Intent intent = MapIntents.buildMapIntent(address, geocode);
        mRendering.launchIntent(intent);
    }

    @JavascriptInterface
    public void signOut()
    {
        AppController appController = AppController.getInstance();
        // Sign-out is refused while AppController reports pending changes; with 3 pending, the
        // alert reads "Cannot sign out. You still have 3 unsynced changes!".
        int revision = appController.getPendingCount();
        if(revision > 0){
            alert("Cannot sign out.\nYou still have "+revision+" unsynced changes!");
            return;
        }
        appController.logout();
    }

    @JavascriptInterface
    public void signOut(String value)
    {
        // This overload doesn't log out; it passes its value to switchAccount.
        AppController.getInstance().switchAccount(value);
    }

    @JavascriptInterface
    public String prompt(String message)
    {
        // The short prompt forms use an empty default value and "text" in the required position.
        return prompt(message, "", "text");
    }

    @JavascriptInterface
    public String prompt(String message, String defaultValue)
    {
        return prompt(message, defaultValue, "text");
    }

    @JavascriptInterface
    public String prompt(String message, String defaultValue, String required)
    {
        // With no current activity there is nothing to show the input on, so null is returned.
        BaseActivity activity = (BaseActivity) AppController.getInstance().getActivity();
        if(activity == null)
            return null;

        FormField field = FormField.createTextField(null, message, defaultValue, null, required);
        ScriptTask task = new ScriptTask(activity, field);

        // blocks the calling thread until the input on the UI thread is done
        synchronized (task) {
            activity.runOnUiThread(task);
            try {
                task.wait();
            }catch (Exception e){}
        }

        return task.result;
    }

    @JavascriptInterface
    public void prompt(String message, String defaultValue, String required, String input) {
        // Unlike the three-argument prompt, this form neither blocks nor returns a value. It
        // builds a field whose first argument is "" and gives it to the activity's controller on
        // the UI thread. The controller is cast to MainPanel, so the cast throws if the current
        // controller is of another type.
        FormField field = FormField.createTextField("", message, defaultValue, required, input);
        BaseActivity activity = (BaseActivity) AppController.getInstance().getActivity();
        if (activity == null)
            return;

        MainPanel panel = (MainPanel) activity.getController();
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                panel.onItemSelected(field);
            }
        });
    }

    @JavascriptInterface
    public void share(String text) {
        share(text, null);
    }

    @JavascriptInterface
    public void share(String text, String filePath) {
        // The text is passed through truncateTextTo with a limit of -1, the same call that
        // JSFormat.text makes.
        text = TextFormatter.truncateTextTo(text, -1, false);
        Intent share = new Intent(Intent.ACTION_SEND);

        // A file is attached only when it is cached and yields both a share URI and a MIME type.
        // In that case the text becomes the subject, and the receiving app is granted read access
        // to the URI.
        if(filePath != null){
            File outboundFile = FileCache.findCachedFile(filePath);
            if(outboundFile != null){
                Uri uri = FileUtils.getShareUri((Activity) mRendering.getContext(), outboundFile);
                String mime = FileUtils.getMimeType(outboundFile);
                if(uri != null & mime != null){
                    share.setType(mime);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.putExtra(Intent.EXTRA_SUBJECT, text);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
        if (share.getType() == null) { // no file, or one that can't be shared: the text is shared
            share.putExtra(Intent.EXTRA_TEXT, text);
            share.setType("text/plain");
        }

        // The chooser, titled "Share with", lets the user pick the target app each time.
        mRendering.launchIntent(Intent.createChooser(share, "Share with"));
    }

    @JavascriptInterface
    public void sms(){

        // The default SMS app's package is read from the secure settings, and its launch intent is
        // started. If that package has no launch intent, nothing happens.
        Context context = BaseApplication.getInstance();
        String defaultSmsPackage = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");

        PackageManager pm = context.getPackageManager();
        Intent sendIntent = pm.getLaunchIntentForPackage(defaultSmsPackage);
        if(sendIntent != null){
            mRendering.launchIntent(sendIntent);
        }
    }

    @JavascriptInterface
    public void sms(String number)
    {
        if(!UiUtils.hasTelephony()) {
            alert(number + "\nThis device has no phone feature.");
            return;
        }

        // The number goes into the sms: URI as given, without encoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+number));
        mRendering.launchIntent(intent);
    }

    @JavascriptInterface
    public void sms(String number, String message)
    {
        sms(number); // message is not used
    }

    @JavascriptInterface
    public void speak(String text) {
        speak(text, null);
    }

    @JavascriptInterface
    public void speak(String text, String language)
    {
        // Speech goes through the voice controller with no follow-up callback.
        AppController.getInstance().voiceController.speakThen(text, null);
    }

    @JavascriptInterface
    public void sync()
    {
        // runWhenReady receives no listener here, so nothing follows the sync. The page overload
        // opens its script page once the sync reports that it has finished.
        AppController.getInstance().runWhenReady(true, null);
    }

    @JavascriptInterface
    public void sync(final String page)
    {
        AppController.getInstance().runWhenReady(true, new SyncFinishedListener(){
            @Override
            public void onSyncFinished() {
                AppController.getInstance().openScriptPage(page);
            }
        });
    }

    /**
     * One engine is shared by all JSApp instances. It is created lazily on the first tts call and
     * never cleared here, so every later call reuses it.
     */
    private static TextToSpeech sTts;
    @JavascriptInterface
    public void tts(String text)
    {
        // When the engine exists, the music stream is raised to maximum and QUEUE_FLUSH drops any
        // speech still playing before this text starts.
        if(sTts != null){
            setMaxVolume();
            sTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            return;
        }

        // first call: speak once the engine is initialized
        JSApp jsApp = this;
        // The engine is built on the application context so that it doesn't hold an activity. On
        // successful init the method calls itself again, and this time it takes the first branch
        // because sTts is now set. If init fails, the text is dropped, but sTts keeps the engine,
        // so later calls still take the first branch. A call made before init finishes also takes
        // the first branch.
        sTts = new TextToSpeech(BaseApplication.getInstance().getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.SUCCESS) return;
                raiseVolume();
                jsApp.tts(text);
            }
        });
    }

    private static void setMaxVolume()
    {
        AudioManager audioManager = (AudioManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to its own maximum index; flags 0 means no volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    @JavascriptInterface
    public void takePicture(String id, String name)
    {
        takePicture(id, name, null, null);
    }

    @JavascriptInterface
    public void takePicture(String id, String name, String tag)
    {
        takePicture(id, name, tag, null);
    }

    @JavascriptInterface
    public void takePicture(String id, String name, String tag, String extra)
    {
        // The tag is stored as the option's hint and the extra as its extra, and the bridge's
        // onOptionPicked decides what capture follows.
        OptionItem item = new OptionItem(id, name);
        item.hint = tag;
        item.extra = extra;
        mRendering.onOptionPicked(item);
    }

    @JavascriptInterface
    public void takeSelfie(int overlay, String scriptOnCapture) {
        FaceCaptureActivity.launch(overlay, scriptOnCapture, null);
    }

    @JavascriptInterface
    public void shareVideo(String title, int secondsPerShot) {
        VideoPicker.start((BaseActivity)mRendering.getContext(), title, secondsPerShot);
    }

    @JavascriptInterface
    public void showProgress(String message) {
        // This is the only method that checks the bridge for null before using it.
        ActivityBridge rendering = this.mRendering;
        if(rendering != null) {
            rendering.showMessage(message, MessageType.PROGRESS);
        }
    }

    @JavascriptInterface
    public String downloadFile(String fileName, String content)
    {
        // A null or empty name returns null without any lookup.
        if(fileName == null || fileName.isEmpty())
            return null;

        // Names not starting with "http" are treated as ids: an "id:" prefix is removed, and
        // buildAuthUrl turns the rest into an authenticated URL. For example, "id:42" becomes
        // buildAuthUrl("42"). That URL serves as the cache key and is what this method returns.
        if(!fileName.startsWith("http")){
            if(fileName.startsWith("id:")) fileName = fileName.substring(3);
            fileName = AppController.getSettingsManager().buildAuthUrl(fileName);
        }

        // A cached file returns the URL at once without going online. Otherwise the file is
        // downloaded into the settings directory, with content as the request body, and null is
        // returned if no file came back.
        File cachedFile = FileCache.findCachedFile(fileName);
        if(cachedFile == null){
            String directory = AppController.getSettingsManager().getDirectory();
            HttpDownloader downloader = new HttpDownloader();
            downloader.listener = mRendering;
            File file = downloader.download(fileName, directory, content, null);
            return file == null? null : fileName;
        }
        return fileName;
    }

    @JavascriptInterface
    public void downloadFiles(String fileNames)
    {
        // Without a network connection, an error message is shown and no downloads start.
        if(!HttpDownloader.isNetworkAvailable()) {
            mRendering.showMessage(ResourceHelper.getStringSafe(R.string.stat_online), MessageType.ERROR);
            return;
        }

        HttpDownloader downloader = new HttpDownloader();
        downloader.listener = mRendering;
        // Names are split on a literal "|", which has to be escaped because split takes a regex.
        // Unlike downloadFile, every name goes through buildAuthUrl with no "http" or "id:" check.
        String [] fileArray = fileNames.split("\\|");
        int count = 0;

        for(String file : fileArray) {
            int number = count + 1;
            // Progress numbering is 1-based against the total count; the second of "a|b|c" reads
            // "Downloading File (2/3)". Cached files are skipped but still counted.
            String progress = "Downloading File (" + number + "/" + fileArray.length + ")";

            file = AppController.getSettingsManager().buildAuthUrl(file);
            File cachedFile = FileCache.findCachedFile(file);
            if (cachedFile == null) {
                downloader.download(file, null, null, progress);
            }
            count++;
        }

        // The completion message is shown once the loop ends, whatever each download returned.
        mRendering.showMessage("Download Complete", MessageType.INFO);
    }

    @JavascriptInterface
    public String duplicatePicture2(String filePath, String photoName, String linkedTable, String linkedRecId) {
        // An empty path returns "" rather than null.
        if (filePath == null || filePath.isEmpty())
            return "";
        // The file is fetched into the cache first. The URL that downloadFile returns is not used,
        // and insertFile receives filePath as given.
        downloadFile(filePath, null);

        return AppController.getInstance().insertFile(filePath, photoName, linkedTable, linkedRecId);
    }


    @JavascriptInterface
    public void editPicture(String fileName) {
        Activity activity = (Activity) AppController.getInstance().getActivity();
        if(activity == null)
            return;

        // The AnnotateView is created on the UI thread because it is a view and needs the
        // activity.
        activity.runOnUiThread(() -> {
            AnnotateView canvas = new AnnotateView(activity);
            canvas.startAnnotation(fileName);
        });
    }

    @JavascriptInterface
    public void forgotPassword(String value) {
        AppController.getInstance().forgotPassword(value);
    }

    @JavascriptInterface
    public String getList() {
        // The library list from AppController is serialized to a JSON string, which is what
        // JavaScript can receive.
        return LibraryEntry.toJson(AppController.getInstance().listLibraries());
    }

    @JavascriptInterface
    public boolean isPlaying() {
        return AudioPlayer.isPlaying();
    }

    @JavascriptInterface
    public void listen(String script, String message) {
        // The script and message are stored on the voice controller, and the activity's audio
        // permission request is triggered. Nothing here starts listening directly.
        BaseActivity activity = (BaseActivity)AppController.getInstance().getActivity();
        AppController.getInstance().voiceController.resultTemplate = script;
        AppController.getInstance().voiceController.inputText = message;
        activity.requestAudioPermission();
    }

    @JavascriptInterface
    public void log(String message)
    {
    }

    @JavascriptInterface
    public void notify(String id, String title, String text, String functionCall, String filename) {
        // The arguments are shifted into HistoryEntry fields: id into title, title into subtitle,
        // text into url and functionCall into note. NotificationHandler then processes that entry.
        HistoryEntry entry = new HistoryEntry();
        entry.title = id;
        entry.subtitle = title;
        entry.url = text;
        entry.note = functionCall;

        NotificationHandler notifier = new NotificationHandler(BaseApplication.getInstance().getApplicationContext());
        notifier.process(entry);
    }

    @JavascriptInterface
    public void ocrCode(String instructions) {
        OcrActivity.launch(instructions, null);
    }

    @JavascriptInterface
    public void open(String functionCall)
    {
        AppController.getInstance().openScriptPage(functionCall);
    }

    @JavascriptInterface
    public void openApp(String name)
    {
        AppController.getInstance().openPageAt(name, null);
    }

    @JavascriptInterface
    public void openFile(String fileName)
    {
        // The method returns silently if the file isn't cached, has no known MIME type or has no
        // share URI. Otherwise it opens the file with ACTION_VIEW and grants read access.
        File foundFile = FileCache.findCachedFile(fileName);
        if(foundFile == null) return;
        String mime = FileUtils.getMimeType(foundFile);
        if(mime == null) return;
        Uri uri = FileUtils.getShareUri((Activity) mRendering.getContext(), foundFile);
        if(uri == null) return;

        Intent openApp = new Intent(Intent.ACTION_VIEW);
        openApp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openApp.setDataAndType(uri,mime);
        mRendering.launchIntent(openApp);
    }

    @JavascriptInterface
    public void photos()
    {
        // Opens a picker over the shared external image store.
        final Intent x=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mRendering.launchIntent(x);
    }

    @JavascriptInterface
    public void play(String file) {
        AudioPlayer.play(file);
    }

    @JavascriptInterface
    public void printFile(String fileName) {
        // An uncached file is ignored. Any exception from building the adapter or starting the job
        // is caught, so a failed print leaves the script unaffected. The job is always named
        // "Document".
        File foundFile = FileCache.findCachedFile(fileName);
        if(foundFile == null) return;
        Activity activity = (Activity) mRendering.getContext();
        try {
            PrintDocumentAdapter pda = new FilePrintAdapter(activity, foundFile.getAbsolutePath());
            PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
            printManager.print("Document", pda, new PrintAttributes.Builder().build());
        }catch(Exception ex){
            ex.getMessage();
        }
    }

    @JavascriptInterface
    public void readNfc(String message) {
    }

    @JavascriptInterface
    public String resendPicture(String nameOfScreenElement) {
        return "1";
    }

    @JavascriptInterface
    public void reset() {
    }

    @JavascriptInterface
    public void scanBeacons(String message) {
        BeaconAdvertiser.scanBeacons(message);
    }

    @JavascriptInterface
    public void scanCode(String filter) {
        ScanActivity.launch(filter, null);
    }

    @JavascriptInterface
    public void setHelp(String url)
    {
        // The URL is stored as the current page's extraText.
        AppController.getInstance().getCurrentPage().extraText = url;
    }

    @JavascriptInterface
    public void setTimeout(String func, int seconds) {
        // AlarmReceiver schedules the function string to be run after the given number of seconds.
        AlarmReceiver.scheduleAlarm(func, seconds);
    }

    @JavascriptInterface
    public void signIn(String email, String password, String params) {
        // The email is trimmed and lower-cased before validation, so a null email throws here. A
        // null password or null params passes the checks, and only an empty string is rejected,
        // each with its own hint message.
        email = email.trim().toLowerCase();
        if(!EmailValidator.isValid(email)){
            mRendering.showMessage(ResourceHelper.getStringSafe(R.string.email_hint), MessageType.ERROR);
            return;
        }
        if(password != null && password.length() == 0){
            mRendering.showMessage(ResourceHelper.getStringSafe(R.string.password_hint), MessageType.ERROR);
            return;
        }
        if(params != null && params.length() == 0)
        {
            mRendering.showMessage(ResourceHelper.getStringSafe(R.string.accesscode_hint), MessageType.ERROR);
            return;
        }
        AppController.getInstance().signIn(email, password, params, null);
    }

    @JavascriptInterface
    public void signInExternal(String url, String databaseId, String name) {
        AppController.getInstance().addServer(url, databaseId, name);
    }

    @JavascriptInterface
    public void signUp(String email, String password, String params) {
        AppController.getInstance().createAccount(email, password, params);
    }

    @JavascriptInterface
    public void skype(String value)
    {
        Intent skypeIntent = new Intent(Intent.ACTION_VIEW);
        // The value is placed unencoded into the URI, followed by a "?call" query.
        skypeIntent.setData(Uri.parse("skype:"+value+"?call"));
        mRendering.launchIntent(skypeIntent);
    }

    @JavascriptInterface
    public void sound(String sound) {
        DeviceUtils.playSound(sound);
    }

    @JavascriptInterface
    public void speakNotif(String text, String language) {
        AppController.getInstance().voiceController.stopAndSpeak(language, text);
    }

    @JavascriptInterface
    public void switchAccount(String value) {
        // The value is resolved to a username through AccountStore, and that account is then
        // activated.
        String username = AccountStore.getAccountUser(value);
        AppController controller = AppController.getInstance();
        controller.activateAccount(username);
    }

    @JavascriptInterface
    public void video(String address)
    {
        // The address is appended to an app-specific video URI scheme.
        Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+address));
        mRendering.launchIntent(videoIntent);
    }


    @JavascriptInterface
    public void web(String address)
    {
        // ensureHttpScheme runs before parsing, so a bare host still opens in a browser.
        address = TextFormatter.ensureHttpScheme(address);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        mRendering.launchIntent(intent);
    }

    @JavascriptInterface
    public void whatsapp(String phone)
    {
        Uri uri = Uri.parse("smsto:" + phone);
        Intent whatIntent = new Intent(Intent.ACTION_SENDTO, uri);
        // setPackage limits delivery of the smsto: intent to that one package.
        whatIntent.setPackage("com.whatsapp");
        mRendering.launchIntent(whatIntent);
    }

    @JavascriptInterface
    public void writeNfc(String message) {
        // The message is handed to the shared NFC tag writer as a write request.
        AppController.getNfcTagWriter().requestWrite(message);
    }
}

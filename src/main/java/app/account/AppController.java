/*
 * Turns taps, menu actions and script calls into PageState requests, drives page loading and
 * script execution, and keeps the back-navigation stack. A request goes through handleCommand,
 * which fills this.id and this.value into the script text. It then goes through openPage, which
 * hands it straight to the script host when it targets the current app and otherwise loads that
 * app in the background through AppLoader. The loader and script host report back to this
 * controller through onLoaded and onRequest; onRequest pushes the page and passes the form to
 * ActivityBridge. Sign-in, settings and local data are delegated to SignInManager, SettingsStore
 * and LocalDataStore.
 */
package app.account;

import android.content.Context;
import android.content.Intent;

import com.rennevan.BaseActivity;
import com.rennevan.BaseApplication;
import com.rennevan.FcmListenerService;
import com.rennevan.ForegroundService;

import app.script.JsEncoder;
import app.data.LocalDataStore;
import app.format.CurrencyFormatter;
import app.util.DateUtils;
import app.form.ChartSettings;
import app.form.FileData;
import app.form.FormConfig;
import app.form.FormData;
import app.form.FormField;
import app.form.FormListener;
import app.form.MenuAction;
import app.form.OptionItem;
import app.form.PageModel;
import app.library.AppConfig;
import app.library.AppLoader;
import app.library.LoadListener;
import app.speech.VoiceController;
import app.storage.FileCache;
import app.sync.SyncFinishedListener;
import app.sync.SyncManager;
import app.util.BackgroundExecutor;
import app.format.DateFormatter;
import app.util.NumberUtils;
import auth.AccountStore;
import auth.AdfsLogin;
import auth.AzureLogin;
import rennevan.core.scripting.ScriptCallback;
import rennevan.core.scripting.ScriptHost;

import java.util.ArrayList;

public class AppController implements ScriptCallback, LoadListener {
    /**
     * Bridge to the attached activity; getState also hands it out as the form listener.
     */
    private ActivityBridge state;
    private NavigationStack stack;
    /**
     * App whose script was loaded last. onLoaded sets it and resetState clears it, and openPage
     * and getPageName use it to tell same-app requests apart.
     */
    private AppConfig currentPage;
    private AppLoader pageLoader;
    private ScriptHost scriptEngine;

    public static String contactsName = "Contacts";
    /**
     * True between startServices and stopServices; isSameAsCurrent answers false outside that
     * window.
     */
    private boolean running = false;

    public VoiceController voiceController;

    private LocalDataStore dataStore;
    private SettingsStore settings;

    private SignInManager signInManager;
    private LocationReporter locationReporter;
    private NfcTagWriter nfcTagWriter;

    public FormListener getState() {
        return state ;
    }


    public AppController(Context context) {
        // Construction order matters: the loader needs the bridge, the data store needs both, and
        // settings and sign-in need the data store.
        state = new ActivityBridge() ;
        stack = new NavigationStack() ;
        pageLoader = new AppLoader(state) ;
        dataStore = new LocalDataStore(state, pageLoader) ;
        settings = new SettingsStore(dataStore) ;
        signInManager = new SignInManager(dataStore, state) ;

        locationReporter = new LocationReporter(context);
        nfcTagWriter = new NfcTagWriter(context);

        voiceController = new VoiceController();

        // The loader was built before the data store existed, so the store is attached here, and
        // this controller becomes the loader's listener.
        pageLoader.setDbHelper(dataStore);
        pageLoader.setListener(this);

        scriptEngine = new ScriptHost(context, dataStore, state);
        // Registers this controller with the script host so it gets the host's callbacks.
        scriptEngine.setCallback(this);
    }

    private void openPage(PageState newState) {
        // Same app as the current one: hand the request to the script host directly
        if (currentPage != null && newState.pageName.equalsIgnoreCase(currentPage.appId)) {
            scriptEngine.applyRequest(newState);
            return;
        }
        // Any other app is loaded on a background thread by AppLoader.openLibrary, which gets the
        // pending state.
        BackgroundExecutor.execute(() -> loadApp(newState));
    }

    private void handleCommand(FormField command) {
        // Fields without an onClick script are ignored.
        if (command.onClick != null && !command.onClick.isEmpty()) {
            String scriptText = command.onClick;
            if (command.key != null) {
                // Every textual occurrence of this.id and this.value is replaced by the escaped
                // key or value, so select(this.id) receives the field's key as a literal. A null
                // key or value leaves its placeholder untouched.
                scriptText = scriptText.replace("this.id", JsEncoder.escape(command.key));
            }
            if (command.value != null) {
                scriptText = scriptText.replace("this.value", JsEncoder.escape(command.value));
            }

            // The constructor derives the page name from the script text, and the field's label
            // becomes the argument.
            PageState state = new PageState(this, scriptText, command.label);
            openPage(state);
        }
    }

    private void loadApp(PageState pageInfo) {
        pageLoader.openLibrary(pageInfo);
    }

    static ScriptHost getScripting(AppController c) {
        return c.scriptEngine;
    }

    public static AppController getInstance() {
        return BaseApplication.getInstance().controller;
    }

   public static NfcTagWriter getNfcTagWriter() {
        return getInstance().nfcTagWriter ;
    }

    public static SettingsStore getSettingsManager() {
        return getInstance().settings;
    }

    public void showHome() {
        PageState target ;
        // Signed-out users go to the Home sign-in script; signed-in users get main() of the
        // loader's default start app.
        if (!this.isLoggedIn())
            target = new PageState("Home","Home.signIn()");
        else {
            String startPage = pageLoader.getDefaultStartApp();
            target = new PageState(startPage, "main()");
        }
        // Clearing first makes the target the bottom entry once onRequest pushes it.
        stack.clear();

        openPage(target );
    }

    /** Opens the given function call, or the next entry of the current page's history when it is null. */
    public void openNext(String functionCall) {
        // With no explicit call, the next entry of the top page's history is used. When the stack
        // is empty or there is no next entry, nothing opens.
        if (functionCall == null) {
            PageState current = stack.peek();
            if (current != null)
                functionCall = current.next();
        }
        if (functionCall != null)
            openPageWithScript(functionCall);
    }

    /** Opens the given function call, or the previous entry of the current page's history when it is null. */
    public void openPrevious(String functionCall) {
        if (functionCall == null) {
            PageState current = stack.peek();
            if (current != null)
                functionCall = current.previous();
        }
        if (functionCall != null)
            openPageWithScript(functionCall);
    }

    public String insertNote(String description) {
        if (description != null && description.length() != 0)
            return dataStore.insertNote(description, null, null);
        else
            return null;
    }

    public void callScriptFunction(String funcName, boolean reload) {
        // Does nothing when signed out. Otherwise the function runs from the sync-finished handler
        // given to LocalDataStore.setSync, with reload passed through.
        if (!isLoggedIn())
            return ;
        runWhenReady(reload, new SyncFinishedListener() {
            @Override
            public  void onSyncFinished() {
                AppController.getScripting(AppController.this).runScript(funcName);
            } }) ;
    }

    public boolean isSameAsCurrent(String functionCall) {
        // Compares only against the top of the stack, and only while services run. The candidate's
        // page name comes from getPageName, so a call without an app prefix counts as the current
        // app.
        if (running) {
            PageState currentPage = getCurrentPageState();
            if (currentPage != null) {
                PageState candidate = new PageState(this, functionCall, "");
                if (currentPage.isSameAs(candidate))
                    return true;
            }
        }
        return false;
    }


    public boolean isLoggedIn() {
        // Needs both a stored user id and a settings token.
        return AccountStore.getUserId() != null && settings.getToken() != null;
    }

    /** Runs the script of a menu action. */
    public void handleEvent(MenuAction menuItem, int rowIndexInPage) {
        // The row position is recorded on the current top page before the script runs.
        stack.setPosition(rowIndexInPage);

        FormField exCommand = new FormField() ;
        exCommand.onClick = menuItem.onClick ;
        exCommand.label = menuItem.label ;
        handleCommand(exCommand);
    }


    public void runCommand(FormField ex) {
        handleCommand(ex) ;
    }

    public void dispatchCommand(FormField ex, int index) {
        stack.setPosition(index);
        // Input kinds 0, 12 and 35 run the field's onClick script; every other kind goes to the
        // activity bridge as a selected item.
        if (ex.inputKind == 0 || ex.inputKind == 12 || ex.inputKind == 35)
            runCommand(ex);
        else
            state.onItemSelected(ex);
    }

    /** Runs the context script of a field, if it has one. */
    public boolean runContextScript(FormField clickedExtra, int rowIndexInPage) {
        String scriptText = clickedExtra.getOnContext();
        if (scriptText != null) {
            if (clickedExtra.key != null)
                scriptText = scriptText.replace("this.id", JsEncoder.escape(clickedExtra.key));
            // The position is set only when a context script exists; without one nothing changes
            // and false is returned.
            stack.setPosition(rowIndexInPage);

            PageState state = new PageState(this, scriptText, clickedExtra.label);
            openPage(state);
            return true;
        }
        return false;
    }

    /** Runs the onicon script of a field, or dispatches the field when it has none. */
    public void handleIconCommand(FormField clickedExtra, int rowIndexInPage) {
        String scriptText = clickedExtra.getExtra("onicon") ;

        // If onicon is defined, extra.onclick is never run
        if (scriptText != null) {
            if (clickedExtra.key != null)
                scriptText = scriptText.replace("this.id", JsEncoder.escape(clickedExtra.key));

            stack.setPosition(rowIndexInPage);
            PageState state = new PageState(this, scriptText, clickedExtra.label);
            openPage(state);
            return ;
        }

        dispatchCommand(clickedExtra, rowIndexInPage);
    }

    public void refreshData() {
        dataStore.clearCache();
    }

    public void executeCommand(FormField command) {
        dispatchCommand(command, 0);
    }


    public void runScriptWithValue(String scriptText, String value) {
        FormField requestedPage = new FormField();
        requestedPage.onClick = scriptText ;
        requestedPage.value = value ;
        handleCommand(requestedPage);
    }


    public void forceSync(String targetAppId) {
        dataStore.forceSync(targetAppId);
    }

    public void reopenWithScript(String functionCall) {
        if (functionCall == null)
            return;
        openPageWithScript(functionCall);
    }

    public void handleAction(OptionItem selectedItem) {
        applyAction(selectedItem, true);
    }

    /**
     * The item is saved as a file before its extra script runs, with the file id passed as the
     * key. The label names the file to update, null for a new one. goBackHome then reopens the top
     * page of the stack.
     */
    public void applyAction(OptionItem selectedItem, boolean goBackHome) {
        FileData file = new FileData();
        // The option item's fields map onto FileData: label as id, value as file name, and text
        // and key as the linked record id and table.
        file.id = selectedItem.label;
        file.data = selectedItem.imageData;
        file.mime = selectedItem.mimeType;
        file.name = selectedItem.value;
        file.linkedRecId = selectedItem.text;
        file.linkedTable = selectedItem.key;
        dataStore.saveFile(file);
        // The script runs only when the item has extra, with the file's id as its key, so this.id
        // resolves to it.
        if (selectedItem.extra != null) {
            FormField requestedPage = new FormField();
            requestedPage.onClick = selectedItem.extra ;
            requestedPage.key = file.id ;
            handleCommand(requestedPage);
        }
        if (goBackHome) reopenTopPage();
    }

    public void openPageAt(String pageName, String function) {
        // Only Home may be opened while not logged in
        if ( !this.isLoggedIn() && !"Home".equalsIgnoreCase(pageName)) {
            showHome() ;
            return ;
        }

        // The stack is rebuilt from scratch for the requested app.
        stack.clear();
        if (function == null) {
            function = "main()";
        } else if (!function.equals("main()")) {
            PageState parent = new PageState(pageName, "main()");
            stack.push(parent);
        }
        PageState targetState = new PageState(pageName, function);
        openPage(targetState);
    }

    public void openScriptPage(String functionCall ) {
        if (functionCall == null)
            return ;
        // The page name is derived from the call, and no argument is set.
        PageState pageInfo = new PageState(this, functionCall, null);
        openPage(pageInfo);
    }

    public void stopServices() {
        locationReporter.stopUpdates();
        running = false;
    }

    public void openCompanyPage(String functionName, String company) {
        if (functionName == null)
            return;
        if (!isLoggedIn()) {
            showHome();
            return;
        }
        // Switching happens only when a company is given and differs from the stored companyId.
        // The account name found for that company is then activated.
        String currentCompany = getSettingsManager().getSetting("companyId");
        boolean activated = true;
        if (company != null && !currentCompany.equals(company)) {
            String alias = AccountStore.findAccountName(company);
            activated = signInManager.activateAccount(alias);
        }
        // With an active account the page opens once sync has finished; if activation failed,
        // linked-account sign-in takes over with the same function.
        if (activated) {
            this.runWhenReady(true, new SyncFinishedListener() {
                @Override
                public  void onSyncFinished() {
                    // If the function is prefixed by an app name, open that app
                    int index = functionName.indexOf(".");
                    if (index > -1) {
                        // For example, Sales.view(4) opens app Sales with that call; a name
                        // without a dot falls back to home.
                        String appId = functionName.substring(0, index);
                        getInstance().openPageAt(appId, functionName);
                    } else {
                        getInstance().showHome();
                    }
                }
            }) ;
        } else
            signInManager.signInWithLinkedAccount(company, functionName);
    }



    public void reopenTopPage() {
        this.openPageWithScript(null);
    }

    /** Pushes the page on the stack, fills in the form's header state and renders it. */
    @Override
    public void onRequest(PageState pageInfo, FormConfig formDetails, FormData entryListData, PageModel contentConfig, ChartSettings chartConfig) {
        // List layouts 4 and 5 go straight to the bridge without a content or chart config,
        // without touching the stack and without the header flags below. For layout 5, the entry
        // matching the current page's function is preselected.
        if ( entryListData != null &&  ( entryListData.layout == 4 || entryListData.layout == 5 ))
        {
            if ( entryListData.layout == 5 ) {
                PageState currentState = getCurrentPageState() ;
                if ( currentState != null )
                    entryListData.selectIndexByValue(currentState.function);
            }

            state.onFormLoaded(formDetails, entryListData, null, null);
            return;
        }
        // Pages with next/previous navigation get their history from the bridge's matching
        // actions, only when they have none yet.
        if (formDetails.hasNextPrevious &&!pageInfo.hasHistory()) {
            ArrayList h = state.findMatchingActions(pageInfo);
            pageInfo.setHistory(h);
        }
        // push skips a state equal to the top, so rendering the same page again does not grow the
        // stack; delete is allowed only when a page lies below.
        stack.push(pageInfo);
        formDetails.allowDelete = stack.canGoBack();

        // Never set editable if not logged-in
        formDetails.readOnly = isLoggedIn() && !formDetails.editable;

        // Sorting is allowed for editable forms and for list layouts 8 and 6.
        formDetails.sortable = formDetails.editable ||
                (entryListData !=null && (entryListData.layout == 8 || entryListData.layout == 6));

        // With next/previous, hidden and allowShare mirror whether a previous and a next entry
        // exist, and the name becomes position text such as "2 of 5". Otherwise they follow
        // whether a subtitle and a footer are set.
        if (formDetails.hasNextPrevious) {
            formDetails.hidden = pageInfo.hasPrevious();
            formDetails.allowShare = pageInfo.hasNext();
            if (formDetails.hidden || formDetails.allowShare)
                formDetails.name = pageInfo.getPositionText();
        } else {
            formDetails.hidden = formDetails.subtitle != null ;
            formDetails.allowShare = formDetails.footer != null;
        }

        // Disable search when the list has no visible row
        if (formDetails.searchable && entryListData != null && entryListData.getVisibleCount() == 0)
            formDetails.searchable = false;

        // The name is never handed to the view as null.
        if (formDetails.name == null)
            formDetails.name = "";

        formDetails.fabVisible = formDetails.shouldShowFab(entryListData);

        state.onFormLoaded(formDetails, entryListData, contentConfig, chartConfig);
    }

    /** Reopens the top page of the stack, with a new function call if one is given. */
    public void openPageWithScript(String functionCall) {
        // The top entry is changed in place rather than pushed: setPage also resets its position
        // to 0, and onRequest will not push it again because it equals the top.
        PageState requestedPage = stack.peek();
        if (requestedPage != null) {
            if (functionCall != null)
                requestedPage.setPage(this, functionCall);

            openPage(requestedPage);
        }
    }


    /** Called once an app has been loaded: remembers it as start app and runs its script. */
    @Override
    public void onLoaded(AppConfig pageInfo, PageState pending) {
        // Every app except Home is stored as the startapp setting.
        if (!"Home".equalsIgnoreCase(pageInfo.appId)) {
            getSettingsManager().putSetting("startapp", pageInfo.appId);
        }
        currentPage = pageInfo;
        // The data store switches to the app's namespace before the app's script loads.
        dataStore.setNamespace(pageInfo.appId);
        scriptEngine.loadPage(pageInfo.script, pending);
    }

    /** Removes the given number of pages from the top of the stack. */
    public void popPages(int count) {
        stack.removeLast(count);
    }

    public void setPendingRequest(String functionCall) {
        PageState requestedPage = new PageState(this, functionCall, null);
        scriptEngine.setPendingRequest(requestedPage) ;
    }

    public void startServices() {
        // Cached date formats, currency code and midnight value are dropped so they are built
        // again.
        DateFormatter.resetFormats();
        CurrencyFormatter.resetCurrencyCode();
        DateUtils.clearCachedMidnight();

        running = true;

        // Location updates start with 60 as the interval argument.
        locationReporter.startUpdates(60, null );

        ForegroundService.startServiceIfNeeded();

        // Messaging registration is attempted only when signed in.
        if ( isLoggedIn() )
            SyncManager.initGcmId();
    }


    public void pushScript(String script) {
        PageState requestedPage = new PageState(this, script, null);
        // Pushed without opening; the call runs when this entry is reopened, for example by
        // reopenTopPage or goBackIfPossible.
        stack.push(requestedPage);
    }

    /** Attaches the current activity. */
    public void attachActivity(BaseActivity activity) {
        state.setActivity(activity);
    }


    public void changePassword(String password, String newPassword) {
        signInManager.changePassword(password, newPassword);
    }

    public void updateBadgeCount( String value) {
        // Needs an attached BaseActivity. The count is parsed with NumberUtils and broadcast
        // together with the activity's package and class name.
        BaseActivity activity = (BaseActivity) getActivity();
        String packageName = activity.getPackageName();
        String className = activity.getLocalClassName();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", NumberUtils.parseInt(value));
        intent.putExtra("badge_count_package_name",packageName);
        intent.putExtra("badge_count_class_name",className);
        activity.sendBroadcast(intent);
    }

    public void clearStack() {
        stack.clear();
    }

   public void createAccount(final String email, final String password, final String company) {
       signInManager.createAccount(email, password, company);
    }

    public void signIn(String email, String password, String authKey, String targetAppId) {
        signInManager.signIn(email, password, authKey, targetAppId);
    }

    public void registerUser( String email, String password, String name, String hiddenApps) {
       signInManager.registerUser(email, password, name, hiddenApps);
    }

    public void addServer(String url, String databaseId, String name) {
        signInManager.addServer( url, databaseId, name);
    }

    public String insertFile( String filePath, String photoName, String linkedTable, String linkedRecId) {
        return dataStore.insertFile(filePath,  photoName, linkedTable,  linkedRecId);
    }

    public void signInWithAzureToken( String idToken, String azureId ) {
       signInManager.signInWithAzureToken(idToken, azureId);
    }



    /** Resets the function of the first page on the stack to main(). */
    public void resetToMain() {
        stack.resetFirst();
    }

    public void switchAccount(String nextAccount) {
        // Monitoring is disabled even when the method returns early below.
        ForegroundService.disableMonitoring();

        // Do nothing if the user choose the account of the current database or if the database does not exist
        if ( nextAccount == null || nextAccount.length() == 0 || nextAccount.equals(settings.getSetting("email")) )
            return ;

        String id = AccountStore.getAccountUser(nextAccount);
        if (id == null)
            return;

        // The device registration for that account is sent before the account is removed and the
        // database file for its user id is deleted.
        signInManager.registerDevice(nextAccount);
        AccountStore.removeAccount(nextAccount);

        dataStore.deleteDatabaseFile(id);
    }





    public void forgotPassword(String email) {
        signInManager.forgotPassword(email);
    }

   public void logout() {
        // Remote sign-out and device registration run while the stored account names still exist;
        // only after that are the accounts cleared.
        AzureLogin.signOutAzure();

        ForegroundService.disableMonitoring();
        String accounts = AccountStore.getAccountNames();
        signInManager.registerDevice(accounts);

        AccountStore.clearAccounts();

        // In-memory state, settings, page and file caches and the local database file (null id)
        // are dropped before returning home.
        resetState();
        settings.clearCache();
        stack.clear();
        pageLoader.clearCache();
        FileCache.clearCache();
        dataStore.deleteDatabaseFile(null);
        // showHome picks its target from isLoggedIn after the accounts are gone.
        showHome();
    }


    /** Lists the libraries of the local database. */
    public ArrayList listLibraries() {
        return pageLoader.listLibraries(dataStore.getDatabase()) ;
    }

    public String getPageName(String scriptText) {
        // Resolves the app of a call. Sales.list() gives Sales when Sales is Home, the current app
        // or a library the loader has. An unknown prefix or a call without a dot gives the current
        // app id. Text without "(" or with no current app gives an empty string.
        if (scriptText == null || scriptText.isEmpty())
            return "";
        int startIndex = scriptText.indexOf("(");
        if (startIndex == -1)
            return "" ;
        String pageName = scriptText.substring(0, startIndex);
        int lastIndex = pageName.indexOf(".");
        if (lastIndex == -1) {
            if (currentPage != null)
                return currentPage.appId ;
            else
                return "";
        }
        // Only the part before the first dot counts, so Sales.sub.list() resolves to Sales.
        pageName = pageName.substring(0, lastIndex);

        if ( !pageName.equalsIgnoreCase("Home") && (currentPage == null || !currentPage.appId.equalsIgnoreCase(pageName)) && !pageLoader.hasLibrary(pageName) ) {
            if ( currentPage != null)
                return  currentPage.appId ;
            else
                return "";
        }

        return pageName;
    }


    public void onResume() {
        // An empty stack opens home; otherwise the top page is rendered again.
        if (stack.isEmpty())
            showHome();
        else
            reopenTopPage() ;


        if ( this.isLoggedIn() ) {
            FcmListenerService.fetchFcmToken();

            AzureLogin.startAzureSilentCheck();
            AdfsLogin.checkAdfsLogin();

            // The session check runs only when the stack is still empty at this point.
            if (stack.isEmpty())
                signInManager.checkSession();
        }
    }

    public Context getActivity() {
        return state.getContext() ;
    }

    /** Detaches the current activity. */
    public void clearActivity() {
        state.setActivity(null);
    }

    public AppConfig getCurrentPage() {
        return currentPage;
    }

    public void activateAccount( String userId ) {
        if(signInManager.activateAccount( userId ))
            getInstance().showHome();
    }

    public PageState getCurrentPageState() {
        return stack.peek();
    }

    public void runWhenReady(boolean reload,SyncFinishedListener handler) {
        dataStore.setSync(reload, handler);
    }

    public int getStackSize() {
        return stack.size() ;
    }


    public void resetState() {
        // With no current app, the next request always loads its app again through the loader
        // instead of going straight to the script host.
        currentPage = null;
        scriptEngine.reset();
        dataStore.reopen();
    }

    public void setPosition(int index) {
        stack.setPosition(index);
    }

    public int getPendingCount() {
        return dataStore.getPendingCount() ;
    }

    public void saveLocation(String location, String date, String speed) {
        dataStore.saveLocation(location, date, speed);
    }

    /** Opens the app list, or the start app when the app list is hidden by setting. */
    public void showAppList() {
        if (settings.isSettingTrue("menu.hideapplist")) {
            // With the app list hidden, the start app opens instead; if it is already current
            // nothing happens. Without a start app id the app list opens anyway.
            String defaultAppId = pageLoader.getStartAppId();
            if (defaultAppId != null) {
                String current = this.getCurrentPage() != null ? this.getCurrentPage().appId : null;
                if (current != null && current.equalsIgnoreCase(defaultAppId))
                    return;
                else
                    openPageAt(defaultAppId, null);
                return;
            }
        }
        openScriptPage("Home.applist()");
    }

    /** True if the app has navigation history to go back to. Pops
     * the top entry from the stack when it returns true. */
    public boolean goBackIfPossible() {
        // Needs at least two entries: the top is dropped and the entry beneath it is rendered
        // again.
        if (stack.canGoBack()) {
            stack.removeLast(1);
            reopenTopPage();
            return true;
        } else
            return false;
    }

    /** Opens the change password page. */
    public void showChangePassword() {
        openScriptPage("Home.changePassword()");
    }

    /** Returns to the first page of the stack. */
    public void clearHistory() {
        // pop keeps only the bottom entry, which is then rendered.
        stack.pop();
        reopenTopPage();
    }

}

/*
 * Finds, installs and caches app scripts for the libraries listed in the system_library table.
 * Scripts come from bundled assets, saved internal files or the server. installApp parses a
 * script, applies its tables and saves it as <id>.js, and loadApp reads saved files back through a
 * shared static cache. setDbHelper must be called before anything touches tables or settings, and
 * setListener must be called before openLibrary.
 */
package app.library;

import app.account.AppController;
import app.account.PageState;
import app.account.ServerUrls;
import app.data.LocalDataStore;
import app.data.TableSchema;
import app.form.FormListener;
import app.form.MessageType;
import app.resources.ResourceHelper;
import app.storage.FileUtils;
import app.util.DeviceUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.rennevan.BaseApplication;
import com.rennevan.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rennevan.download.HttpDownloader;

public class AppLoader{

	private LoadListener listener;
	private FormListener notifier;
	private LocalDataStore dbHelper;
	/**
	 * Parsed configs shared by all loaders, keyed by the app id as passed to loadApp or
	 * installApp; clearCache empties it.
	 */
	private static HashMap cache = new HashMap();
	

	public AppLoader(FormListener notifier) {
		
		this.notifier = notifier;
		migrateStorage();
	}

	
	public static int scriptOffset(int lineNumber){
	
		// substract the lines, that were added by the include file
		return lineNumber - FileUtils.countLines("include.js") - 1;
	}
	
	private AppConfig downloadApp(String language, HttpDownloader downloader, SQLiteDatabase db, String appid){
		
		appid = appid.toLowerCase(); 
		
		// A bundled asset script is used in place of the server, so no request is made for an app
		// found among the assets.
		AppConfig config = loadLocal(appid, db, language);
		if (config != null)
			return config;
		
		JSONObject json = new JSONObject();
		try {
			json.put("appid", appid);
			json.put("lang", language);
			json.put("alt", "mobile");
	
		} catch (JSONException e) {
			e.getMessage();
			return null;
		}
		
		// The JSON sent names the app, the language and the mobile variant. A script is installed
		// only for a 200 reply with a non-empty body.
		int code = downloader.sendRequest(ServerUrls.getAppUrl(), AppController.getSettingsManager().getToken(), json.toString());
		
		if (code == HttpURLConnection.HTTP_OK){
			
			String script = downloader.readString();
			if (script != null && script.length() > 0)
				return installApp(appid, script, db);
		}
		
		return null;
	}
	
	
	private static String scriptName(String appid){
		return appid.toLowerCase() + ".js";
	}

	
	public static AppConfig loadApp(String appId){
		
		AppConfig config = (AppConfig) cache.get(appId);
		if (config != null)
			return config;

		// The file name is lower-cased but the cache key is not, so differently cased ids share
		// one file but get separate cache entries.
		String fileName = scriptName(appId);
		String script = FileUtils.readInternalFile(fileName);
		
		if (script == null)
			return null;
		
		config = AppConfig.parse(script);
		
		if (config == null){
			// An unparsable file is deleted, so later calls find no file instead of parsing it
			// again.
			FileUtils.deleteInternalFile(fileName);
			return null;
		}
		
		cache.put(appId, config);
		
		return config;
	}
	
	
	public static void migrateStorage(){
		
		SharedPreferences settings = BaseApplication.getInstance().getApplicationContext().getSharedPreferences("rennevan", Context.MODE_PRIVATE);
    	
    	int version = settings.getInt("apploader.version", 0);
    	
    	// Any stored version other than 1, including the default 0 on first run, wipes every saved
    	// .js script once and then records version 1.
    	if (1 != version){
			FileUtils.deleteFilesEndingWith(".js");
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("apploader.version", 1);
			editor.commit();
    	}
    	
    	// home.js is removed on every call, not only during the migration.
    	FileUtils.deleteInternalFile("home.js");
	}
	

	
	private AppConfig installApp(String appId, String script, SQLiteDatabase db){
		
		AppConfig config = AppConfig.parse(script);
		if (config == null)
			return null;
		
		// The script is saved and cached only after a table call has been made for every schema.
		for(Object obj : config.tables)
			dbHelper.createOrUpgradeTable(db, (TableSchema)obj);
		
		FileUtils.writeInternalFile(scriptName(appId), script);
		
		cache.put(appId, config);
		
		return config;
	}
	
	private AppConfig loadLocal(String appid, SQLiteDatabase db, String language){
		
		appid = appid.toLowerCase();
		
		String script = FileUtils.readAssetText(scriptName(appid));
		if (script == null)
			return null;
		
		// When a localized part exists, it is appended to the bundled script after a line break,
		// before installing.
		String localized = FileUtils.readLocalizedScript(appid, language);
		if (localized != null)
			script = script + "\r\n" + localized;
		
		return installApp(appid, script, db);
	}
		
	private boolean isUpToDate(LibraryEntry entry){
		
		AppConfig config = AppLoader.loadApp(entry.id);
		return config != null && entry.version.equals(config.version);
	}
	
	public void clearCache(){
		cache.clear();		
		FileUtils.deleteFilesEndingWith(".js");
	}
	
	
	public ArrayList listLibraries( SQLiteDatabase db){
	
		Cursor cursor = db.query("system_library", LibraryEntry.columns, null, null, null, null, "title");
		
		ArrayList libraries = new ArrayList();
		if (cursor.moveToFirst()){
			do {
				String id = ServerUrls.normalizePackage(cursor.getString(0));
				LibraryEntry entry = new LibraryEntry(id);				
				entry.fillFrom(cursor);
				libraries.add(entry);
				
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		
		// The query already orders by title and Collections.sort is stable, so libraries of equal
		// rank stay in title order.
		Collections.sort(libraries, new RankComparator());
		
		return libraries;
	}
	
	
	public String getStartAppId(){

		// Users with privilege 9 always start in forms. Otherwise the per-user choice is tried,
		// then the global one, and each is used only if the library exists.
		if ("9".equals(AppController.getSettingsManager().getSettingOrDefault("privilege", "")))
			return "forms";
		
		String userId =  AppController.getSettingsManager().getSettingOrDefault("userid", "");
		String userdefault = dbHelper.getSetting("startapp." + userId);
		if (userdefault != null && hasLibrary(userdefault))
			return userdefault;
		
		String systemdefault = dbHelper.getSetting("startapp");
		if (systemdefault != null && hasLibrary(systemdefault))
			return systemdefault;
		
		return null;
	}
	

	public String getDefaultStartApp(){
		
		String startapp = getStartAppId();
		if (startapp != null)
			return startapp;
		
		// This setting is returned without a hasLibrary check.
		startapp = AppController.getSettingsManager().getSetting("startapp");
		if (startapp != null)
			return startapp;
		
		ArrayList libraries = listLibraries(dbHelper.getDatabase());
		
		if (libraries.size() > 0){
		
			String fallbackStart = ((LibraryEntry)libraries.get(0)).id;
		
			// The contacts app is preferred when it is listed, matched case-insensitively.
			// Otherwise the first library by rank is used, and with no libraries at all the
			// contacts name.
			for(Object o : libraries){
				LibraryEntry entry = (LibraryEntry)o;
				String lid = entry.id.toLowerCase();
				if (lid.equals(AppController.contactsName.toLowerCase()))
					return AppController.contactsName;
			}
			
			return fallbackStart;
		}
		
		return AppController.contactsName;
	}
	
	
	public boolean hasLibrary(String appid){
		
		if (appid == null || appid.isEmpty())
			return false;

		if (appid.equals("Home"))
			return true;
		
		if (!AppController.getInstance().isLoggedIn())
			return false;
		
		Cursor cursor = null;
		try {
			// Every row is scanned because stored ids are normalized before comparing. The finally
			// block closes the cursor even on the early return.
			cursor = dbHelper.getDatabase().query("system_library", new String[]{"id"}, null, null, null, null, null);

			if (cursor.moveToFirst()){
				do {
					String id = ServerUrls.normalizePackage(cursor.getString(0));					
					// ids are compared case-insensitively
					if (appid.equalsIgnoreCase(id))
						return true;
					
				}while(cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			return false;
		
		}finally {
			if (cursor != null)
				cursor.close();
		}
		
		return false;
	}
	

	public void openLibrary(PageState page){
	
		String id = page.pageName.toLowerCase();
		
		SQLiteDatabase db = dbHelper.getDatabase();
		if (db != null){
			LibraryEntry entry = LibraryEntry.find(id, db);
			if (entry != null){
				
				// An expired library stops here with an upgrade message, and nothing is loaded.
				if (entry.expired){
					notifier.showMessage(ResourceHelper.getStringSafe(R.string.UpgradeRequired), MessageType.ERROR);
					return;
				}
	
			}
		}
		
		AppConfig config = loadApp(id);
		if (config == null){
			String language = DeviceUtils.getLanguageCode();
			config = loadLocal(id, dbHelper.getDatabase(), language);
		}
		
		if (config != null){
			listener.onLoaded(config, page);
			
		}else{
			// With neither a saved nor a bundled script, a sync is started instead and the
			// listener is not called.
			dbHelper.forceSync(null);
		}
	}


	public void setDbHelper(LocalDataStore dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public void setListener(LoadListener listener) {
		this.listener = listener;
	}
	
	
	public void syncLibraries(SQLiteDatabase db, boolean syncSchema){
		
		
		String language = DeviceUtils.getLanguageCode(); 
		HttpDownloader downloader = null;	
		ArrayList libraries = listLibraries(db);
		
		for(Object o : libraries){
			LibraryEntry entry = (LibraryEntry)o;
		
			if (!isUpToDate(entry)){
				String id = entry.id;
				
				// The downloader is created only when the first out-of-date library is reached.
				if (downloader == null)
					downloader = new HttpDownloader();
				
				notifier.showMessage(ResourceHelper.getStringSafe(R.string.DownloadApp) + " " + entry.getName(), MessageType.PROGRESS);
				downloadApp(language, downloader, db, id);
					
			} else {
				// re-apply the table schemas of apps that are already up to date
				
				if (syncSchema){
					// isUpToDate returned true only after loadApp produced and cached a config, so
					// this lookup is non-null and comes from the cache.
					AppConfig config = loadApp(entry.id);
					for(Object obj : config.tables)
						dbHelper.createOrUpgradeTable(db, (TableSchema)obj);
				}
			}
		}
		
		notifier.showMessage(ResourceHelper.getStringSafe(R.string.UpdateComplete), MessageType.PROGRESS);
	}
	

	
}

/*
 * Keeps per-account settings in the table rennevan_settings2, where each value is stored
 * DES-encrypted and Base64-encoded and is decrypted when read. Reads go through a map that is
 * filled lazily from the whole table. putSetting keeps that map in step with the table, and
 * clearCache drops it so the next access reloads from whatever database dbHelper then returns.
 * Three location keys never touch the table and are answered from static fields of
 * LocationReporter. Typed readers, a download URL builder and the notebook and note queries share
 * the same LocalDataStore.
 */
package app.account;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import app.data.LocalDataStore;
import app.storage.SystemFileQuery;

import rennevan.download.HttpDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SettingsStore {

    /**
     * Key material for the DES key. DESKeySpec uses its first 8 bytes and throws when there are
     * fewer, in which case initCipher leaves key and cipher null.
     */
    private static String secretSeed = "YOUR_SETTINGS_KEY";
    /**
     * Created once by initCipher and shared by encrypt and decrypt; cipher is one instance whose
     * mode is set again on every call.
     */
    static SecretKey cipherKey;
    static Cipher cipher;

    private LocalDataStore dbHelper;
    private HashMap settingsCache;

    public SettingsStore(LocalDataStore dbHelper) {
        this.dbHelper = dbHelper;
    }

    // ----------------------------------------------------
    // internal methods
    // ----------------------------------------------------

    public static String decrypt(String value) {
        // Reverses encrypt: Base64-decode, DES-decrypt with the shared key, then read the bytes as
        // UTF-8. Any failure returns an empty string rather than null, so a failed decryption
        // reads like an empty setting. Failures include a null value, bad Base64, wrong padding or
        // a cipher that could not be created.
        try {
            initCipher();
            // Set on every call because the shared cipher may have last been used in encrypt mode.
            cipher.init(Cipher.DECRYPT_MODE, cipherKey);
            byte[] encryptedWithoutB64 = Base64.decode(value, Base64.DEFAULT);
            byte[] plainTextPwdBytes = cipher.doFinal(encryptedWithoutB64);
            return new String(plainTextPwdBytes, "UTF8");
        } catch (Exception e) {
            e.getMessage();
            return "";
        }
    }

    /**
     * Produces the stored form of a value: UTF-8 bytes, DES-encrypted with the shared key, then
     * Base64 with the line breaks Base64.DEFAULT adds. On any failure it returns an empty string,
     * which putSetting would then store as the value.
     */
    private static String encrypt(String value) {
        try {
            initCipher();
            cipher.init(Cipher.ENCRYPT_MODE, cipherKey);
            byte[] plainTextPwdBytes = value.getBytes("UTF8");
            byte[] encryptedPwdBytes = cipher.doFinal(plainTextPwdBytes);
            return Base64.encodeToString(encryptedPwdBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.getMessage();
            return "";
        }
    }

    /**
     * A non-null cipherKey marks that setup is done. If creation fails, both fields are reset to
     * null so the next call tries again. Until then encrypt and decrypt catch the resulting
     * exception and return an empty string.
     */
    private static void initCipher() {
        if (cipherKey == null) {
            try {
                DESKeySpec keySpec = new DESKeySpec(secretSeed.getBytes("UTF8"));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                cipherKey = keyFactory.generateSecret(keySpec);
                cipher = Cipher.getInstance("DES");
            } catch (Exception e) {
                cipherKey = null;
                cipher = null;
                e.getMessage();
            }
        }
    }

    /**
     * Builds a fresh map of id to decrypted value from every row. A null database gives an empty
     * map. An SQLException part way through gives a map with only the rows read so far, and
     * callers cache it as it is.
     */
    private static HashMap loadSettings(SQLiteDatabase db) {
        HashMap map = new HashMap(20);
        if (db != null) {
            Cursor cursor = null;
            try {
                // An empty selection means no WHERE clause, so every row is returned.
                cursor = db.query("rennevan_settings2", new String[]{"id", "value"}, "", null, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(0);
                        String value = SettingsStore.decrypt(cursor.getString(1));
                        map.put(id, value);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLException e) {
                e.getMessage();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return map;
    }

    // ----------------------------------------------------
    // public methods
    // ----------------------------------------------------

    public void clearCache() {
        // The next getSetting or putSetting reloads the map from the database dbHelper returns at
        // that moment.
        settingsCache = null;
    }

    public String getSetting(String key) {
        // These three keys are answered from LocationReporter and are never read from or written
        // to the settings table.
        if ("location".equals(key)) {
            return LocationReporter.lastLocationText;
        } else if ("location.accuracy".equals(key)) {
            return LocationReporter.lastAccuracyText;
        } else if ("location.speed".equals(key)) {
            return LocationReporter.lastSpeedText;
        }
        // Loaded only on first use; later reads see only what putSetting changed through this
        // instance.
        if (settingsCache == null) {
            settingsCache = SettingsStore.loadSettings(dbHelper.getDatabase());
        }
        String value = (String) settingsCache.get(key);
        // Only this exact stored string is rewritten. It is replaced with the first entry of
        // ServerUrls.baseUrls and saved back, so later reads return the new value directly. Any
        // other value, including null, is returned as stored.
        if ("baseurl".equals(key) && "https://www.app.example/uws".equals(value)) {
            // replace the old default base URL with the first known server
            value = ServerUrls.baseUrls[0];
            putSetting(key, value);
        }
        return value;
    }

    public String getSettingOrDefault(String key, String defaultValue) {
        String value = getSetting(key);
        return value != null ? value : defaultValue;
	}
	
	/** Reads a setting from the account database */
	public String getAccountSetting(String key) {
		// Goes straight to LocalDataStore.getSetting, so this class's cache and location keys play
		// no part.
		return dbHelper.getSetting(key);
	}

    public boolean isSettingTrue(String key) {
        // Only the exact text "1" counts as true; "true", "yes" or a missing key give false.
        return "1".equals(getSetting(key));
    }

    public String getCurrency() {
        // Read through LocalDataStore rather than this class's cache; a missing value gives "USD".
        String currency = dbHelper.getSetting("currency");
        return currency != null ? currency : "USD";
    }

    /**
     * Builds the download URL for the given system file id, with the auth token
     * and, if the file has a version, the version.
     * @param systemfileId system file id
     * @return url for the given system file id, or "" for a null or empty id
     */
    public String buildAuthUrl(String systemfileId) {
        if (systemfileId == null || systemfileId.isEmpty()) {
            return "";
        }
        // The token comes from the app-wide settings manager, not from this instance. Parameters
        // are appended in the order auth, id, then version.
        String url = HttpDownloader.appendParam(ServerUrls.getDownloadUrl(), "auth", AppController.getSettingsManager().getToken());
        url = HttpDownloader.appendParam(url, "id", systemfileId);
        int version = SystemFileQuery.getVersion(dbHelper.getDatabase(), systemfileId);
        // A version of 0 or below leaves out the version parameter. For example, id 42 with
        // version 3 gets auth, id=42 and version=3, while version 0 gets only auth and id.
        if (version > 0) {
            url = HttpDownloader.appendParam(url, "version", String.valueOf(version));
        }
        return url;
    }

    public int getIntSetting(String key, int defaultValue) {
        String value = getSetting(key);
        try {
            // Text such as "abc", " 5" or a number outside int range throws and falls back to
            // defaultValue, the same as a missing key.
            return value != null ? Integer.valueOf(value) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long getLongSetting(String key, long defaultValue) {
        String value = getSetting(key);
        try {
            // Same rules as getIntSetting but with long range, so a value like 3000000000 parses
            // here.
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Returns a map with notebook id as key and notebook title as value */
    public LinkedHashMap getNotebooks() {
        LinkedHashMap map = new LinkedHashMap();
        Cursor cursor = null;
        try {
            // Sorted by title ignoring case. The LinkedHashMap keeps that order for callers.
            String sql = "SELECT id, title FROM Notes_notebooks ORDER BY title COLLATE NOCASE";
            cursor = dbHelper.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    String title = cursor.getString(1);
                    // A repeated id keeps its first position but takes the later title. An
                    // SQLException returns the rows gathered so far.
                    map.put(id, title);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            e.getMessage();
        } finally {
            if (cursor != null) cursor.close();
        }
        return map;
    }

    /** Returns an array list with the notes of the given notebook id */
    public ArrayList getNotes(String notebookId) {
        ArrayList list = new ArrayList();
        Cursor cursor = null;
        try {
            String sql = "SELECT description FROM Notes_notes WHERE notebookid=?" +
                    " ORDER BY description COLLATE NOCASE";
            // String.valueOf turns a null notebookId into the text "null", so the query then
            // matches only rows whose notebookid is that text.
            cursor = dbHelper.getDatabase().rawQuery(sql, new String[]{String.valueOf(notebookId)});
            if (cursor.moveToFirst()) {
                do {
                    String description = cursor.getString(0);
                    list.add(description);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            e.getMessage();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /** Returns true if location share setting is 1 */
    public boolean isLocationShared() {
        // Same test as isSettingTrue("location.share"), exact "1" only.
        return "1".equals(getSetting("location.share"));
    }

    public String getToken() {
        return getSetting("token");
    }

    /** The folder that downloads and PDFs are copied to, set by the user's "directory" setting */
    public String getDirectory() {
        return getSetting("directory");
    }

    public int getUserCount() {
        return dbHelper.countRecords("system.users", null);
    }

    public boolean hasNotebooks() {
        // Runs the full notebook query just to test whether it returns any row.
        return !getNotebooks().isEmpty();
    }

    /**
     * Updates or deletes an entry in the settings table
     * @param key setting key
     * @param value setting value to set, or null to delete entry
     */
    public void putSetting(String key, String value) {
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            // With no open database the call does nothing; the cache is not touched either.
            if (db == null) return;

            // load the cache from the database first
            if (settingsCache == null) {
                // Loading first matters: putting into a null cache would need a new map holding
                // only this key, and every other setting would then read as missing.
                settingsCache = SettingsStore.loadSettings(db);
            }
            // A null value deletes the key from both the cache and the table, so getSetting then
            // returns null for it.
            if (value == null) {
                // delete
                settingsCache.remove(key);
                db.execSQL("DELETE FROM rennevan_settings2 WHERE id=?", new String[]{key});
            } else {
                // update (or insert, if it does not exist)
                settingsCache.put(key, value);
                // The cache is updated before the statement runs. If it throws, the new value
                // stays cached for this session while the table keeps its old row. The replace
                // relies on SQLite's INSERT OR REPLACE conflict on id.
                db.execSQL("INSERT OR REPLACE INTO rennevan_settings2 (id, value) VALUES (?,?)", new String[]{key, SettingsStore.encrypt(value)});
            }
        } catch (SQLException e) {
            e.getMessage();
        }
    }
}

/*
 * Keeps the current user id, a notification token and a set of named accounts in one private
 * SharedPreferences file. All accounts are stored as a single JSON object string under the
 * user.accounts key, mapping each account name to "userId:authToken". Every read parses that
 * string again through readAccounts, and every change rewrites the whole object with putPref. Only
 * getPref, putPref and removePref touch the file, and each opens it through
 * BaseApplication.getInstance(), so that instance must exist before any call.
 */
package auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rennevan.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountStore {

    /**
     * Also makes userId the current user id. Because JSONObject.put replaces an existing key,
     * reusing a name overwrites its entry. For example, ("work", "42", "abc") stores "work" ->
     * "42:abc".
     */
    public static void addAccount(String acctName, String userId, String authToken){
        setUserId(userId);

        JSONObject accounts = readAccounts("user.accounts");
        try {
            accounts.put(acctName, userId+":"+authToken);
            putPref("user.accounts", accounts.toString());
        } catch (JSONException e){}
    }

    /**
     * Removes the account map and the current user id but leaves notif.token in place.
     */
    public static void clearAccounts(){
        removePref("user.accounts");
        removePref("user.id");
    }

    /* userId and Accounts */
    public static String getUserId(){
        return getPref("user.id");
    }

    /**
     * Keys are sorted in natural String order and joined with "|", so keys "b" and "a" give "a|b".
     * An empty store gives an empty string.
     */
    public static String getAccountNames(){
        JSONObject accounts = readAccounts("user.accounts");
        ArrayList<String> accountList = new ArrayList<String>();
        Iterator<String> keys = accounts.keys();

        while( keys.hasNext() ){
            accountList.add(keys.next());
        }
        Collections.sort(accountList);
        return TextUtils.join("|",accountList);
    }

    /**
     * A missing, empty or unparsable stored string all give an empty object, so callers never
     * receive null.
     */
    private static JSONObject readAccounts(String key){
        try {
            String strAccounts = getPref(key);
            return (strAccounts != null && strAccounts.length() > 0 ? new JSONObject(strAccounts) : new JSONObject());
        } catch (JSONException e){
            return new JSONObject();
        }
    }

    public static String getNotifToken(){
        return getPref("notif.token");
    }



    /**
     * Returns the user-id field of the first entry whose token field equals authToken, not the map
     * key. With "work" -> "42:abc", an argument of "abc" returns "42". Values that do not split
     * into exactly two fields on ":" are skipped. authToken must be non-null, and the result is
     * null when nothing matches.
     */
    public static String findAccountName(String authToken){
        JSONObject accounts = readAccounts("user.accounts");

        Iterator<String> keys = accounts.keys();
        while( keys.hasNext() ){
            String key = keys.next();
            String value = accounts.optString(key, null);
            if( value == null ) continue;
            String[] parts = value.split(":");
            if( parts.length != 2 ) continue;

            String name = parts[0];
            if( authToken.equals(parts[1])) return name;
        }

        return null;
    }

    /**
     * Returns the text before the first ":" of the stored value, which is the user id. Returns
     * null when the name is absent.
     */
    public static String getAccountUser(String accountName){
        String value = readAccounts("user.accounts").optString(accountName, null);
        return (value != null ? value.split(":")[0] : null);
    }

    public static String getPref(String key){
        SharedPreferences sp = BaseApplication.getInstance().getApplicationContext().getSharedPreferences("rennevan", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    /**
     * Removing a name that is not present still rewrites the unchanged map.
     */
    public static void removeAccount(String acctName){
        JSONObject accounts = readAccounts("user.accounts");
        accounts.remove(acctName);
        putPref("user.accounts", accounts.toString());
    }

    private static void removePref(String key){
        SharedPreferences sp = BaseApplication.getInstance().getApplicationContext().getSharedPreferences("rennevan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static void setNotifToken(String token){
        putPref("notif.token", token);
    }

    public static void setUserId(String userId){
        putPref("user.id", userId);
    }

    public static void putPref(String key, String value){
        SharedPreferences sp = BaseApplication.getInstance().getApplicationContext().getSharedPreferences("rennevan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

}

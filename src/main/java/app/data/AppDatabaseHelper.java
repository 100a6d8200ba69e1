/*
 * Opens per-account SQLite database files whose names come from a suffix, and moves one older
 * unsuffixed file into that scheme. migrateLegacyDatabase opens the unsuffixed file through this
 * helper and reads the user id, email and company id from its settings table. It closes the file,
 * then either renames it to the name for that user id and registers an account, or deletes it when
 * user id or email is missing. The schema version is fixed at 1, and onCreate creates no tables;
 * it only sets the database locale.
 */
package app.data;

import app.account.SettingsStore;
import auth.AccountStore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennevan.BaseApplication;

import java.io.File;
import java.util.Locale;

public class AppDatabaseHelper extends SQLiteOpenHelper
{
	public String dbSuffix;
	
	public AppDatabaseHelper(Context context, String dbSuffix) {
		super(context, databaseFileName(dbSuffix), null, 1);
		this.dbSuffix = dbSuffix;
	}

	/**
	 * A null suffix gives the legacy "rennevan" file name; otherwise the name is "rennevan.<suffix>".
	 */
	public static String databaseFileName(String dbSuffix) {
		return dbSuffix != null ? "rennevan." + dbSuffix : "rennevan";
	}

	/**
	 * Returns the decrypted value of the first row matching id, or null when no row matches; the
	 * cursor is closed before returning.
	 */
	private static String readSetting(SQLiteDatabase db, String id) {
		Cursor csr = db.rawQuery("SELECT value FROM rennevan_settings2 WHERE id=?", new String[]{id});
		String val = null;
		if (csr.moveToFirst())
			val = SettingsStore.decrypt(csr.getString(0));
		csr.close();
		return val;
	}

	public static void migrateLegacyDatabase() {
		Context ctx = BaseApplication.getInstance().getApplicationContext();
		File old = ctx.getDatabasePath("rennevan");
		if (!old.exists())
			return;
		// A null suffix makes the helper open the unsuffixed file whose existence was just
		// checked.
		AppDatabaseHelper helper = new AppDatabaseHelper(ctx, null);
		SQLiteDatabase db = helper.getReadableDatabase();
		String userid = readSetting(db, "userid");
		String email = readSetting(db, "email");
		String companyId = readSetting(db, "companyId");
		// Database and helper are closed before the rename so the file is not held open while it
		// moves.
		db.close();
		helper.close();
		if (userid != null && email != null) {
			// The user id becomes the suffix: user id 42 yields the same file name that new
			// AppDatabaseHelper(ctx, "42") opens.
			File target = new File(old.getParentFile(), databaseFileName(userid));
			old.renameTo(target);
			AccountStore.addAccount(email, userid, companyId);
		} else {
			old.delete();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.setLocale(Locale.getDefault());
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldValue, int newValue) {
	}

}

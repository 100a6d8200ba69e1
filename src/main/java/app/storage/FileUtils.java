package app.storage;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.rennevan.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

public abstract class FileUtils {
    /**
     * Any existing destination is deleted first; the whole source is copied with one transferFrom
     * call.
     */
    private static boolean copyFile(File file, File file2) {
        try {
            if (file2.exists()) {
                file2.delete();
            }
            file2.createNewFile();
            FileChannel channel = new FileInputStream(file).getChannel();
            FileChannel channel2 = new FileOutputStream(file2).getChannel();
            channel2.transferFrom(channel, 0L, channel.size());
            channel.close();
            channel2.close();
            return true;
        } catch (IOException e) {
            e.getMessage();
            return false;
        }
    }

    public static void deleteInternalFile(String str) {
        appContext().deleteFile(str);
    }

    /**
     * Only top-level names in the internal files directory are checked.
     */
    public static void deleteFilesEndingWith(String str) {
        Context appContext = appContext();
        String[] fileList = appContext.fileList();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].endsWith(str)) {
                appContext.deleteFile(fileList[i]);
            }
        }
    }

    private static Context appContext() {
        return BaseApplication.getInstance().getApplicationContext();
    }

    /**
     * E.g. ("Home", "fr") gives "home.fr.js"; only the first part is lowercased.
     */
    private static String buildScriptName(String str, String str2) {
        return str.toLowerCase() + "." + str2 + ".js";
    }

    public static int countLines(String str) {
        // Only CRLF separates lines, and split drops trailing empty strings: "a\r\nb\r\n" counts
        // 2, and an LF-only file counts 1.
        return readAssetText(str).split("\r\n").length;
    }

    public static String getMimeType(File file) {
        String str;
        String absolutePath = file.getAbsolutePath();
        if (absolutePath == null) {
            return null;
        }
        // A path with no dot is treated as jpg; an unknown extension also falls back to
        // image/jpeg.
        if (absolutePath.lastIndexOf(".") != -1) {
            str = absolutePath.substring(absolutePath.lastIndexOf(".") + 1).toLowerCase().trim();
        } else {
            str = "jpg";
        }
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(str);
        return mimeTypeFromExtension == null ? "image/jpeg" : mimeTypeFromExtension;
    }

    public static Uri getShareUri(Activity activity, File file) {
        if (activity == null) {
            return null;
        }
        File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdir();
        }
        File file2 = new File(externalFilesDir, file.getName());
        // The copy in the app's external Downloads folder keeps the file name and replaces any
        // earlier one.
        if (!copyFile(file, file2)) {
            return null;
        }
        try {
            // The authority must match a FileProvider declared in the manifest; files outside its
            // paths raise IllegalArgumentException, returned as null.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file2);
        } catch (IllegalArgumentException unused) {
            return null;
        }
    }

    public static long getStorageSize() {
        Context appContext = appContext();
        long j = 0;
        for (File file : appContext.getFilesDir().listFiles()) {
            if (file.isFile()) {
                j += file.length();
            }
        }
        // "fake" is only a name used to locate the databases folder through its parent. Subfolders
        // are not counted in either loop.
        for (File file2 : appContext.getDatabasePath("fake").getParentFile().listFiles()) {
            if (file2.isFile()) {
                j += file2.length();
            }
        }
        return j;
    }

    public static String readInternalFile(String str) {
        byte[] readFileBytes = readFileBytes(new File(appContext().getFilesDir(), str));
        // A missing or empty file gives null, not an empty string.
        if (readFileBytes == null) {
            return null;
        }
        try {
            return new String(readFileBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
            return null;
        }
    }

    public static String readAssetText(String str) {
        try {
            InputStream open = appContext().getAssets().open(str);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bArr = new byte[4096];
            while (true) {
                int read = open.read(bArr);
                if (read < 0) {
                    open.close();
                    return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                }
                byteArrayOutputStream.write(bArr, 0, read);
            }
        } catch (FileNotFoundException unused) {
            // A missing asset gives null.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readFileBytes(File file) {
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        byte[] bArr = new byte[(int) file.length()];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(bArr);
            fileInputStream.close();
            return bArr;
        } catch (FileNotFoundException e) {
            e.getMessage();
            return null;
        } catch (Exception e2) {
            e2.getMessage();
            return null;
        }
    }

    public static String readLocalizedScript(String str, String str2) {
        String readAssetText = readAssetText(buildScriptName(str, str2));
        // Falls back once to "en" when the localized script is missing, e.g. "home.de.js" to
        // "home.en.js"; a missing "en" script returns null.
        return (!(readAssetText == null && !str2.equals("en")) || str2.equals("en")) ? readAssetText : readLocalizedScript(str, "en");
    }

    public static void writeInternalFile(String str, String str2) {
        File file = new File(appContext().getFilesDir(), str);
        try {
            // Passing false truncates any existing content; write errors are swallowed.
            FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            fileOutputStream.write(str2.getBytes("UTF-8"));
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.getMessage();
        }
    }
}

/*
 * Static helpers for app storage: reading and writing UTF-8 text in the internal files directory,
 * reading asset text with an English fallback for localized scripts, totalling stored bytes,
 * guessing MIME types, and copying a file into the external Downloads folder so it can be shared
 * through a FileProvider URI. Most failures are caught and turned into a null or false result
 * rather than thrown, so callers must check for those values.
 */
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
     * Replaces the target and copies all of the source through a channel transfer. Returns false
     * on any IOException, including one from a missing source.
     */
    private static boolean copyFile(File source, File target) {
        try {
            if (target.exists()) {
                target.delete();
            }
            target.createNewFile();
            FileChannel sourceChannel = new FileInputStream(source).getChannel();
            FileChannel targetChannel = new FileOutputStream(target).getChannel();
            targetChannel.transferFrom(sourceChannel, 0L, sourceChannel.size());
            sourceChannel.close();
            targetChannel.close();
            return true;
        } catch (IOException e) {
            e.getMessage();
            return false;
        }
    }

    public static void deleteInternalFile(String name) {
        appContext().deleteFile(name);
    }

    /**
     * Matches names in the internal files directory by suffix. For example, ".tmp" deletes both
     * "a.tmp" and "b.tmp".
     */
    public static void deleteFilesEndingWith(String suffix) {
        Context appContext = appContext();
        String[] fileList = appContext.fileList();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].endsWith(suffix)) {
                appContext.deleteFile(fileList[i]);
            }
        }
    }

    private static Context appContext() {
        return BaseApplication.getInstance().getApplicationContext();
    }

    /**
     * For example, ("Intro", "de") gives "intro.de.js".
     */
    private static String buildScriptName(String name, String language) {
        return name.toLowerCase() + "." + language + ".js";
    }

    public static int countLines(String assetName) {
        // Splits on CRLF only, so text with LF-only line endings counts as one line. Trailing
        // empty lines are not counted because split drops trailing empty strings.
        return readAssetText(assetName).split("\r\n").length;
    }

    public static String getMimeType(File file) {
        String extension;
        String absolutePath = file.getAbsolutePath();
        if (absolutePath == null) {
            return null;
        }
        // The extension is taken after the last dot of the whole path, so "/x/photo.PNG" gives
        // "png", while "/data.dir/file" gives "dir/file", which has no known type and falls back
        // to image/jpeg.
        if (absolutePath.lastIndexOf(".") != -1) {
            extension = absolutePath.substring(absolutePath.lastIndexOf(".") + 1).toLowerCase().trim();
        } else {
            extension = "jpg";
        }
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeTypeFromExtension == null ? "image/jpeg" : mimeTypeFromExtension;
    }

    /**
     * Copies the file into the app's external Downloads folder under its own name and returns a
     * content URI for it. The authority is the package name plus ".fileprovider". Returns null if
     * the copy fails or the provider does not accept the path.
     */
    public static Uri getShareUri(Activity activity, File file) {
        if (activity == null) {
            return null;
        }
        File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdir();
        }
        File copy = new File(externalFilesDir, file.getName());
        if (!copyFile(file, copy)) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", copy);
        } catch (IllegalArgumentException unused) {
            return null;
        }
    }

    /**
     * Adds up the lengths of plain files directly inside the files and databases directories.
     * Subdirectories are not walked.
     */
    public static long getStorageSize() {
        Context appContext = appContext();
        long size = 0;
        for (File file : appContext.getFilesDir().listFiles()) {
            if (file.isFile()) {
                size += file.length();
            }
        }
        // The "fake" name is used only to reach its parent, which is the databases directory.
        for (File file : appContext.getDatabasePath("fake").getParentFile().listFiles()) {
            if (file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    public static String readInternalFile(String name) {
        byte[] readFileBytes = readFileBytes(new File(appContext().getFilesDir(), name));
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

    /**
     * Reads the whole asset in 4 KB chunks and decodes it as UTF-8. Returns null when the asset is
     * missing or a read fails.
     */
    public static String readAssetText(String name) {
        try {
            InputStream open = appContext().getAssets().open(name);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (true) {
                int read = open.read(buffer);
                if (read < 0) {
                    open.close();
                    return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (FileNotFoundException unused) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a missing or empty file. The buffer is sized from the file length and
     * filled by a single read call.
     */
    public static byte[] readFileBytes(File file) {
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytes);
            fileInputStream.close();
            return bytes;
        } catch (FileNotFoundException e) {
            e.getMessage();
            return null;
        } catch (Exception e2) {
            e2.getMessage();
            return null;
        }
    }

    public static String readLocalizedScript(String name, String language) {
        String readAssetText = readAssetText(buildScriptName(name, language));
        // Returns the text when it was found or when the language is already "en"; otherwise it
        // retries with "en". For example, ("Intro", "fr") with no intro.fr.js loads intro.en.js,
        // and if that is missing too, the result is null and the recursion stops.
        return (!(readAssetText == null && !language.equals("en")) || language.equals("en")) ? readAssetText : readLocalizedScript(name, "en");
    }

    public static void writeInternalFile(String name, String text) {
        File file = new File(appContext().getFilesDir(), name);
        try {
            // Opening with append set to false overwrites any existing content. Write errors are
            // caught and the method returns without any signal.
            FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            fileOutputStream.write(text.getBytes("UTF-8"));
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.getMessage();
        }
    }
}

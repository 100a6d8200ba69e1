package app.storage;

import app.account.AppController;

import app.form.FormListener;

import com.rennevan.BaseApplication;

import app.form.MessageType;

import ui.widget.ImageLoader;

import ui.widget.UiUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Caches files on disk in one folder per key, where the folder is named after the key's
 * String.hashCode and is expected to hold a single file.
 */
public abstract class FileCache {
    /**
     * Resolved lazily by getCacheDir and kept for the life of the process once it is non-null.
     */
    private static File cacheDir;

    /**
     * Deletes the cache directory itself along with its contents, then empties the image loader's
     * cache if one has been set.
     */
    public static void clearCache() {
        deleteRecursive(getCacheDir());
        ImageLoader helper = UiUtils.imageLoader;
        if (helper != null) {
            helper.clear();
        }
    }

    /**
     * Depth-first: children go first because File.delete fails on a non-empty directory. It stops
     * at the first child that can't be deleted and returns false.
     */
    private static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (!deleteRecursive(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Keys pass through buildAuthUrl before hashing. The copy keeps the source file name and is
     * skipped when nothing is cached.
     */
    public static void copyCached(String sourceId, String targetId) {
        String sourceKey = AppController.getSettingsManager().buildAuthUrl(sourceId);
        String targetKey = AppController.getSettingsManager().buildAuthUrl(targetId);
        File cached = findCachedFile(sourceKey);
        if (cached != null) {
            try (FileInputStream in = new FileInputStream(cached)) {
                // Passing the source file's name makes the target folder hold a file with the same
                // name as the source.
                saveStreamQuietly(targetKey, cached.getName(), in);
            } catch (IOException unused) {
            }
        }
    }

    /**
     * Prefers the external cache directory and falls back to the internal one when external
     * storage is unavailable.
     */
    private static File getCacheDir() {
        if (cacheDir == null) {
            cacheDir = BaseApplication.getInstance().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = BaseApplication.getInstance().getCacheDir();
            }
        }
        return cacheDir;
    }

    public static File findCachedFile(String key) {
        // For example, the key "abc" hashes to 96354, so its folder is <cacheDir>/96354. Different
        // keys with equal hashes share one folder.
        String hash = String.valueOf(key.hashCode());
        File file = new File(getCacheDir() + File.separator + hash + File.separator);
        if (file.isDirectory() && file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles.length > 0) {
                // Returns whichever entry listFiles yields first. This only picks the right file
                // while saveStream's one-file-per-folder rule holds.
                return listFiles[0];
            }
        }
        return null;
    }

    /*
     * Writes the stream into a folder named after the key's hash, replacing what was there,
     * and reports the progress to the listener when the total size is known.
     */
    public static File saveStream(String key, String fileName, InputStream inputStream, int totalSize, FormListener listener, String message) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        String hash = String.valueOf(key.hashCode());
        String separator = File.separator;
        File file = new File(getCacheDir() + separator + hash + separator + fileName);
        // Rejects names that resolve outside the key's folder or into a subfolder, such as "../x"
        // or "a/b", by comparing canonical paths.
        if (!isDirectChild(new File(getCacheDir() + separator + hash), file)) {
            return null;
        }
        boolean showProgress = totalSize > 0 && listener != null;
        // Wiping the key's folder first removes any earlier file under a different name, which
        // keeps exactly one file for findCachedFile to find.
        deleteRecursive(file.getParentFile());
        file.getParentFile().mkdirs();
        if (message == null) {
            message = "Downloading";
        }
        FileOutputStream outputStream = null;
        try {
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[25600];
            int total = 0;
            while (true) {
                int read = inputStream.read(buffer, 0, 25600);
                // A read of 0 also ends the copy, not only end of stream (-1).
                if (read <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
                total += read;
                if (showProgress) {
                    // The multiplication is done in long so large totals can't overflow. For
                    // example, 12800 bytes read of 25600 gives 1280000 / 25600 = 50%. The value is
                    // capped at 100 when the stream is longer than the declared size.
                    int percent = (int) Math.floor(total * 100L / totalSize);
                    if (percent > 100) {
                        percent = 100;
                    }
                    listener.showMessage(message + "\n" + percent + "%", MessageType.PROGRESS);
                }
            }
        } catch (Exception e) {
            // Errors are logged and the partial file is deleted, so nothing is returned or cached.
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception unused) {
                }
            }
        }
        return file;
    }

    private static boolean isDirectChild(File folder, File file) {
        try {
            return folder.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    private static void saveStreamQuietly(String key, String fileName, InputStream inputStream) {
        // A size of 0 and a null listener turn off progress reporting, and the default message is
        // then never shown.
        saveStream(key, fileName, inputStream, 0, null, null);
    }

    public static void saveBytes(String key, String fileName, byte[] data) {
        saveStreamQuietly(key, fileName, new ByteArrayInputStream(data));
    }
}

/*
 * Resolves an image id to a bitmap, shows it in an ImageView and keeps it in a memory cache keyed
 * by id, tint and size. loadImage tries the cache first. It then decodes inline data, tinted
 * drawables, local files and cached downloads directly on the calling thread. Only a download that
 * is not yet in the file cache runs on a background thread, which posts its result back to the
 * view. The requested map ties each view to its latest key, so a finished download is shown only
 * if the view still wants it. show is the one place where bitmaps are rounded and cached.
 */
package ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.WeakHashMap;

import app.account.AppController;
import app.resources.ResourceHelper;
import app.storage.FileCache;
import rennevan.download.HttpDownloader;

/**
 * Loads the images of rows and screens by id: a drawable name (tinted by a colour, "_w" for the
 * white variant), a "data:image/png;base64," value (signatures), a file path, or a URL or file id
 * read from the file cache or downloaded into it. Size -1 keeps the image as it is, -2 makes it
 * round, a positive size decodes files at about that width. Bitmaps are kept in memory until clear.
 */
public class ImageLoader {

    private static final String PNG_DATA = "data:image/png;base64,";

    private final LruCache<String, Bitmap> memoryCache;
    /** The last key asked for each view, so a late download does not land in a reused row */
    private final WeakHashMap<ImageView, String> requested = new WeakHashMap<ImageView, String>();

    public ImageLoader() {
        // An eighth of the heap, counted in kilobytes.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // Example: with a 256 MB heap, maxMemory/1024/8 gives 32768, so the cache holds about 32
        // MB of bitmaps.
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counting in KB matches the unit of maxKb; a bitmap under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void loadImage(String id, String tint, final ImageView imageView, final int size) {
        // An empty id also forgets the view's pending key, so a download still running for this
        // view will not be shown.
        if (id == null || id.length() == 0) {
            requested.remove(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        // Size is part of the key because -2 caches a rounded bitmap and positive sizes decode at
        // different scales; id "a" with tint null and size -2 gives "a|null|-2".
        final String key = id + "|" + tint + "|" + size;
        // Recorded before any branch runs, so a newer call for the same view overrides an older
        // download.
        requested.put(imageView, key);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // Inline data is checked first, so such values are never looked up as drawables, files or
        // URLs.
        if (id.startsWith(PNG_DATA)) {
            byte[] png = Base64.decode(id.substring(PNG_DATA.length()), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        }
        else if (ResourceHelper.findDrawableId(id) > 0) {
            bitmap = ResourceHelper.getTintedBitmap(id, tint);
        }
        else if (new File(id).isFile()) {
            bitmap = decodeFile(new File(id), size);
        }
        else {
            // As for the image page: values not starting with "http" are file ids, "id:" optional.
            String url = id;
            // Example: "id:42" loses its prefix to become "42" before buildAuthUrl; a value
            // starting with "http" is used unchanged.
            if (!url.startsWith("http")) {
                if (url.startsWith("id:")) {
                    url = url.substring(3);
                }
                url = AppController.getSettingsManager().buildAuthUrl(url);
            }
            File cached = FileCache.findCachedFile(url);
            if (cached != null) {
                bitmap = decodeFile(cached, size);
            }
            else {
                // The view is cleared during the download so a reused row does not keep showing
                // its previous image.
                imageView.setImageDrawable(null);
                download(url, key, imageView, size);
                return;
            }
        }
        show(key, bitmap, imageView, size);
    }

    /** Drops the bitmaps held in memory */
    public void clear() {
        memoryCache.evictAll();
    }

    private void download(final String url, final String key, final ImageView imageView, final int size) {
        new Thread(new Runnable() {
            public void run() {
                HttpDownloader downloader = new HttpDownloader();
                File file = downloader.download(url, null, null, null);
                // A failed download leaves the view cleared and caches nothing.
                if (file == null) {
                    return;
                }
                final Bitmap bitmap = decodeFile(file, size);
                // post moves the key check and show onto the view's UI thread, off the download
                // thread.
                imageView.post(new Runnable() {
                    public void run() {
                        // The view may have been given another image meanwhile.
                        if (key.equals(requested.get(imageView))) {
                            show(key, bitmap, imageView, size);
                        }
                    }
                });
            }
        }).start();
    }

    private void show(String key, Bitmap bitmap, ImageView imageView, int size) {
        // When a decode fails the view stays empty and nothing is cached under the key, so the
        // next request tries again.
        if (bitmap == null) {
            imageView.setImageDrawable(null);
            return;
        }
        if (size == -2) {
            bitmap = makeRound(bitmap);
        }
        memoryCache.put(key, bitmap);
        imageView.setImageBitmap(bitmap);
    }

    /** Decodes at the power-of-two step that stays at least size wide */
    private static Bitmap decodeFile(File file, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (size > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sample = 1;
            // Example: width 1000 and size 200 give sample 2 (500 ≥ 200), then 4 (250 ≥ 200), and
            // stop before 8 (125 < 200), so the file decodes 250 wide.
            while (options.outWidth / (sample * 2) >= size) {
                sample *= 2;
            }
            // New options are needed because the first pass set inJustDecodeBounds, which would
            // return no pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** The centre square of the bitmap, cut to a circle */
    private static Bitmap makeRound(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap round = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        // Example: a 300x200 bitmap gives side 200 and a shift of -50,0, so the circle covers the
        // middle 200 columns.
        shift.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return round;
    }
}

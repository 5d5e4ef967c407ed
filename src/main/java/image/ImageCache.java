/*
 * Each URL maps to a file named by its hash in an images folder of the cache directory. preload
 * fills that file from the network and save fills it from a decoded bitmap, while isCached and
 * getCachedPath let callers find it. A preloaded file appears only whole, because fetch writes
 * through a part file.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import download.DownloadHelper;

/**
 * A file cache of images, keyed by URL, in the app's cache folder.
 */
public class ImageCache {
    private static File fileFor(Context context, String url) {
        // URLs whose hashCode is equal share one file.
        return new File(new File(context.getCacheDir(), "images"), Integer.toHexString(url.hashCode()));
    }

    public static boolean isCached(Context context, String url) {
        return fileFor(context, url).exists();
    }

    public static String getCachedPath(Context context, String url) {
        return fileFor(context, url).getPath();
    }

    // Downloads the image into the cache off the main thread, unless it is there already.
    public static void preload(Context context, String url) {
        if (!isCached(context, url))
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> DownloadHelper.fetch(url, fileFor(context, url), null));
    }

    public static void save(Context context, String url, Bitmap bitmap) {
        File file = fileFor(context, url);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write deletes the file, so it is not later seen as cached.
            file.delete();
        }
    }
}

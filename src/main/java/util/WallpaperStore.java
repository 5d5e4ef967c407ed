/*
 * dir creates the wallpapers folder in the app's files on every call, and fileFor maps any URL or
 * path to the file there with the same last name segment. getUnlockedPath therefore counts a
 * wallpaper as unlocked when that file exists, and isLocal tells stored paths apart by their
 * folder prefix.
 */
package util;

import android.content.Context;

import java.io.File;

/**
 * Unlocked wallpapers, kept for good in the app's files, one file per wallpaper named as in its URL.
 */
public class WallpaperStore {
    public static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "wallpapers");
        dir.mkdirs();
        return dir;
    }

    // A stored path maps to itself.
    public static File fileFor(Context context, String url) {
        return new File(dir(context), new File(url).getName());
    }

    // The stored path of the wallpaper, or null while it is locked; the built-in one is always unlocked.
    public static String getUnlockedPath(Context context, String url) {
        if (url.equals(SavedWallpapers.BUILT_IN))
            return url;
        File file = fileFor(context, url);
        return file.exists() ? file.getPath() : null;
    }

    public static boolean isLocal(Context context, String url) {
        return url.startsWith(dir(context).getPath());
    }
}

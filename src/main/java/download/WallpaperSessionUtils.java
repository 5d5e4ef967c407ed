/*
 * Maps a URL to a file in a session folder of the cache directory, and cleanup empties that
 * folder.
 */
package download;

import android.content.Context;

import java.io.File;

/**
 * The videos downloaded for this session, apart from unlocked ones, which WallpaperStore keeps.
 */
public class WallpaperSessionUtils {
    private static File dir(Context context) {
        return new File(context.getCacheDir(), "session");
    }

    public static File fileFor(Context context, String url) {
        // new File(url).getName() keeps the part after the last slash, so two URLs with the same
        // file name share one file.
        return new File(dir(context), new File(url).getName());
    }

    public static void cleanup(Context context) {
        File[] files = dir(context).listFiles();
        if (files == null)
            return;
        for (File file : files)
            file.delete();
    }
}

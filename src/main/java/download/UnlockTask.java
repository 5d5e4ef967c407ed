/*
 * Copies a wallpaper into WallpaperStore on a background thread and calls the listener on the main
 * thread only if the copy succeeded. When a session copy exists, its file URI is given to fetch
 * instead of the network URL, so the stored file is copied from disk.
 */
package download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import util.WallpaperStore;

/**
 * Stores a wallpaper for good, from this session's copy when there is one, then reports it unlocked.
 * A failure unlocks nothing.
 */
public class UnlockTask extends AsyncTask<Void, Void, Boolean> {

    public interface Listener {
        void onUnlocked();
    }

    private final Context context;
    private final Listener listener;
    private final String url;

    public UnlockTask(Context context, Listener listener, String url) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File session = WallpaperSessionUtils.fileFor(context, url);
        // Both files are named after the URL's last path segment, so ".../media/neon1.mp4" becomes
        // neon1.mp4 in each folder.
        return DownloadHelper.fetch(session.exists() ? session.toURI().toString() : url,
                WallpaperStore.fileFor(context, url), null);
    }

    @Override
    protected void onPostExecute(Boolean stored) {
        if (stored)
            listener.onUnlocked();
    }
}

/*
 * fetch is the shared copy routine, used here and by the catalogue, image and unlock code. An
 * instance drives one session download at a time. start either hands a URL that is not http
 * straight to the listener, or shows the progress bar and runs SessionDownload on the thread pool.
 * SessionDownload reuses an existing session file or fetches it, updates the bar, and then on the
 * main thread either hides the bar on failure or passes the local path on. cancel stops the
 * running task and reports it only if the cancel took effect.
 */
package download;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.function.IntConsumer;

/**
 * Gets a wallpaper's video for this session, showing the progress, and hands it on to be played.
 */
public class DownloadHelper {

    private final Activity activity;
    private final DownloadCallbacks.Listener listener;
    private final ProgressBar progress;
    private SessionDownload task;

    public DownloadHelper(Activity activity, DownloadCallbacks.Listener listener, ProgressBar progress) {
        this.activity = activity;
        this.listener = listener;
        this.progress = progress;
    }

    /**
     * Copies url into dest through a partial file, so dest is either whole or absent. progress, when
     * given, gets the percentage done while the size is known. Returns whether dest was written.
     */
    public static boolean fetch(String url, File dest, IntConsumer progress) {
        File part = new File(dest.getPath() + ".part");
        // dest must have a parent directory, since getParentFile would be null otherwise; mkdirs
        // leaves an existing one as it is.
        dest.getParentFile().mkdirs();
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The size is -1 when the server gives no length, and then no progress is reported;
            // with a known size, 4096 of 8192 bytes done reports 50.
            long size = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null && size > 0)
                        progress.accept((int) (done * 100 / size));
                }
            }
            // The rename happens only after try-with-resources has closed both streams, so dest
            // never holds a partial copy.
            return part.renameTo(dest);
        } catch (IOException e) {
            part.delete();
            return false;
        }
    }

    // A built-in or local wallpaper plays at once; a remote one once its session copy is whole.
    public void start(String url) {
        // Anything that does not start with http, such as an android.resource URI or a stored
        // path, plays at once.
        if (!url.startsWith("http")) {
            listener.onVideoReady(url);
            return;
        }
        progress.setProgress(0);
        progress.setVisibility(View.VISIBLE);
        task = new SessionDownload();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void cancel() {
        // cancel(true) returns false once the task has finished or was already cancelled, so
        // onDownloadCancelled fires at most once per download.
        if (task != null && task.cancel(true))
            listener.onDownloadCancelled();
        task = null;
    }

    public void hide() {
        progress.setVisibility(View.GONE);
    }

    private class SessionDownload extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... urls) {
            File file = WallpaperSessionUtils.fileFor(activity, urls[0]);
            // An existing session file counts as complete, because fetch creates it only by
            // renaming a finished part file.
            return file.exists() || fetch(urls[0], file, this::publishProgress) ? file.getPath() : null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progress.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String path) {
            if (path == null)
                hide();
            else
                listener.onVideoReady(path);
        }
    }
}

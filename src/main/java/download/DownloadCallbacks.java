/*
 * Declares how DownloadHelper reports a video that is ready to play or a download that was
 * cancelled.
 */
package download;

public class DownloadCallbacks {
    public interface Listener {
        // url is what to play: a local copy, or the wallpaper itself when it needs no download
        void onVideoReady(String url);

        void onDownloadCancelled();
    }
}

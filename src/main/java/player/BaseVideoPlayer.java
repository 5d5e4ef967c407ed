/*
 * Wraps one ExoPlayer, bound to the given PlayerView from construction until release, and turns
 * player events into three overridable methods that do nothing by default. play replaces whatever
 * was playing with the new URL and starts at once. After release the player is gone, so the
 * instance cannot play again.
 */
package player;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

/**
 * Plays a video in a PlayerView with ExoPlayer. Subclasses hook onReady (ready to play), onFirstFrame
 * (first frame drawn) and onVideoStarted (playback started).
 */
public class BaseVideoPlayer {

    private final ExoPlayer player;
    private final PlayerView playerView;

    public BaseVideoPlayer(Context context, PlayerView playerView) {
        this.playerView = playerView;
        player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // This fires on every change to STATE_READY, so onReady can run again after a seek
                // or a rebuffer.
                if (state == Player.STATE_READY)
                    onReady();
            }

            @Override
            public void onRenderedFirstFrame() {
                onFirstFrame();
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // This also fires again each time playback resumes after a pause.
                if (isPlaying)
                    onVideoStarted();
            }
        });
        playerView.setPlayer(player);
    }

    public void play(String url) {
        play(url, false);
    }

    public void play(String url, boolean loop) {
        player.setRepeatMode(loop ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.play();
    }

    public void release() {
        // Detaching the view first means it never holds a released player.
        playerView.setPlayer(null);
        player.release();
    }

    public void onReady() {
    }

    public void onFirstFrame() {
    }

    public void onVideoStarted() {
    }
}

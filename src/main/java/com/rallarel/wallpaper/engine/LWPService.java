/*
 * Each engine builds its own ExoPlayer when its surface appears and frees it when the surface or
 * the engine goes away, so player is non-null only between those calls. load reads the chosen path
 * from WallpaperPrefs and remembers it in wallpaper, which is therefore set whenever player is.
 * onVisibilityChanged reloads only when the stored choice differs from the remembered one, so a
 * change made while hidden takes effect the next time the wallpaper is shown.
 */
package com.rallarel.wallpaper.engine;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import wallpaper.WallpaperPrefs;

/**
 * The live wallpaper: plays the wallpaper that WallpaperPrefs holds, looping and silent, on the
 * engine's surface while it is visible.
 */
public class LWPService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private class VideoEngine extends Engine {

        private ExoPlayer player;
        private String wallpaper;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Frees any player left over from an earlier surface before a new one is made.
            releasePlayer();
            player = new ExoPlayer.Builder(LWPService.this).build();
            player.setVideoSurface(holder.getSurface());
            player.setVolume(0f);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            // Playback starts now only if the wallpaper is already visible; otherwise
            // onVisibilityChanged starts it later.
            player.setPlayWhenReady(isVisible());
            load();
        }

        // Plays the wallpaper chosen last, also when it was set while this engine ran.
        private void load() {
            wallpaper = WallpaperPrefs.getWallpaper(LWPService.this);
            player.setMediaItem(MediaItem.fromUri(wallpaper));
            player.prepare();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Visibility can change while there is no surface, and then there is no player to
            // drive.
            if (player == null)
                return;
            if (visible && !wallpaper.equals(WallpaperPrefs.getWallpaper(LWPService.this)))
                load();
            player.setPlayWhenReady(visible);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            releasePlayer();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            releasePlayer();
            super.onDestroy();
        }

        private void releasePlayer() {
            if (player != null)
                player.release();
            player = null;
        }
    }
}

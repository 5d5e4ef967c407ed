/*
 * Reads and writes the chosen wallpaper URI under preference key "w1", defaulting to the built-in
 * wallpaper when none is stored.
 */
package wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import util.SavedWallpapers;

public class WallpaperPrefs {
    public static String getWallpaper(Context context) {
        return PrefsHelper.getPrefs(context).getString("w1", SavedWallpapers.BUILT_IN);
    }
    public static void setWallpaper(Context context, String uri) {
        SharedPreferences.Editor ed = PrefsHelper.getPrefs(context).edit();
        ed.putString("w1", uri);
        // apply saves in the background, so the caller is not blocked on disk writes.
        ed.apply();
    }
}

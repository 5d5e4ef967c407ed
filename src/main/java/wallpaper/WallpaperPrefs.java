package wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

public class WallpaperPrefs {
    public static String getWallpaper(Context context) {
        // Falls back to the built-in default URI until setWallpaper has stored one.
        return PrefsHelper.getPrefs(context).getString("w1", "android.resource://rallarel.wallpaper.magenta/2131820544");
    }
    public static void setWallpaper(Context context, String uri) {
        SharedPreferences.Editor ed = PrefsHelper.getPrefs(context).edit();
        // Key must match the one getWallpaper reads.
        ed.putString("w1", uri);
        ed.apply();
    }
}

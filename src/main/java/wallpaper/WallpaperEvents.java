/*
 * Each event number is counted under its own key, so event 7 is counted under "event_7", starting
 * from 0.
 */
package wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records each reported event as a count in the preferences.
 */
public class WallpaperEvents {
    public static void report(Context context, int event) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        prefs.edit().putInt("event_" + event, prefs.getInt("event_" + event, 0) + 1).apply();
    }
}

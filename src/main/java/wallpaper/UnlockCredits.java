/*
 * Reads the credits int, which has the start value until it is first written, and writes it back
 * lowered.
 */
package wallpaper;

import android.content.Context;

/**
 * The keys left for unlocking wallpapers, kept in the preferences.
 */
public class UnlockCredits {
    // what a new install starts with
    private static final int START_CREDITS = 3;

    public static int getCredits(Context context) {
        return PrefsHelper.getPrefs(context).getInt("credits", START_CREDITS);
    }

    public static void consume(Context context, int count) {
        // The count never goes below 0: consuming 5 of 3 leaves 0.
        PrefsHelper.getPrefs(context).edit().putInt("credits", Math.max(0, getCredits(context) - count)).apply();
    }
}

/*
 * Adds a white TextView to the given layout and writes the current unlock-key count from
 * UnlockCredits into it whenever the shared preferences change. resume registers the listener and
 * refreshes at once, and pause unregisters it, so the two calls must pair with the host's
 * lifecycle.
 */
package app.pritatra;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import wallpaper.PrefsHelper;
import wallpaper.UnlockCredits;

/**
 * Shows the unlock keys left in the given layout, kept current while resumed.
 */
public class UnlockKeyView implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final Activity activity;
    private final TextView countView;

    public UnlockKeyView(Activity activity, RelativeLayout layout) {
        this.activity = activity;
        countView = new TextView(activity);
        countView.setTextColor(Color.WHITE);
        layout.addView(countView);
    }

    public void resume() {
        PrefsHelper.getPrefs(activity).registerOnSharedPreferenceChangeListener(this);
        // Passing nulls is harmless because the handler ignores its arguments, and this call picks
        // up any change made while paused.
        onSharedPreferenceChanged(null, null);
    }

    public void pause() {
        PrefsHelper.getPrefs(activity).unregisterOnSharedPreferenceChangeListener(this);
    }

    public void showNoKeys() {
        Toast.makeText(activity, "No keys left", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        countView.setText("\uD83D\uDD11 " + UnlockCredits.getCredits(activity));
    }
}

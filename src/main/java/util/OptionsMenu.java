/*
 * Builds a list dialog with one item over the given activity; any choice starts ActivitySaved,
 * because the click listener ignores which item was chosen.
 */
package util;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.rallarel.wallpaper.saved.ActivitySaved;

/**
 * The "more" menu, whose entry leads to the saved wallpapers.
 */
public class OptionsMenu {

    private final Activity activity;

    public OptionsMenu(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(new String[] {"Saved wallpapers"},
                        (dialog, which) -> activity.startActivity(new Intent(activity, ActivitySaved.class)))
                .show();
    }
}

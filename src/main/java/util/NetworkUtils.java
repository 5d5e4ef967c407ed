/*
 * Static helpers for connectivity, the no-internet toast and the live wallpaper. isConnected reads
 * the active network info, and isLiveWallpaperActive compares the current wallpaper's component
 * with LWPService. openWallpaperPicker starts the system screen for choosing a live wallpaper,
 * with the given service preselected.
 */
package util;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.rallarel.wallpaper.engine.LWPService;

import rallarel.wallpaper.magenta.R;

public class NetworkUtils {
    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static void showNoConnection(Context context) {
        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    // Whether this app's LWPService is the live wallpaper in use.
    public static boolean isLiveWallpaperActive(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // A static image wallpaper has no WallpaperInfo, so it counts as inactive.
        return info != null && info.getComponent().equals(new ComponentName(context, LWPService.class));
    }

    public static void openWallpaperPicker(Activity activity, ComponentName service) {
        activity.startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, service));
    }
}

/*
 * Starts the ad library with the id from resources and the app's test-mode flag, passing the
 * application context rather than the activity.
 */
package core;

import android.app.Activity;

import com.rallarel.wallpaper.MyAplication;
import com.unity3d.ads.UnityAds;

import rallarel.wallpaper.magenta.R;

public class AdsInitializer {
    public static void initialize(Activity activity) {
        UnityAds.initialize(activity.getApplicationContext(), activity.getString(R.string.unity_ads),
                MyAplication.testMode, null);
    }
}

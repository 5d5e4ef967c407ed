/*
 * Holds a static flag, false unless set at run time, that AdsInitializer reads when it starts the
 * ad library.
 */
package com.rallarel.wallpaper;

import android.app.Application;

public class MyAplication extends Application {
    // Ads are requested in the ad service's test mode while this is set.
    public static boolean testMode = false;
}

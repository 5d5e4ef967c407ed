/*
 * Shows an interstitial Unity Ads placement before applying a live wallpaper. initWithWallpaper
 * stores the id and initializes the SDK, whose callback loads the ad. openWallpaper saves the
 * choice, asks for the ad, shows a loading dialog and arms a 3-second timeout. A completed or
 * failed show, or the timeout while the window is still shown, each call launchWallpaper. That
 * cancels the dialog and timer and then either finishes the activity or applies the wallpaper.
 */
package app.pritatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.os.Handler;
import android.widget.Toast;

import com.rallarel.wallpaper.MyAplication;
import com.rallarel.wallpaper.engine.LWPService;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import util.NetworkUtils;

import wallpaper.WallpaperEvents;
import wallpaper.WallpaperPrefs;

import rallarel.wallpaper.magenta.R;

public class WallpaperAdLauncher {

    private final String placementId = "OpenLWP";
    /**
     * adShowPending records a show request made before loading finished, so the load callback can
     * show the ad; adLoadFailed makes the next show request retry the load.
     */
    private boolean adLoaded, adShowPending, adLoadFailed;
    private Activity activity;
    private boolean finishOnLaunch;
    private ProgressDialog loadingDialog;
    private String wallpaperId;
    private Handler timeoutHandler;

    public WallpaperAdLauncher(Activity activity) {
        this(activity, false);
    }

    public WallpaperAdLauncher(Activity activity, boolean finishOnLaunch) {
        this.activity = activity;
        this.finishOnLaunch = finishOnLaunch;
    }

    private void initAds() {
        // Flags are reset before each initialization, so a new wallpaper id starts with no stale
        // load state.
        adLoadFailed = false;
        adLoaded = false;
        adShowPending = false;
        IUnityAdsInitializationListener listener = new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                loadAd();
            }
            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {}
        };
        // Initialization failure is ignored; no ad loads, and the timeout in openWallpaper then
        // launches directly.
        UnityAds.initialize(activity, activity.getResources().getString(R.string.unity_ads), MyAplication.testMode, listener);
    }

    private void loadAd() {
        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String s) {
                adLoaded = true;
                // Shows the ad if openWallpaper asked for it before loading completed.
                if(adShowPending) showAd();
            }

            @Override
            public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                adLoadFailed = true;
            }
        });
    }

    private void cancelPending() {
        // Passing null removes every callback posted to this handler, including the pending
        // timeout.
        if(timeoutHandler != null) timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler = null;
        dismissLoading();
    }

    public void release() {
        cancelPending();
    }

    public void hideLoading() {
        dismissLoading();
    }

    private void dismissLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            }
            catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void launchWallpaper() {
        cancelPending();
        WallpaperEvents.report(activity, 2520);
        // In finish mode the activity is sent to the back and closed instead of opening the
        // picker.
        if(finishOnLaunch) {
            if(activity != null && !activity.isFinishing()) {
                activity.moveTaskToBack(true);
                activity.finish();
            }
            return;
        }
        // If the live wallpaper is already active, a toast is enough; otherwise the system picker
        // is opened for LWPService.
        if(NetworkUtils.isLiveWallpaperActive(activity)) {
            Toast.makeText(activity, "New Live Wallpaper!", Toast.LENGTH_LONG).show();
        }
        else {
            NetworkUtils.openWallpaperPicker(activity, new ComponentName(activity, LWPService.class));
        }
    }

    private void showAd() {
        // Retries a failed load so a later load can still satisfy this request.
        if(adLoadFailed) loadAd();
        // Set before the loaded check, so an ad that finishes loading later is shown by the load
        // callback.
        adShowPending = true;
        if(!adLoaded) return;
        if(activity == null || activity.isFinishing()) return;
        IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                launchWallpaper();
            }

            @Override
            public void onUnityAdsShowStart(String s) {

            }

            @Override
            public void onUnityAdsShowClick(String s) {

            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                launchWallpaper();
            }
        };
        UnityAds.show(activity, placementId, showListener);
    }

    public void initWithWallpaper(String wallpaperId) {
        this.wallpaperId = wallpaperId;

        initAds();
    }
    public void openWallpaper() {
        WallpaperPrefs.setWallpaper(activity, wallpaperId);

        showAd();

        // A second call while the dialog is up still saves the id and requests the ad, but creates
        // no second dialog or timeout.
        if(loadingDialog != null && loadingDialog.isShowing()) return;
        loadingDialog = ProgressDialog.show(activity, "", "Loading... Please wait...", true, false);
        // The no-argument Handler binds to the calling thread's looper, so openWallpaper must be
        // called from a thread with a looper, normally the main thread.
        timeoutHandler = new Handler();
        // If the ad has not been shown after the delay, stop waiting and launch the wallpaper directly
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(activity == null || activity.isFinishing()) return;
                // Clearing the request stops an ad that loads after the timeout from being shown.
                adShowPending = false;
                // Launches only if the activity's root view is still attached and visible.
                if(activity.getWindow().getDecorView().getRootView().isShown()) {
                    launchWallpaper();
                }
            }
        }, 3000L);
    }
}

// Stand-in for the Unity Ads SDK, which no registry serves: only the members this app calls. Like the
// service, it answers later on the main thread: init completes, a load loads, and a show completes
// without showing anything.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum UnityAdsInitializationError {}
    public enum UnityAdsLoadError {}
    public enum UnityAdsShowError {}
    public enum UnityAdsShowCompletionState { COMPLETED }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * gameId and testMode are ignored and initialization always succeeds, unlike the SDK.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        if (listener != null) post(listener::onInitializationComplete);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> listener.onUnityAdsAdLoaded(placementId));
    }

    /**
     * Displays no ad, unlike the SDK, and always reports COMPLETED.
     */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        post(() -> {
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }
}

/*
 * load and show are separate calls, and the listener hears onInterstitialLoaded between them.
 * onInterstitialClosed ends the flow in three cases: a failed load, a failed show, or a show that
 * completes. A caller waiting on closed therefore goes on whichever step fails.
 */
package util;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

/**
 * One interstitial for a placement. A failed load or show counts as closed, so the caller goes on.
 */
public class InterstitialLoader {

    public interface InterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialClosed();
    }

    private final Activity activity;
    private final String placementId;
    private final InterstitialListener listener;

    public InterstitialLoader(Activity activity, String placementId, InterstitialListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String s) {
                listener.onInterstitialLoaded();
            }

            @Override
            public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError error, String s1) {
                // A load failure goes straight to closed, so show is not expected to follow it.
                listener.onInterstitialClosed();
            }
        });
    }

    public void show() {
        UnityAds.show(activity, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError error, String s1) {
                listener.onInterstitialClosed();
            }

            // Start and click need no action; only completion or failure ends the flow.
            @Override
            public void onUnityAdsShowStart(String s) {
            }

            @Override
            public void onUnityAdsShowClick(String s) {
            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState state) {
                listener.onInterstitialClosed();
            }
        });
    }
}

// Plain stand-in for the Unity Ads SDK: nothing initializes, loads or shows, no placement is ever ready and listeners are never
// called back.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    public enum FinishState {
    }

    public enum UnityAdsError {
    }

    public static void addListener(IUnityAdsListener listener) {
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
    }

    public static boolean isReady(String placementId) {
        // Always false, unlike Unity Ads.
        return false;
    }
}

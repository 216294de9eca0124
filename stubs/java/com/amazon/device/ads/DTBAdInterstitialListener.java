// Plain stand-in for the Amazon Publisher Services (APS) ad SDK: interstitial listener. The stand-in never calls it back.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdInterstitialListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdClicked(View view);

    void onAdLeftApplication(View view);

    void onAdOpen(View view);

    void onAdClosed(View view);

    void onImpressionFired(View view);
}

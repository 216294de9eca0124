// Plain stand-in for the Amazon Publisher Services (APS) ad SDK: interstitial. Nothing loads or shows.
package com.amazon.device.ads;

import android.content.Context;

public class DTBAdInterstitial {

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
    }
}

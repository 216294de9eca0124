// Plain stand-in for the AdMob (Google Mobile Ads SDK) banner size: the fixed banner and the
// anchored adaptive size for a width in dp. Nothing loads or shows.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed height 50; AdMob derives it per device.
        return new AdSize(width, BANNER.height);
    }
}

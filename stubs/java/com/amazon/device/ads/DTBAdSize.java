// Plain stand-in for the Amazon Publisher Services (APS) ad SDK: ad slot size and the interstitial slot.
package com.amazon.device.ads;

public class DTBAdSize {

    public DTBAdSize(int width, int height, String slotUuid) {
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) {
            super(0, 0, slotUuid);
        }
    }
}

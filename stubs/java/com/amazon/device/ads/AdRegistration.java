// Plain stand-in for the Amazon Publisher Services (APS) ad SDK: SDK registration. Nothing is registered or loaded.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {

    private static final AdRegistration INSTANCE = new AdRegistration();

    public static AdRegistration getInstance(String appKey, Context context) {
        return INSTANCE;
    }

    public static void useGeoLocation(boolean enabled) {
    }
}

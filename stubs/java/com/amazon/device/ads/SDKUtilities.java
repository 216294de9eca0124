// Plain stand-in for the Amazon Publisher Services (APS) ad SDK: bid info of a response (the stand-in has none).
package com.amazon.device.ads;

public class SDKUtilities {

    public static String getBidInfo(DTBAdResponse response) {
        return "";
    }
}

// Plain stand-in for the Amazon Publisher Services (APS) ad SDK: bid request callback. The stand-in never calls it back.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}

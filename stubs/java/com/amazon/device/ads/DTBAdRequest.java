// Plain stand-in for the Amazon Publisher Services (APS) ad SDK: bid request. It loads nothing.
package com.amazon.device.ads;

public class DTBAdRequest {

    public void setSizes(DTBAdSize... sizes) {
    }

    public void stop() {
    }
}

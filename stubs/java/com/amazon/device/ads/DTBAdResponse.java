// Plain stand-in for the Amazon Publisher Services (APS) ad SDK: bid response (never produced by the stand-in).
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdResponse {

    public Bundle getRenderingBundle() {
        return new Bundle();
    }
}

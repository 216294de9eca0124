// Plain stand-in for the Amazon Publisher Services (APS) ad SDK: banner view. It is an empty view: nothing loads or shows.
package com.amazon.device.ads;

import android.content.Context;
import android.view.View;

public class DTBAdView extends View {

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
    }
}

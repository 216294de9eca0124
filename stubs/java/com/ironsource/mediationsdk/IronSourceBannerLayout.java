// Plain stand-in for the ironSource mediation ad SDK: the banner layout, empty. Its listener is never called back.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {

    public IronSourceBannerLayout(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
    }
}

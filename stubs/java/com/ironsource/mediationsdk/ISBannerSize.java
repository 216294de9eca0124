// Plain stand-in for the ironSource mediation ad SDK: banner size.
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize();
}

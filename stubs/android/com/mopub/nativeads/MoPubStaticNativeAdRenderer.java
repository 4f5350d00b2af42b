// Stand-in for the MoPub ad SDK (com.mopub.nativeads.MoPubStaticNativeAdRenderer): the SDK is not served; keeps the view binder of the ad layout.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}

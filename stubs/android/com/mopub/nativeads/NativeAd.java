// Stand-in for the MoPub ad SDK (com.mopub.nativeads.NativeAd): the SDK is not served; no native ad is ever loaded, so none is created.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final StaticNativeAd baseNativeAd;
    private MoPubNativeEventListener eventListener;

    NativeAd(StaticNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
    }

    public StaticNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.eventListener = listener;
    }
}

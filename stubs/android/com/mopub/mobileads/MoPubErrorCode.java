// Stand-in for the MoPub ad SDK (com.mopub.mobileads.MoPubErrorCode): the SDK is not served; the reason the stand-in gives for every ad it does not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}

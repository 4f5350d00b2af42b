// Stand-in for the MoPub ad SDK (com.mopub.nativeads.NativeErrorCode): the SDK is not served; the reason the stand-in gives for every native ad it does not load.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL(3);

    private final int intCode;

    NativeErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}

// Stand-in for the MoPub ad SDK (com.mopub.nativeads.RequestParameters): the SDK is not served; an empty ad request.
package com.mopub.nativeads;

public class RequestParameters {
    public static class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}

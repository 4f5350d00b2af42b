// Stand-in for the MoPub ad SDK (com.mopub.nativeads.StaticNativeAd): the SDK is not served; holds an ad's extras by name.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class StaticNativeAd {
    private final Map<String, Object> extras = new HashMap<>();

    public Object getExtra(String key) {
        return extras.get(key);
    }
}

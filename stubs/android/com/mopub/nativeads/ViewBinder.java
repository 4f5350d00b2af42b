// Stand-in for the MoPub ad SDK (com.mopub.nativeads.ViewBinder): the SDK is not served; keeps the ad layout id.
package com.mopub.nativeads;

public class ViewBinder {
    public final int layoutId;

    ViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final int layoutId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public ViewBinder build() {
            return new ViewBinder(layoutId);
        }
    }
}

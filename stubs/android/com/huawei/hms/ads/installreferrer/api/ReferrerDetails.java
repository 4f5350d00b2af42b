// Stand-in for Huawei AppGallery's install-referrer API (not served here), which the served Branch.io SDK calls at start.
package com.huawei.hms.ads.installreferrer.api;

public class ReferrerDetails {
    public String getInstallReferrer() {
        return null;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampSeconds() {
        return 0;
    }
}

// Stand-in for Huawei AppGallery's install-referrer API (not served here), which the served Branch.io SDK calls at start.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}

// Stand-in for the MoPub ad SDK (com.mopub.common.SdkInitializationListener): the SDK is not served; called when the stand-in's initialization completes.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}

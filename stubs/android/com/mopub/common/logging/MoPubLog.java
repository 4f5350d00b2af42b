// Stand-in for the MoPub ad SDK (com.mopub.common.logging.MoPubLog): the SDK is not served; only the log levels the app names.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { NONE, DEBUG, INFO }
}

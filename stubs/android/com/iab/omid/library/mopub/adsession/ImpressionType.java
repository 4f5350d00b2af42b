// Stand-in for the OMID ad-session enum ImpressionType shipped inside MoPub (not served); only the constant chat's User.java names.
package com.iab.omid.library.mopub.adsession;

public enum ImpressionType {
    DEFINED_BY_JAVASCRIPT
}

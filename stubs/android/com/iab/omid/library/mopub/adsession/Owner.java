// Stand-in for the OMID ad-session enum Owner shipped inside MoPub (not served); only the constants chat's User.java names.
package com.iab.omid.library.mopub.adsession;

public enum Owner {
    NATIVE,
    NONE
}

// Stand-in for OMID's obfuscated argument check (com.iab.omid.library.mopub.d.e, shipped inside MoPub, not served): a(object, message)
// throws IllegalArgumentException with the message when the object is null, as chat's User.java uses it.
package com.iab.omid.library.mopub.d;

public class e {
    public static void a(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }
}

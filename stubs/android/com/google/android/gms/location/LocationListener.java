// Stand-in for Google Play services Location's LocationListener: the rest of that package is stood in here (see LocationServices), so this interface is too.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

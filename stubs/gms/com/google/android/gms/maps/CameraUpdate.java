/* Stand-in for Google Play services maps (not served in the API this app calls): called members only. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Either bounds with the view size and padding, or a point with a zoom. */
public class CameraUpdate {
    public final LatLngBounds bounds;
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLngBounds bounds, LatLng target, float zoom) {
        this.bounds = bounds;
        this.target = target;
        this.zoom = zoom;
    }
}

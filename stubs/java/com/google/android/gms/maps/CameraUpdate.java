// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps needs Google Play
// services on a device): a camera change, worked out against the map when it is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Target {
        CameraPosition resolve(GoogleMap map);
    }

    final Target target;

    CameraUpdate(Target target) {
        this.target = target;
    }
}

// Stand-in for com.google.android.libraries.places.widget.listener.PlaceSelectionListener (the
// Places SDK is not served by any registry).
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {

    void onPlaceSelected(Place place);

    void onError(Status status);
}

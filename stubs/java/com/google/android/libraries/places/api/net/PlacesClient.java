// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (the Places SDK is not
// served by any registry); GeocoderPlacesClient answers the calls.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {

    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}

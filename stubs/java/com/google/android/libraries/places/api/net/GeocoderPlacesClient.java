// Stand-in for the Places SDK's client (not served by any registry): predictions come from
// android.location.Geocoder, and a prediction's place id carries the found coordinates, name and
// address ("lat,lng|name|address", name and address URI-encoded) so fetchPlace can return them.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Needs no API key or Places.initialize and sends nothing to the Places service; fetchPlace
 * answers at once from the id alone, and session tokens are never read.
 */
public final class GeocoderPlacesClient implements PlacesClient {

    private static final int MAX_RESULTS = 5;
    private static Geocoder geocoder;
    private static Context geocoderContext;

    private final Context context;

    public GeocoderPlacesClient(Context context) {
        this.context = context;
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
        final TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        geocode(context, request.getQuery(), new AddressesCallback() {
            @Override
            public void onAddresses(List<Address> addresses) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Address address : addresses) {
                    // Countries are filtered after the Geocoder's at most five hits return, so a
                    // restricted query may give fewer than five predictions or none.
                    if (!inCountries(address, request.getCountries())) {
                        continue;
                    }
                    Place place = placeFromAddress(address);
                    String full = place.getAddress();
                    // Secondary text is derived here: name "Eiffel Tower" with address "Eiffel
                    // Tower, Paris, France" gives "Paris, France".
                    String secondary = full.startsWith(place.getName())
                            ? full.substring(place.getName().length()).replaceFirst("^[,\\s]+", "")
                            : full;
                    predictions.add(AutocompletePrediction.builder(place.getId())
                            .setPrimaryText(place.getName())
                            .setSecondaryText(secondary)
                            .setFullText(full)
                            .build());
                }
                source.trySetResult(FindAutocompletePredictionsResponse.newInstance(predictions));
            }

            @Override
            public void onError(String message) {
                // Every geocoder failure becomes NETWORK_ERROR here, whatever its cause.
                source.trySetException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, message)));
            }
        });
        return source.getTask();
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        Place decoded = decodePlaceId(request.getPlaceId());
        if (decoded == null) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "Invalid place id: " + request.getPlaceId())));
        }
        List<Place.Field> fields = request.getPlaceFields();
        // Only ID, NAME, ADDRESS and LAT_LNG can be filled; any other requested field stays null
        // in this stub.
        Place place = Place.builder()
                .setId(fields.contains(Place.Field.ID) ? decoded.getId() : null)
                .setName(fields.contains(Place.Field.NAME) ? decoded.getName() : null)
                .setAddress(fields.contains(Place.Field.ADDRESS) ? decoded.getAddress() : null)
                .setLatLng(fields.contains(Place.Field.LAT_LNG) ? decoded.getLatLng() : null)
                .build();
        return Tasks.forResult(FetchPlaceResponse.newInstance(place));
    }

    // ---- shared with the widget stand-ins ----

    public interface AddressesCallback {
        void onAddresses(List<Address> addresses);

        void onError(String message);
    }

    /** Geocodes a free-text query; the callback may run at once or on another thread. */
    public static void geocode(Context context, String query, final AddressesCallback callback) {
        if (query == null || query.trim().isEmpty() || !Geocoder.isPresent()) {
            callback.onAddresses(new ArrayList<Address>());
            return;
        }
        Geocoder shared = sharedGeocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            shared.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    callback.onAddresses(addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onError(errorMessage);
                }
            });
        } else {
            try {
                @SuppressWarnings("deprecation")
                List<Address> addresses = shared.getFromLocationName(query, MAX_RESULTS);
                callback.onAddresses(addresses != null ? addresses : new ArrayList<Address>());
            } catch (IOException e) {
                callback.onError(e.getMessage());
            }
        }
    }

    /** The one Geocoder the stand-ins use, so a test can give it answers (Robolectric's ShadowGeocoder). */
    public static synchronized Geocoder sharedGeocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app, Locale.getDefault());
            geocoderContext = app;
        }
        return geocoder;
    }

    private static boolean inCountries(Address address, List<String> countries) {
        if (countries.isEmpty()) {
            return true;
        }
        for (String country : countries) {
            if (country.equalsIgnoreCase(address.getCountryCode())) {
                return true;
            }
        }
        return false;
    }

    /** A Place whose id encodes its coordinates, name and address. */
    public static Place placeFromAddress(Address address) {
        StringBuilder full = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) == null) continue;
            if (full.length() > 0) full.append(", ");
            full.append(address.getAddressLine(i));
        }
        if (full.length() == 0) {
            for (String part : new String[]{address.getFeatureName(), address.getLocality(),
                    address.getAdminArea(), address.getCountryName()}) {
                if (part == null || part.isEmpty()) continue;
                if (full.length() > 0) full.append(", ");
                full.append(part);
            }
        }
        String fullText = full.toString();
        String name = address.getFeatureName();
        if (name == null || name.isEmpty()) {
            int comma = fullText.indexOf(',');
            name = comma > 0 ? fullText.substring(0, comma) : fullText;
        }
        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
        // Unlike the SDK's opaque ids, this id can be parsed back; Uri.encode escapes any '|' in
        // name or address so decodePlaceId splits into exactly three parts.
        return Place.builder()
                .setId(latLng.latitude + "," + latLng.longitude + "|" + Uri.encode(name) + "|" + Uri.encode(fullText))
                .setName(name)
                .setAddress(fullText)
                .setLatLng(latLng)
                .build();
    }

    /** The Place an id from placeFromAddress stands for, or null if it is not such an id. */
    public static Place decodePlaceId(String placeId) {
        String[] parts = placeId.split("\\|", -1);
        if (parts.length != 3) {
            return null;
        }
        String[] coordinates = parts[0].split(",");
        if (coordinates.length != 2) {
            return null;
        }
        try {
            LatLng latLng = new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));
            return Place.builder()
                    .setId(placeId)
                    .setName(Uri.decode(parts[1]))
                    .setAddress(Uri.decode(parts[2]))
                    .setLatLng(latLng)
                    .build();
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

// Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment (the Places
// SDK is not served by any registry): a search field; on the keyboard's search/done action the
// text is geocoded and the first match (in the set country, if any) is reported as the selected
// place.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.GeocoderPlacesClient;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<Place.Field> placeFields = new ArrayList<>();
    private String country;
    private CharSequence hint = "Search";
    private PlaceSelectionListener listener;
    private EditText input;

    public AutocompleteSupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a bare EditText, without the SDK's search icon or clear button.
        input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setHint(hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString());
                return true;
            }
        });
        return input;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        input = null;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
        return this;
    }

    public AutocompleteSupportFragment setCountry(String country) {
        this.country = country;
        return this;
    }

    public AutocompleteSupportFragment setHint(CharSequence hint) {
        this.hint = hint;
        if (input != null) {
            input.setHint(hint);
        }
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search(String query) {
        GeocoderPlacesClient.geocode(requireContext(), query, new GeocoderPlacesClient.AddressesCallback() {
            @Override
            public void onAddresses(final List<Address> addresses) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK fragment shows a suggestion list for the user to choose from;
                        // here no choice is offered.
                        for (Address address : addresses) {
                            if (country == null || country.equalsIgnoreCase(address.getCountryCode())) {
                                select(GeocoderPlacesClient.placeFromAddress(address));
                                return;
                            }
                        }
                        if (input != null) {
                            input.setError("No results");
                        }
                    }
                });
            }

            @Override
            public void onError(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // Every geocoder failure reaches the listener as NETWORK_ERROR,
                            // whatever its cause.
                            listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, message));
                        }
                    }
                });
            }
        });
    }

    private void select(Place found) {
        if (input != null) {
            input.setText(found.getName());
        }
        if (listener == null) {
            return;
        }
        listener.onPlaceSelected(Place.builder()
                .setId(placeFields.contains(Place.Field.ID) ? found.getId() : null)
                .setName(placeFields.contains(Place.Field.NAME) ? found.getName() : null)
                .setAddress(placeFields.contains(Place.Field.ADDRESS) ? found.getAddress() : null)
                .setLatLng(placeFields.contains(Place.Field.LAT_LNG) ? found.getLatLng() : null)
                .build());
    }
}

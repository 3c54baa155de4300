// Stand-in for the Places SDK's search screen, which answers Autocomplete.IntentBuilder's intent (the
// Places SDK is not served by any registry): a query box; on the keyboard's search action the text is
// geocoded by the device's Geocoder and the matches in the intent's country are listed; a tap returns
// that Place, with the intent's fields, under Autocomplete.EXTRA_PLACE.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.GeocoderPlacesClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Ignores Autocomplete.EXTRA_MODE, so FULLSCREEN and OVERLAY look the same, and never returns the
 * SDK's RESULT_ERROR; a failed search only marks the query box.
 */
public class AutocompleteActivity extends Activity {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Place> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setSingleLine(true);
        query.setHint("Search");
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Searches only on the keyboard action, not while typing as the SDK's screen does.
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> select(found.get(position)));
        root.addView(query);
        root.addView(list);
        setContentView(root);
    }

    private void search(String text) {
        final String country = getIntent().getStringExtra(Autocomplete.EXTRA_COUNTRY);
        GeocoderPlacesClient.geocode(this, text, new GeocoderPlacesClient.AddressesCallback() {
            @Override
            public void onAddresses(final List<Address> addresses) {
                mainHandler.post(() -> {
                    found.clear();
                    adapter.clear();
                    for (Address address : addresses) {
                        // Countries are matched among the Geocoder's at most five hits, not by the
                        // search itself.
                        if (country == null || country.equalsIgnoreCase(address.getCountryCode())) {
                            Place place = GeocoderPlacesClient.placeFromAddress(address);
                            found.add(place);
                            adapter.add(place.getAddress());
                        }
                    }
                    if (found.isEmpty()) {
                        query.setError("No results");
                    }
                });
            }

            @Override
            public void onError(final String message) {
                mainHandler.post(() -> query.setError(message));
            }
        });
    }

    private void select(Place place) {
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Place picked = Place.builder()
                .setId(fields.contains(Place.Field.ID.name()) ? place.getId() : null)
                .setName(fields.contains(Place.Field.NAME.name()) ? place.getName() : null)
                .setAddress(fields.contains(Place.Field.ADDRESS.name()) ? place.getAddress() : null)
                .setLatLng(fields.contains(Place.Field.LAT_LNG.name()) ? place.getLatLng() : null)
                .build();
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, picked));
        finish();
    }
}

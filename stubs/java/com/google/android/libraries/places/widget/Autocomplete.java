// Stand-in for com.google.android.libraries.places.widget.Autocomplete (the Places SDK is not
// served by any registry). build() gives an Intent for action ACTION_AUTOCOMPLETE carrying the
// mode, fields and country, which the stand-in's AutocompleteActivity answers; getPlaceFromIntent
// reads the Place that screen put into the result under EXTRA_PLACE.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.widget.AUTOCOMPLETE";
    public static final String EXTRA_MODE = "places/mode";
    public static final String EXTRA_FIELDS = "places/fields";
    public static final String EXTRA_COUNTRY = "places/country";
    public static final String EXTRA_PLACE = "places/selected_place";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        intent.setExtrasClassLoader(Place.class.getClassLoader());
        Place place = intent.getParcelableExtra(EXTRA_PLACE);
        if (place == null) {
            throw new IllegalArgumentException("Intent must contain a Place under " + EXTRA_PLACE);
        }
        return place;
    }

    /**
     * Only setCountry here; the SDK's builder also sets initial query, hint, location bias and
     * type filter.
     */
    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private String country;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = new ArrayList<>(fields);
        }

        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        /**
         * Resolved by action within this app's package, not sent to the SDK's own activity, so the
         * app must declare a matching activity.
         */
        public Intent build(Context context) {
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) {
                fieldNames.add(field.name());
            }
            return new Intent(ACTION_AUTOCOMPLETE)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, fieldNames)
                    .putExtra(EXTRA_COUNTRY, country);
        }
    }
}

// Stand-in for com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest (the
// Places SDK is not served by any registry).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FindAutocompletePredictionsRequest {

    private final String query;
    private final AutocompleteSessionToken sessionToken;
    private final List<String> countries;

    private FindAutocompletePredictionsRequest(Builder builder) {
        query = builder.query;
        sessionToken = builder.sessionToken;
        countries = Collections.unmodifiableList(new ArrayList<>(builder.countries));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public AutocompleteSessionToken getSessionToken() {
        return sessionToken;
    }

    /** ISO 3166-1 alpha-2 codes the results are limited to; empty for no limit. */
    public List<String> getCountries() {
        return countries;
    }

    /**
     * Only query, session token and one country can be set here; the SDK's builder also takes
     * location bias or restriction, type filters and a list of countries.
     */
    public static final class Builder {
        private String query;
        private AutocompleteSessionToken sessionToken;
        private final List<String> countries = new ArrayList<>();

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        /** A null or empty code leaves results unrestricted. */
        public Builder setCountry(String country) {
            countries.clear();
            if (country != null && !country.isEmpty()) {
                countries.add(country);
            }
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}

// Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction (the Places SDK
// is not served by any registry).
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String fullText;

    private AutocompletePrediction(Builder builder) {
        placeId = builder.placeId;
        primaryText = builder.primaryText;
        secondaryText = builder.secondaryText;
        fullText = builder.fullText;
    }

    public static Builder builder(String placeId) {
        return new Builder(placeId);
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(fullText, matchStyle);
    }

    /**
     * Spans the whole text, while the real prediction styles only the parts that matched the
     * query, so highlighting here covers every character.
     */
    private static SpannableString styled(String text, CharacterStyle style) {
        SpannableString result = new SpannableString(text);
        if (style != null && text.length() > 0) {
            result.setSpan(CharacterStyle.wrap(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    public static final class Builder {
        private final String placeId;
        private String primaryText = "";
        private String secondaryText = "";
        private String fullText = "";

        private Builder(String placeId) {
            this.placeId = placeId;
        }

        public Builder setPrimaryText(String text) {
            primaryText = text;
            return this;
        }

        public Builder setSecondaryText(String text) {
            secondaryText = text;
            return this;
        }

        public Builder setFullText(String text) {
            fullText = text;
            return this;
        }

        public AutocompletePrediction build() {
            return new AutocompletePrediction(this);
        }
    }
}

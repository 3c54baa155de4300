// Stand-in for com.google.android.libraries.places.widget.model.AutocompleteActivityMode (the
// Places SDK is not served by any registry).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}

/*
 * Provides the argument-free navigation action from the saved-locations destination to the shops
 * main fragment. Its private constructor means only the static factory method is used.
 */
package com.cyvolia.utrac.buyer.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;

public class SavedLocationsDirections {
  private SavedLocationsDirections() {
  }

  @NonNull
  public static NavDirections actionSavedLocationsToShopsMainFragment() {
    return new ActionOnlyNavDirections(R.id.action_savedLocations_to_shopsMainFragment);
  }
}

/*
 * Gives the argument-free navigation action from the name screen to the location-selection bottom
 * sheet.
 */
package com.cyvolia.utrac.signup.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;

public class NameFragmentDirections {
  private NameFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNameFragmentToSelectLocationBottomSheet() {
    return new ActionOnlyNavDirections(R.id.action_nameFragment_to_selectLocationBottomSheet);
  }
}

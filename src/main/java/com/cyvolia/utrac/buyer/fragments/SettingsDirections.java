/*
 * Offers three navigation actions without arguments from the settings screen: to the shops main
 * screen, to notifications and to saved locations. Each call wraps a fixed action id in a new
 * ActionOnlyNavDirections.
 */
package com.cyvolia.utrac.buyer.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;

public class SettingsDirections {
  private SettingsDirections() {
  }

  @NonNull
  public static NavDirections actionSettingsToShopsMainFragment() {
    return new ActionOnlyNavDirections(R.id.action_settings_to_shopsMainFragment);
  }

  @NonNull
  public static NavDirections actionSettingsToNotifications() {
    return new ActionOnlyNavDirections(R.id.action_settings_to_notifications);
  }

  @NonNull
  public static NavDirections actionSettingsToSavedLocations() {
    return new ActionOnlyNavDirections(R.id.action_settings_to_savedLocations);
  }
}

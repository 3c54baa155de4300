/*
 * Carries the single string argument shopMenuItem for an item-details bottom sheet opened through
 * Android Navigation. fromBundle requires the key to be present with a non-null string and stores
 * it in a private HashMap. The nested Builder sets the same key after a null check, and toBundle
 * writes it back under the same name, so the two round-trip.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ItemDetailsBottomSheetArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ItemDetailsBottomSheetArgs() {
  }

  private ItemDetailsBottomSheetArgs(HashMap argumentsMap) {
    arguments.putAll(argumentsMap);
  }

  /**
   * Throws IllegalArgumentException when the key is absent, and also when it is present but
   * getString yields null, which includes a value stored under that key with a type other than
   * String.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static ItemDetailsBottomSheetArgs fromBundle(@NonNull Bundle bundle) {
    ItemDetailsBottomSheetArgs __result = new ItemDetailsBottomSheetArgs();
    bundle.setClassLoader(ItemDetailsBottomSheetArgs.class.getClassLoader());
    if (bundle.containsKey("shopMenuItem")) {
      String shopMenuItem;
      shopMenuItem = bundle.getString("shopMenuItem");
      if (shopMenuItem == null) {
        throw new IllegalArgumentException("Argument \"shopMenuItem\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("shopMenuItem", shopMenuItem);
    } else {
      throw new IllegalArgumentException("Required argument \"shopMenuItem\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getShopMenuItem() {
    return (String) arguments.get("shopMenuItem");
  }

  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("shopMenuItem")) {
      String shopMenuItem = (String) arguments.get("shopMenuItem");
      __result.putString("shopMenuItem", shopMenuItem);
    }
    return __result;
  }

  /**
   * Equal only for the exact same class with the same presence and value of shopMenuItem.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ItemDetailsBottomSheetArgs that = (ItemDetailsBottomSheetArgs) object;
    if (arguments.containsKey("shopMenuItem") != that.arguments.containsKey("shopMenuItem")) {
      return false;
    }
    if (getShopMenuItem() != null ? !getShopMenuItem().equals(that.getShopMenuItem()) : that.getShopMenuItem() != null) {
      return false;
    }
    return true;
  }

  /**
   * With one field the hash is 31 plus the string's hash. For shopMenuItem "a", whose hash is 97,
   * the result is 128.
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getShopMenuItem() != null ? getShopMenuItem().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ItemDetailsBottomSheetArgs{"
        + "shopMenuItem=" + getShopMenuItem()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(ItemDetailsBottomSheetArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Rejects null before storing, so every Builder made this way starts with the key set.
     */
    public Builder(@NonNull String shopMenuItem) {
      if (shopMenuItem == null) {
        throw new IllegalArgumentException("Argument \"shopMenuItem\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopMenuItem", shopMenuItem);
    }

    /**
     * Copies the staged map, so a later setShopMenuItem call does not alter an instance already
     * built.
     */
    @NonNull
    public ItemDetailsBottomSheetArgs build() {
      ItemDetailsBottomSheetArgs result = new ItemDetailsBottomSheetArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setShopMenuItem(@NonNull String shopMenuItem) {
      if (shopMenuItem == null) {
        throw new IllegalArgumentException("Argument \"shopMenuItem\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopMenuItem", shopMenuItem);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getShopMenuItem() {
      return (String) arguments.get("shopMenuItem");
    }
  }
}

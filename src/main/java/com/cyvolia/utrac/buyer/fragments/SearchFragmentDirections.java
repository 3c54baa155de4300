/*
 * Builds the navigation action that carries a shop's id, name, image, icon, location, optional
 * past order, order flag and owner id from the search screen to the shop menu screen. The static
 * factory creates the action, and the chainable setters can replace single values afterwards. The
 * navigation library then reads the Bundle from getArguments together with the action id. All
 * values live in one map keyed by argument name, which the getters, equals, hashCode and toString
 * read back. Non-null arguments are checked on every write, so pastOrder is the only value that
 * can hold null.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;
import com.parse.ParseGeoPoint;

import java.io.Serializable;
import java.util.HashMap;

public class SearchFragmentDirections {
  private SearchFragmentDirections() {
  }

  /**
   * This is the only way to create the action, since its constructor is private. It passes all
   * eight values through unchanged, so the first null among the non-null arguments, in parameter
   * order, throws IllegalArgumentException.
   */
  public static ActionSearchFragmentToShopsMenuFragment actionSearchFragmentToShopsMenuFragment(
      @NonNull String shopID, @NonNull String shopName, @NonNull String shopImg,
      @NonNull String shopIcon, @NonNull ParseGeoPoint shopLocation, @Nullable String pastOrder,
      boolean isOrder, @NonNull String shopUserId) {
    return new ActionSearchFragmentToShopsMenuFragment(shopID, shopName, shopImg, shopIcon, shopLocation, pastOrder, isOrder, shopUserId);
  }

  public static class ActionSearchFragmentToShopsMenuFragment implements NavDirections {
    /**
     * Maps each argument name to its value. The constructor puts all eight keys and the setters
     * only overwrite them, so every key stays present for the life of the object. isOrder is
     * stored boxed as a Boolean.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Each non-null argument is checked just before it is stored. A failure partway through throws
     * before the object is returned, so a half-filled instance is never handed out.
     */
    private ActionSearchFragmentToShopsMenuFragment(@NonNull String shopID,
        @NonNull String shopName, @NonNull String shopImg, @NonNull String shopIcon,
        @NonNull ParseGeoPoint shopLocation, @Nullable String pastOrder, boolean isOrder,
        @NonNull String shopUserId) {
      if (shopID == null) {
        throw new IllegalArgumentException("Argument \"shopID\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopID", shopID);
      if (shopName == null) {
        throw new IllegalArgumentException("Argument \"shopName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopName", shopName);
      if (shopImg == null) {
        throw new IllegalArgumentException("Argument \"shopImg\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopImg", shopImg);
      if (shopIcon == null) {
        throw new IllegalArgumentException("Argument \"shopIcon\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopIcon", shopIcon);
      if (shopLocation == null) {
        throw new IllegalArgumentException("Argument \"shopLocation\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopLocation", shopLocation);
      // pastOrder is stored even when null, so its key is still present and getArguments writes a
      // null string for it.
      this.arguments.put("pastOrder", pastOrder);
      this.arguments.put("isOrder", isOrder);
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopUserId", shopUserId);
    }

    /**
     * Replaces the shop id and returns this object so calls can be chained. A null throws before
     * the map changes, so the old value is kept.
     */
    public ActionSearchFragmentToShopsMenuFragment setShopID(@NonNull String shopID) {
      if (shopID == null) {
        throw new IllegalArgumentException("Argument \"shopID\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopID", shopID);
      return this;
    }

    public ActionSearchFragmentToShopsMenuFragment setShopName(@NonNull String shopName) {
      if (shopName == null) {
        throw new IllegalArgumentException("Argument \"shopName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopName", shopName);
      return this;
    }

    public ActionSearchFragmentToShopsMenuFragment setShopImg(@NonNull String shopImg) {
      if (shopImg == null) {
        throw new IllegalArgumentException("Argument \"shopImg\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopImg", shopImg);
      return this;
    }

    public ActionSearchFragmentToShopsMenuFragment setShopIcon(@NonNull String shopIcon) {
      if (shopIcon == null) {
        throw new IllegalArgumentException("Argument \"shopIcon\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopIcon", shopIcon);
      return this;
    }

    public ActionSearchFragmentToShopsMenuFragment setShopLocation(
        @NonNull ParseGeoPoint shopLocation) {
      if (shopLocation == null) {
        throw new IllegalArgumentException("Argument \"shopLocation\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopLocation", shopLocation);
      return this;
    }

    /**
     * Has no null check, so passing null clears the past order while keeping its key.
     */
    public ActionSearchFragmentToShopsMenuFragment setPastOrder(@Nullable String pastOrder) {
      this.arguments.put("pastOrder", pastOrder);
      return this;
    }

    public ActionSearchFragmentToShopsMenuFragment setIsOrder(boolean isOrder) {
      this.arguments.put("isOrder", isOrder);
      return this;
    }

    public ActionSearchFragmentToShopsMenuFragment setShopUserId(@NonNull String shopUserId) {
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopUserId", shopUserId);
      return this;
    }

    /**
     * Copies each map entry into a new Bundle under the same key on every call, so changing the
     * returned Bundle does not change this object. Strings go in with putString and the flag with
     * putBoolean.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("shopID")) {
        String shopID = (String) arguments.get("shopID");
        __result.putString("shopID", shopID);
      }
      if (arguments.containsKey("shopName")) {
        String shopName = (String) arguments.get("shopName");
        __result.putString("shopName", shopName);
      }
      if (arguments.containsKey("shopImg")) {
        String shopImg = (String) arguments.get("shopImg");
        __result.putString("shopImg", shopImg);
      }
      if (arguments.containsKey("shopIcon")) {
        String shopIcon = (String) arguments.get("shopIcon");
        __result.putString("shopIcon", shopIcon);
      }
      if (arguments.containsKey("shopLocation")) {
        ParseGeoPoint shopLocation = (ParseGeoPoint) arguments.get("shopLocation");
        // Chooses how the location is stored: as a Parcelable if ParseGeoPoint implements
        // Parcelable, else as a Serializable if it implements that, else it throws. The null test
        // matters only when the type is not Parcelable, and the constructor and setter never let a
        // null in.
        if (Parcelable.class.isAssignableFrom(ParseGeoPoint.class) || shopLocation == null) {
          __result.putParcelable("shopLocation", (Parcelable) Parcelable.class.cast(shopLocation));
        } else if (Serializable.class.isAssignableFrom(ParseGeoPoint.class)) {
          __result.putSerializable("shopLocation", (Serializable) Serializable.class.cast(shopLocation));
        } else {
          throw new UnsupportedOperationException(ParseGeoPoint.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("pastOrder")) {
        String pastOrder = (String) arguments.get("pastOrder");
        __result.putString("pastOrder", pastOrder);
      }
      if (arguments.containsKey("isOrder")) {
        // Unboxes the stored Boolean. The key is always present, so this never unboxes a null.
        boolean isOrder = (boolean) arguments.get("isOrder");
        __result.putBoolean("isOrder", isOrder);
      }
      if (arguments.containsKey("shopUserId")) {
        String shopUserId = (String) arguments.get("shopUserId");
        __result.putString("shopUserId", shopUserId);
      }
      return __result;
    }

    /**
     * Each getter casts the stored value back to its declared type and returns it as held in the
     * map.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public String getShopID() {
      return (String) arguments.get("shopID");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getShopName() {
      return (String) arguments.get("shopName");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getShopImg() {
      return (String) arguments.get("shopImg");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getShopIcon() {
      return (String) arguments.get("shopIcon");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ParseGeoPoint getShopLocation() {
      return (ParseGeoPoint) arguments.get("shopLocation");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getPastOrder() {
      return (String) arguments.get("pastOrder");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsOrder() {
      // Unboxes the Boolean that the constructor always stores.
      return (boolean) arguments.get("isOrder");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getShopUserId() {
      return (String) arguments.get("shopUserId");
    }

    /**
     * Two actions are equal when they have the same class, every argument matches in presence and
     * value, and the action ids match. For each argument the code first compares whether the key
     * exists, then compares the values with equals, treating two nulls as equal.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSearchFragmentToShopsMenuFragment that = (ActionSearchFragmentToShopsMenuFragment) object;
      if (arguments.containsKey("shopID") != that.arguments.containsKey("shopID")) {
        return false;
      }
      if (getShopID() != null ? !getShopID().equals(that.getShopID()) : that.getShopID() != null) {
        return false;
      }
      if (arguments.containsKey("shopName") != that.arguments.containsKey("shopName")) {
        return false;
      }
      if (getShopName() != null ? !getShopName().equals(that.getShopName()) : that.getShopName() != null) {
        return false;
      }
      if (arguments.containsKey("shopImg") != that.arguments.containsKey("shopImg")) {
        return false;
      }
      if (getShopImg() != null ? !getShopImg().equals(that.getShopImg()) : that.getShopImg() != null) {
        return false;
      }
      if (arguments.containsKey("shopIcon") != that.arguments.containsKey("shopIcon")) {
        return false;
      }
      if (getShopIcon() != null ? !getShopIcon().equals(that.getShopIcon()) : that.getShopIcon() != null) {
        return false;
      }
      if (arguments.containsKey("shopLocation") != that.arguments.containsKey("shopLocation")) {
        return false;
      }
      if (getShopLocation() != null ? !getShopLocation().equals(that.getShopLocation()) : that.getShopLocation() != null) {
        return false;
      }
      if (arguments.containsKey("pastOrder") != that.arguments.containsKey("pastOrder")) {
        return false;
      }
      if (getPastOrder() != null ? !getPastOrder().equals(that.getPastOrder()) : that.getPastOrder() != null) {
        return false;
      }
      if (arguments.containsKey("isOrder") != that.arguments.containsKey("isOrder")) {
        return false;
      }
      // The flag is compared as a plain boolean, so no null handling is needed here.
      if (getIsOrder() != that.getIsOrder()) {
        return false;
      }
      if (arguments.containsKey("shopUserId") != that.arguments.containsKey("shopUserId")) {
        return false;
      }
      if (getShopUserId() != null ? !getShopUserId().equals(that.getShopUserId()) : that.getShopUserId() != null) {
        return false;
      }
      // The action id is a constant, so this check always passes for two objects of this class.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Hashes the same fields that equals compares, in the same order, as result = 31 * result +
     * fieldHash starting from 1, so equal objects give equal hashes. A null field adds 0.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getShopID() != null ? getShopID().hashCode() : 0);
      result = 31 * result + (getShopName() != null ? getShopName().hashCode() : 0);
      result = 31 * result + (getShopImg() != null ? getShopImg().hashCode() : 0);
      result = 31 * result + (getShopIcon() != null ? getShopIcon().hashCode() : 0);
      result = 31 * result + (getShopLocation() != null ? getShopLocation().hashCode() : 0);
      result = 31 * result + (getPastOrder() != null ? getPastOrder().hashCode() : 0);
      // A true flag adds 1 and a false flag adds 0 after the multiply by 31. A value past the int
      // range wraps around, which does not affect hashing.
      result = 31 * result + (getIsOrder() ? 1 : 0);
      result = 31 * result + (getShopUserId() != null ? getShopUserId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * Shows the action id and every argument by name. A null pastOrder prints as null.
     */
    @Override
    public String toString() {
      return "ActionSearchFragmentToShopsMenuFragment(actionId=" + getActionId() + "){"
          + "shopID=" + getShopID()
          + ", shopName=" + getShopName()
          + ", shopImg=" + getShopImg()
          + ", shopIcon=" + getShopIcon()
          + ", shopLocation=" + getShopLocation()
          + ", pastOrder=" + getPastOrder()
          + ", isOrder=" + getIsOrder()
          + ", shopUserId=" + getShopUserId()
          + "}";
    }

    /**
     * This resource id is what the navigation library looks up in the graph when navigating. It is
     * also part of equals, hashCode and toString.
     */
    @Override
    public int getActionId() {
      return R.id.action_searchFragment_to_shopsMenuFragment;
    }
  }
}

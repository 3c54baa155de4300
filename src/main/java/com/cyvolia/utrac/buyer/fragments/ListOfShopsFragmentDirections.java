/*
 * Packages the arguments for one navigation action, from the shop list to the shop menu, as a
 * NavDirections object. The static factory builds the action, and the optional chained setters
 * adjust it. The navigation component then reads getActionId and getArguments to pick the
 * destination and pass it a Bundle. Every value lives in one private map keyed by argument name.
 * The setters write to that map, and the getters, getArguments, equals, hashCode and toString all
 * read from it.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;
import com.parse.ParseGeoPoint;

import java.io.Serializable;
import java.util.HashMap;

public class ListOfShopsFragmentDirections {
  /**
   * The private constructor leaves the static factory method as the only entry point this class
   * offers.
   */
  private ListOfShopsFragmentDirections() {
  }

  /**
   * Callers must pass non-null values for every reference argument except pastOrder, or the
   * constructor throws IllegalArgumentException.
   */
  public static ActionListOfShopsFragmentToShopsMenuFragment actionListOfShopsFragmentToShopsMenuFragment(
      String shopID, String shopName, String shopImg, String shopIcon, ParseGeoPoint shopLocation,
      String pastOrder, boolean isOrder, String shopUserId) {
    return new ActionListOfShopsFragmentToShopsMenuFragment(shopID, shopName, shopImg, shopIcon, shopLocation, pastOrder, isOrder, shopUserId);
  }

  public static class ActionListOfShopsFragmentToShopsMenuFragment implements NavDirections {
    /**
     * Raw map from argument name to boxed value, so each getter casts its value back to the
     * declared type. The typed setters are the only writers, which keeps those casts consistent.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Each check runs before its put, so a null argument aborts construction and no half-filled
     * action escapes. After a successful call, all eight keys are present.
     */
    private ActionListOfShopsFragmentToShopsMenuFragment(String shopID, String shopName,
        String shopImg, String shopIcon, ParseGeoPoint shopLocation, String pastOrder,
        boolean isOrder, String shopUserId) {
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
      // pastOrder has no null check, so a null here is stored as an explicit null value under its
      // key.
      this.arguments.put("pastOrder", pastOrder);
      // The boolean is autoboxed to Boolean for the raw map, and getIsOrder unboxes it again.
      this.arguments.put("isOrder", isOrder);
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopUserId", shopUserId);
    }

    /**
     * Each setter applies the same null rule as the constructor and returns this, so calls can be
     * chained.
     */
    public ActionListOfShopsFragmentToShopsMenuFragment setShopID(String shopID) {
      if (shopID == null) {
        throw new IllegalArgumentException("Argument \"shopID\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopID", shopID);
      return this;
    }

    public ActionListOfShopsFragmentToShopsMenuFragment setShopName(String shopName) {
      if (shopName == null) {
        throw new IllegalArgumentException("Argument \"shopName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopName", shopName);
      return this;
    }

    public ActionListOfShopsFragmentToShopsMenuFragment setShopImg(String shopImg) {
      if (shopImg == null) {
        throw new IllegalArgumentException("Argument \"shopImg\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopImg", shopImg);
      return this;
    }

    public ActionListOfShopsFragmentToShopsMenuFragment setShopIcon(String shopIcon) {
      if (shopIcon == null) {
        throw new IllegalArgumentException("Argument \"shopIcon\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopIcon", shopIcon);
      return this;
    }

    public ActionListOfShopsFragmentToShopsMenuFragment setShopLocation(
        ParseGeoPoint shopLocation) {
      if (shopLocation == null) {
        throw new IllegalArgumentException("Argument \"shopLocation\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopLocation", shopLocation);
      return this;
    }

    /**
     * Accepts null, matching the constructor's handling of pastOrder.
     */
    public ActionListOfShopsFragmentToShopsMenuFragment setPastOrder(String pastOrder) {
      this.arguments.put("pastOrder", pastOrder);
      return this;
    }

    public ActionListOfShopsFragmentToShopsMenuFragment setIsOrder(boolean isOrder) {
      this.arguments.put("isOrder", isOrder);
      return this;
    }

    public ActionListOfShopsFragmentToShopsMenuFragment setShopUserId(String shopUserId) {
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopUserId", shopUserId);
      return this;
    }

    /**
     * Identifies which navigation action to run; the argument Bundle is read separately through
     * getArguments.
     */
    @Override
    public int getActionId() {
      return R.id.action_listOfShopsFragment_to_shopsMenuFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // A fresh Bundle is built on every call, so changing it does not affect this object's map.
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
        // The test is on the ParseGeoPoint class, not the instance, so every call takes the same
        // branch for a non-null value. A null value goes to putParcelable because the cast of null
        // succeeds either way.
        if (Parcelable.class.isAssignableFrom(ParseGeoPoint.class) || shopLocation == null) {
          __result.putParcelable("shopLocation", (Parcelable) Parcelable.class.cast(shopLocation));
        } else if (Serializable.class.isAssignableFrom(ParseGeoPoint.class)) {
          __result.putSerializable("shopLocation", (Serializable) Serializable.class.cast(shopLocation));
        } else {
          // Reached only if ParseGeoPoint is neither Parcelable nor Serializable, in which case
          // every navigation with this action fails.
          throw new UnsupportedOperationException(ParseGeoPoint.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // A null pastOrder is written into the Bundle as a null string, not left out.
      if (arguments.containsKey("pastOrder")) {
        String pastOrder = (String) arguments.get("pastOrder");
        __result.putString("pastOrder", pastOrder);
      }
      // The cast unboxes the stored Boolean; a missing or null value would throw here, but the
      // constructor always stores one.
      if (arguments.containsKey("isOrder")) {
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
     * Returns null if the key is absent, though the constructor always fills it with a non-null
     * value.
     */
    @SuppressWarnings("unchecked")
    public String getShopID() {
      return (String) arguments.get("shopID");
    }

    @SuppressWarnings("unchecked")
    public String getShopName() {
      return (String) arguments.get("shopName");
    }

    @SuppressWarnings("unchecked")
    public String getShopImg() {
      return (String) arguments.get("shopImg");
    }

    @SuppressWarnings("unchecked")
    public String getShopIcon() {
      return (String) arguments.get("shopIcon");
    }

    @SuppressWarnings("unchecked")
    public ParseGeoPoint getShopLocation() {
      return (ParseGeoPoint) arguments.get("shopLocation");
    }

    @SuppressWarnings("unchecked")
    public String getPastOrder() {
      return (String) arguments.get("pastOrder");
    }

    /**
     * Unboxes the stored Boolean, so this relies on isOrder always being present in the map.
     */
    @SuppressWarnings("unchecked")
    public boolean getIsOrder() {
      return (boolean) arguments.get("isOrder");
    }

    @SuppressWarnings("unchecked")
    public String getShopUserId() {
      return (String) arguments.get("shopUserId");
    }

    /**
     * Two actions are equal when every argument matches and their action ids match, so this works
     * as a value comparison rather than identity.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      // Comparing classes exactly, instead of using instanceof, keeps a subclass from ever
      // equalling this class.
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionListOfShopsFragmentToShopsMenuFragment that = (ActionListOfShopsFragmentToShopsMenuFragment) object;
      // Each field is checked first for key presence, then for a null-safe value match. A key set
      // on only one side makes the two unequal even if the read values would agree.
      if (arguments.containsKey("shopID") != that.arguments.containsKey("shopID")) {
        return false;
      }
      // Two nulls count as equal here; otherwise the left value's equals decides.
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
      // Primitive comparison, since both sides unbox to boolean.
      if (getIsOrder() != that.getIsOrder()) {
        return false;
      }
      if (arguments.containsKey("shopUserId") != that.arguments.containsKey("shopUserId")) {
        return false;
      }
      if (getShopUserId() != null ? !getShopUserId().equals(that.getShopUserId()) : that.getShopUserId() != null) {
        return false;
      }
      // Both sides return the same resource id constant, so this check only matters if getActionId
      // is overridden.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Uses the same fields as equals, so equal actions produce equal hashes.
     */
    @Override
    public int hashCode() {
      // Starts at 1 and folds in each field as result = 31 * result + fieldHash, with null
      // counting as 0. For example, a shopID hash of 5 gives 31 * 1 + 5 = 36 after the first step.
      int result = 1;
      result = 31 * result + (getShopID() != null ? getShopID().hashCode() : 0);
      result = 31 * result + (getShopName() != null ? getShopName().hashCode() : 0);
      result = 31 * result + (getShopImg() != null ? getShopImg().hashCode() : 0);
      result = 31 * result + (getShopIcon() != null ? getShopIcon().hashCode() : 0);
      result = 31 * result + (getShopLocation() != null ? getShopLocation().hashCode() : 0);
      result = 31 * result + (getPastOrder() != null ? getPastOrder().hashCode() : 0);
      // A true flag adds 1 and a false one adds 0 at this step, before the remaining
      // multiplications.
      result = 31 * result + (getIsOrder() ? 1 : 0);
      result = 31 * result + (getShopUserId() != null ? getShopUserId().hashCode() : 0);
      // Mixes in the action id, which also appears in the equality test.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Renders each argument through its getter, so a null pastOrder prints as the text null.
      return "ActionListOfShopsFragmentToShopsMenuFragment(actionId=" + getActionId() + "){" +
          "shopID=" + getShopID() +
          ", shopName=" + getShopName() +
          ", shopImg=" + getShopImg() +
          ", shopIcon=" + getShopIcon() +
          ", shopLocation=" + getShopLocation() +
          ", pastOrder=" + getPastOrder() +
          ", isOrder=" + getIsOrder() +
          ", shopUserId=" + getShopUserId() +
          "}";
    }
  }
}

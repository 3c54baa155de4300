/*
 * Builds the navigation requests that leave the shops main screen, each pairing an action id from
 * R.id with the arguments its destination needs. The four routes that pass no data use
 * ActionOnlyNavDirections. The category list route and the shop menu route use nested classes that
 * keep their values in a private map keyed by argument name. A caller gets one of these from a
 * static factory, may change values through chained setters, and hands it to the navigation
 * framework, which reads getActionId and getArguments. Null checks in the constructors and setters
 * keep every required argument non-null before the Bundle is built.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;
import com.parse.ParseGeoPoint;

import java.io.Serializable;
import java.util.HashMap;

public class ShopsMainFragmentDirections {
  /**
   * Private, so the class is used only through its static factory methods.
   */
  private ShopsMainFragmentDirections() {
  }

  /**
   * This route and the three below pass no data, so an ActionOnlyNavDirections holding just the
   * action id is enough; its arguments Bundle is empty.
   */
  public static NavDirections actionShopsMainFragmentToSettings() {
    return new ActionOnlyNavDirections(R.id.action_shopsMainFragment_to_settings);
  }

  public static NavDirections actionShopsMainFragmentToSearchFragment() {
    return new ActionOnlyNavDirections(R.id.action_shopsMainFragment_to_searchFragment);
  }

  public static NavDirections actionShopsMainFragmentToNotifications() {
    return new ActionOnlyNavDirections(R.id.action_shopsMainFragment_to_notifications);
  }

  public static NavDirections actionShopsMainFragmentToSavedLocations() {
    return new ActionOnlyNavDirections(R.id.action_shopsMainFragment_to_savedLocations);
  }

  /**
   * All three values are required; a null one makes the constructor throw IllegalArgumentException
   * before any object is returned.
   */
  public static ActionShopsMainFragmentToListOfShopsFragment actionShopsMainFragmentToListOfShopsFragment(
      @NonNull String categoryID, @NonNull String categoryImg, @NonNull String categoryName) {
    return new ActionShopsMainFragmentToListOfShopsFragment(categoryID, categoryImg, categoryName);
  }

  /**
   * pastOrder is the only object argument allowed to be null and isOrder is a primitive, so these
   * two skip null checks; the other six make the constructor throw IllegalArgumentException on
   * null.
   */
  public static ActionShopsMainFragmentToShopsMenuFragment actionShopsMainFragmentToShopsMenuFragment(
      @NonNull String shopID, @NonNull String shopName, @NonNull String shopImg,
      @NonNull String shopIcon, @NonNull ParseGeoPoint shopLocation, String pastOrder,
      boolean isOrder, @NonNull String shopUserId) {
    return new ActionShopsMainFragmentToShopsMenuFragment(shopID, shopName, shopImg, shopIcon, shopLocation, pastOrder, isOrder, shopUserId);
  }

  /**
   * Route to a category's shop list. Values are stored in the map under their argument names, and
   * getArguments uses those same names as Bundle keys, so the destination must read categoryID,
   * categoryImg and categoryName with exactly these spellings.
   */
  public static class ActionShopsMainFragmentToListOfShopsFragment implements NavDirections {
    /**
     * Raw map from argument name to value, so the typed getters cast each entry back, hence their
     * unchecked-warning suppression. The reference is final but the contents change through the
     * setters.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Each check sits before its put, so a null value throws before anything is stored; the
     * exception aborts construction, so no caller ever sees a half-filled map.
     */
    private ActionShopsMainFragmentToListOfShopsFragment(@NonNull String categoryID,
        @NonNull String categoryImg, @NonNull String categoryName) {
      if (categoryID == null) {
        throw new IllegalArgumentException("Argument \"categoryID\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryID", categoryID);
      if (categoryImg == null) {
        throw new IllegalArgumentException("Argument \"categoryImg\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryImg", categoryImg);
      if (categoryName == null) {
        throw new IllegalArgumentException("Argument \"categoryName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryName", categoryName);
    }

    /**
     * Setters overwrite the earlier value and return this, so calls chain, for example
     * factory(...).setCategoryName(name). A null argument throws before the put runs, so the old
     * value stays in place.
     */
    public ActionShopsMainFragmentToListOfShopsFragment setCategoryID(
        @NonNull String categoryID) {
      if (categoryID == null) {
        throw new IllegalArgumentException("Argument \"categoryID\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryID", categoryID);
      return this;
    }

    public ActionShopsMainFragmentToListOfShopsFragment setCategoryImg(
        @NonNull String categoryImg) {
      if (categoryImg == null) {
        throw new IllegalArgumentException("Argument \"categoryImg\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryImg", categoryImg);
      return this;
    }

    public ActionShopsMainFragmentToListOfShopsFragment setCategoryName(
        @NonNull String categoryName) {
      if (categoryName == null) {
        throw new IllegalArgumentException("Argument \"categoryName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryName", categoryName);
      return this;
    }

    /**
     * Copies the map into a fresh Bundle on every call, so later setter calls do not alter a
     * Bundle already handed out, and edits to the returned Bundle do not reach this object.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outArguments = new Bundle();
      // Each key is written only if the map holds it; the constructor puts all three, so the
      // Bundle from this class carries every category argument.
      if (arguments.containsKey("categoryID")) {
        String categoryID = (String) arguments.get("categoryID");
        __outArguments.putString("categoryID", categoryID);
      }
      if (arguments.containsKey("categoryImg")) {
        String categoryImg = (String) arguments.get("categoryImg");
        __outArguments.putString("categoryImg", categoryImg);
      }
      if (arguments.containsKey("categoryName")) {
        String categoryName = (String) arguments.get("categoryName");
        __outArguments.putString("categoryName", categoryName);
      }
      return __outArguments;
    }

    /**
     * Fixed for the class and independent of the arguments; equals and hashCode both include it.
     */
    @Override
    public int getActionId() {
      return R.id.action_shopsMainFragment_to_listOfShopsFragment;
    }

    /**
     * Reads straight from the map with no default; the cast holds because only String values are
     * stored under this key.
     */
    @SuppressWarnings("unchecked")
    public String getCategoryID() {
      return (String) arguments.get("categoryID");
    }

    @SuppressWarnings("unchecked")
    public String getCategoryImg() {
      return (String) arguments.get("categoryImg");
    }

    @SuppressWarnings("unchecked")
    public String getCategoryName() {
      return (String) arguments.get("categoryName");
    }

    /**
     * Two directions are equal when they are the same class, hold the same keys, have equal values
     * key by key and share the action id; values compare with equals, and two nulls count as
     * equal.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      // Uses getClass rather than instanceof, so an object of any other class is never equal, even
      // another NavDirections with the same values.
      if (object == null || getClass() != object.getClass()) {
          return false;
      }

      ActionShopsMainFragmentToListOfShopsFragment that = (ActionShopsMainFragmentToListOfShopsFragment) object;
      // Presence is compared before the value because a missing key and a key mapped to null both
      // make the getter return null; this check tells them apart.
      if (arguments.containsKey("categoryID") != that.arguments.containsKey("categoryID")) {
        return false;
      }
      if (getCategoryID() != null ? !getCategoryID().equals(that.getCategoryID()) : that.getCategoryID() != null) {
        return false;
      }
      if (arguments.containsKey("categoryImg") != that.arguments.containsKey("categoryImg")) {
        return false;
      }
      if (getCategoryImg() != null ? !getCategoryImg().equals(that.getCategoryImg()) : that.getCategoryImg() != null) {
        return false;
      }
      if (arguments.containsKey("categoryName") != that.arguments.containsKey("categoryName")) {
        return false;
      }
      if (getCategoryName() != null ? !getCategoryName().equals(that.getCategoryName()) : that.getCategoryName() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Folds the three values and the action id with the multiply-by-31 scheme, in the same order
     * equals checks them, so equal objects hash alike; int overflow simply wraps. With all three
     * values null: 1 becomes 31, then 961, then 29791, and the last step gives 923521 plus the
     * action id.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getCategoryID() != null ? getCategoryID().hashCode() : 0);
      result = 31 * result + (getCategoryImg() != null ? getCategoryImg().hashCode() : 0);
      result = 31 * result + (getCategoryName() != null ? getCategoryName().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * String concatenation prints any null value as the word null.
     */
    @Override
    public String toString() {
      return "ActionShopsMainFragmentToListOfShopsFragment(actionId=" + getActionId() + "){"
          + "categoryID=" + getCategoryID()
          + ", categoryImg=" + getCategoryImg()
          + ", categoryName=" + getCategoryName()
          + "}";
    }
  }

  /**
   * Route to a single shop's menu, carrying eight arguments: six required object values, the
   * nullable pastOrder and the primitive isOrder. It follows the same map-then-Bundle pattern as
   * the category route.
   */
  public static class ActionShopsMainFragmentToShopsMenuFragment implements NavDirections {
    /**
     * Same raw name-to-value map as the category route; isOrder is stored here boxed as a Boolean.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Checks and puts run in parameter order, so a null shopUserId throws only after the earlier
     * puts have run; the exception still aborts construction.
     */
    private ActionShopsMainFragmentToShopsMenuFragment(@NonNull String shopID,
        @NonNull String shopName, @NonNull String shopImg, @NonNull String shopIcon,
        @NonNull ParseGeoPoint shopLocation, String pastOrder, boolean isOrder,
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
      // Stored even when null, so the key exists and getArguments writes a null string for it
      // rather than leaving it out.
      this.arguments.put("pastOrder", pastOrder);
      // Autoboxed to Boolean. Because the constructor always puts it, getIsOrder finds a value to
      // unbox rather than null.
      this.arguments.put("isOrder", isOrder);
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopUserId", shopUserId);
    }

    /**
     * Works like the category setters: a null value throws, the previous value stays, and this is
     * returned for chaining.
     */
    public ActionShopsMainFragmentToShopsMenuFragment setShopID(@NonNull String shopID) {
      if (shopID == null) {
        throw new IllegalArgumentException("Argument \"shopID\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopID", shopID);
      return this;
    }

    public ActionShopsMainFragmentToShopsMenuFragment setShopName(@NonNull String shopName) {
      if (shopName == null) {
        throw new IllegalArgumentException("Argument \"shopName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopName", shopName);
      return this;
    }

    public ActionShopsMainFragmentToShopsMenuFragment setShopImg(@NonNull String shopImg) {
      if (shopImg == null) {
        throw new IllegalArgumentException("Argument \"shopImg\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopImg", shopImg);
      return this;
    }

    public ActionShopsMainFragmentToShopsMenuFragment setShopIcon(@NonNull String shopIcon) {
      if (shopIcon == null) {
        throw new IllegalArgumentException("Argument \"shopIcon\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopIcon", shopIcon);
      return this;
    }

    public ActionShopsMainFragmentToShopsMenuFragment setShopLocation(
        @NonNull ParseGeoPoint shopLocation) {
      if (shopLocation == null) {
        throw new IllegalArgumentException("Argument \"shopLocation\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopLocation", shopLocation);
      return this;
    }

    /**
     * No null check here: null is an accepted value and replaces any earlier pastOrder.
     */
    public ActionShopsMainFragmentToShopsMenuFragment setPastOrder(String pastOrder) {
      this.arguments.put("pastOrder", pastOrder);
      return this;
    }

    public ActionShopsMainFragmentToShopsMenuFragment setIsOrder(boolean isOrder) {
      this.arguments.put("isOrder", isOrder);
      return this;
    }

    public ActionShopsMainFragmentToShopsMenuFragment setShopUserId(
        @NonNull String shopUserId) {
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopUserId", shopUserId);
      return this;
    }

    /**
     * Builds a new Bundle from the map in argument order; the strings and the boolean go in
     * through their typed put methods, and the location goes through the type-dependent branch
     * below.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outArguments = new Bundle();
      if (arguments.containsKey("shopID")) {
        String shopID = (String) arguments.get("shopID");
        __outArguments.putString("shopID", shopID);
      }
      if (arguments.containsKey("shopName")) {
        String shopName = (String) arguments.get("shopName");
        __outArguments.putString("shopName", shopName);
      }
      if (arguments.containsKey("shopImg")) {
        String shopImg = (String) arguments.get("shopImg");
        __outArguments.putString("shopImg", shopImg);
      }
      if (arguments.containsKey("shopIcon")) {
        String shopIcon = (String) arguments.get("shopIcon");
        __outArguments.putString("shopIcon", shopIcon);
      }
      if (arguments.containsKey("shopLocation")) {
        ParseGeoPoint shopLocation = (ParseGeoPoint) arguments.get("shopLocation");
        // Which put is used depends on the ParseGeoPoint type. If it implements Parcelable, or the
        // value is null, it goes in as a Parcelable; Class.cast accepts null, so a null value
        // would not fail here.
        if (Parcelable.class.isAssignableFrom(ParseGeoPoint.class) || shopLocation == null) {
          __outArguments.putParcelable("shopLocation", (Parcelable) Parcelable.class.cast(shopLocation));
        } else if (Serializable.class.isAssignableFrom(ParseGeoPoint.class)) {
          __outArguments.putSerializable("shopLocation", (Serializable) Serializable.class.cast(shopLocation));
        } else {
          // Reached only if ParseGeoPoint implements neither interface; the failure would then
          // surface when getArguments is called, not when the direction is built.
          throw new UnsupportedOperationException(ParseGeoPoint.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("pastOrder")) {
        String pastOrder = (String) arguments.get("pastOrder");
        __outArguments.putString("pastOrder", pastOrder);
      }
      if (arguments.containsKey("isOrder")) {
        boolean isOrder = (boolean) arguments.get("isOrder");
        __outArguments.putBoolean("isOrder", isOrder);
      }
      if (arguments.containsKey("shopUserId")) {
        String shopUserId = (String) arguments.get("shopUserId");
        __outArguments.putString("shopUserId", shopUserId);
      }
      return __outArguments;
    }

    @Override
    public int getActionId() {
      return R.id.action_shopsMainFragment_to_shopsMenuFragment;
    }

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

    @SuppressWarnings("unchecked")
    public boolean getIsOrder() {
      // Unboxes the stored Boolean; a missing key would throw NullPointerException, which the
      // constructor's unconditional put rules out.
      return (boolean) arguments.get("isOrder");
    }

    @SuppressWarnings("unchecked")
    public String getShopUserId() {
      return (String) arguments.get("shopUserId");
    }

    /**
     * Same rules as the category route's equals, applied to all eight arguments in declaration
     * order and then to the action id.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }

      ActionShopsMainFragmentToShopsMenuFragment that = (ActionShopsMainFragmentToShopsMenuFragment) object;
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
      // Location equality delegates to ParseGeoPoint.equals, and hashCode below uses
      // ParseGeoPoint.hashCode for the same value.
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
      // isOrder is a primitive, so a plain != replaces the null-aware equals used for the other
      // values.
      if (getIsOrder() != that.getIsOrder()) {
        return false;
      }
      if (arguments.containsKey("shopUserId") != that.arguments.containsKey("shopUserId")) {
        return false;
      }
      if (getShopUserId() != null ? !getShopUserId().equals(that.getShopUserId()) : that.getShopUserId() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Same 31-based fold over the eight values and the action id, in the order equals checks them;
     * a null value such as pastOrder adds 0 at its step.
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
      // true adds 1 and false adds 0, and two more multiplications by 31 follow. So two directions
      // that differ only in isOrder get hashes that differ by 961, modulo int wrap-around.
      result = 31 * result + (getIsOrder() ? 1 : 0);
      result = 31 * result + (getShopUserId() != null ? getShopUserId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * Prints all eight values in argument order; a null pastOrder shows as null.
     */
    @Override
    public String toString() {
      return "ActionShopsMainFragmentToShopsMenuFragment(actionId=" + getActionId() + "){"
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
  }
}

/*
 * Defines the two outgoing navigation actions from the shop menu screen: one to checkout carrying
 * five arguments (cart items, market location, market ID, market image and shop user ID) and one
 * to an item-details bottom sheet carrying a single menu-item string. The static factory methods
 * are the only way to create them, since both action constructors are private. Each action keeps
 * its arguments in a HashMap checked for null on the way in, and getArguments turns that map into
 * a fresh Bundle. getActionId gives the fixed resource ID of the navigation action, and equals,
 * hashCode and toString include it alongside the arguments.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;
import com.parse.ParseGeoPoint;

import java.io.Serializable;
import java.util.HashMap;

public class ShopsMenuFragmentDirections {
  /**
   * Private and empty so the class is only a holder for the static factories.
   */
  private ShopsMenuFragmentDirections() {
  }

  /**
   * Hands its arguments straight to the private constructor, which throws IllegalArgumentException
   * at the first null in parameter order.
   */
  @NonNull
  public static ActionShopsMenuFragmentToCheckoutFragment actionShopsMenuFragmentToCheckoutFragment(
      @NonNull String cartItems, @NonNull ParseGeoPoint marketLocation,
      @NonNull String marketId, @NonNull String marketImage, @NonNull String shopUserId) {
    return new ActionShopsMenuFragmentToCheckoutFragment(cartItems, marketLocation, marketId,
        marketImage, shopUserId);
  }

  /**
   * Same pattern for the single-argument action; a null shopMenuItem throws
   * IllegalArgumentException.
   */
  @NonNull
  public static ActionShopsMenuFragmentToItemDetailsBottomSheet actionShopsMenuFragmentToItemDetailsBottomSheet(
      @NonNull String shopMenuItem) {
    return new ActionShopsMenuFragmentToItemDetailsBottomSheet(shopMenuItem);
  }

  /**
   * Action whose setters change this same object and return it, so a caller can adjust arguments
   * after the factory call and before passing it on for navigation.
   */
  public static class ActionShopsMenuFragmentToCheckoutFragment implements NavDirections {
    /**
     * Map from argument name to value; after the constructor returns it holds all five keys, and
     * the setters only replace entries, never remove them.
     */
    @NonNull
    @SuppressWarnings("expression.unparsable.type.invalid")
    private final HashMap arguments = new HashMap();

    /**
     * Checks and stores each argument in parameter order; because nothing is optional here, every
     * later getter returns a non-null value.
     */
    @SuppressWarnings("unchecked")
    private ActionShopsMenuFragmentToCheckoutFragment(@NonNull String cartItems,
        @NonNull ParseGeoPoint marketLocation, @NonNull String marketId, @NonNull String marketImage,
        @NonNull String shopUserId) {
      if (cartItems == null) {
        throw new IllegalArgumentException("Argument \"cartItems\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cartItems", cartItems);
      if (marketLocation == null) {
        throw new IllegalArgumentException("Argument \"marketLocation\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("marketLocation", marketLocation);
      if (marketId == null) {
        throw new IllegalArgumentException("Argument \"marketId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("marketId", marketId);
      if (marketImage == null) {
        throw new IllegalArgumentException("Argument \"marketImage\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("marketImage", marketImage);
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopUserId", shopUserId);
    }

    /**
     * Each setter checks for null before writing, so a rejected call leaves the previous value in
     * place; it returns this for chaining.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public ActionShopsMenuFragmentToCheckoutFragment setCartItems(@NonNull String cartItems) {
      if (cartItems == null) {
        throw new IllegalArgumentException("Argument \"cartItems\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cartItems", cartItems);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionShopsMenuFragmentToCheckoutFragment setMarketLocation(
        @NonNull ParseGeoPoint marketLocation) {
      if (marketLocation == null) {
        throw new IllegalArgumentException("Argument \"marketLocation\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("marketLocation", marketLocation);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionShopsMenuFragmentToCheckoutFragment setMarketId(@NonNull String marketId) {
      if (marketId == null) {
        throw new IllegalArgumentException("Argument \"marketId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("marketId", marketId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionShopsMenuFragmentToCheckoutFragment setMarketImage(@NonNull String marketImage) {
      if (marketImage == null) {
        throw new IllegalArgumentException("Argument \"marketImage\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("marketImage", marketImage);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionShopsMenuFragmentToCheckoutFragment setShopUserId(@NonNull String shopUserId) {
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopUserId", shopUserId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built from the current map on every call, so setter calls made after an
      // earlier getArguments call are reflected in the next one; keys absent from the map are
      // skipped.
      Bundle __result = new Bundle();
      if (arguments.containsKey("cartItems")) {
        String cartItems = (String) arguments.get("cartItems");
        __result.putString("cartItems", cartItems);
      }
      if (arguments.containsKey("marketLocation")) {
        ParseGeoPoint marketLocation = (ParseGeoPoint) arguments.get("marketLocation");
        // A null location would take the putParcelable branch, where casting null succeeds;
        // otherwise the branch follows whichever interface ParseGeoPoint implements, and
        // UnsupportedOperationException is thrown if it implements neither.
        if (Parcelable.class.isAssignableFrom(ParseGeoPoint.class) || marketLocation == null) {
          __result.putParcelable("marketLocation", (Parcelable) Parcelable.class.cast(marketLocation));
        } else if (Serializable.class.isAssignableFrom(ParseGeoPoint.class)) {
          __result.putSerializable("marketLocation", (Serializable) Serializable.class.cast(marketLocation));
        } else {
          throw new UnsupportedOperationException(ParseGeoPoint.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("marketId")) {
        String marketId = (String) arguments.get("marketId");
        __result.putString("marketId", marketId);
      }
      if (arguments.containsKey("marketImage")) {
        String marketImage = (String) arguments.get("marketImage");
        __result.putString("marketImage", marketImage);
      }
      if (arguments.containsKey("shopUserId")) {
        String shopUserId = (String) arguments.get("shopUserId");
        __result.putString("shopUserId", shopUserId);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getCartItems() {
      return (String) arguments.get("cartItems");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ParseGeoPoint getMarketLocation() {
      return (ParseGeoPoint) arguments.get("marketLocation");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMarketId() {
      return (String) arguments.get("marketId");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMarketImage() {
      return (String) arguments.get("marketImage");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getShopUserId() {
      return (String) arguments.get("shopUserId");
    }

    /**
     * Compares key presence and then value for each of the five arguments, returning false at the
     * first difference, and finally the action ID.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionShopsMenuFragmentToCheckoutFragment that = (ActionShopsMenuFragmentToCheckoutFragment) object;
      if (arguments.containsKey("cartItems") != that.arguments.containsKey("cartItems")) {
        return false;
      }
      if (getCartItems() != null ? !getCartItems().equals(that.getCartItems()) : that.getCartItems() != null) {
        return false;
      }
      if (arguments.containsKey("marketLocation") != that.arguments.containsKey("marketLocation")) {
        return false;
      }
      if (getMarketLocation() != null ? !getMarketLocation().equals(that.getMarketLocation()) : that.getMarketLocation() != null) {
        return false;
      }
      if (arguments.containsKey("marketId") != that.arguments.containsKey("marketId")) {
        return false;
      }
      if (getMarketId() != null ? !getMarketId().equals(that.getMarketId()) : that.getMarketId() != null) {
        return false;
      }
      if (arguments.containsKey("marketImage") != that.arguments.containsKey("marketImage")) {
        return false;
      }
      if (getMarketImage() != null ? !getMarketImage().equals(that.getMarketImage()) : that.getMarketImage() != null) {
        return false;
      }
      if (arguments.containsKey("shopUserId") != that.arguments.containsKey("shopUserId")) {
        return false;
      }
      if (getShopUserId() != null ? !getShopUserId().equals(that.getShopUserId()) : that.getShopUserId() != null) {
        return false;
      }
      // getActionId returns the same constant for every instance of this class, so between two
      // instances that passed the getClass check this comparison never fails.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Multiplies by 31 before adding each argument's hash and finally the action ID, so
      // instances equal under equals hash alike; null values contribute 0 and int overflow wraps
      // silently.
      int result = 1;
      result = 31 * result + (getCartItems() != null ? getCartItems().hashCode() : 0);
      result = 31 * result + (getMarketLocation() != null ? getMarketLocation().hashCode() : 0);
      result = 31 * result + (getMarketId() != null ? getMarketId().hashCode() : 0);
      result = 31 * result + (getMarketImage() != null ? getMarketImage().hashCode() : 0);
      result = 31 * result + (getShopUserId() != null ? getShopUserId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Puts the action ID in parentheses ahead of the argument list, each argument read through
      // its getter.
      return "ActionShopsMenuFragmentToCheckoutFragment(actionId=" + getActionId() + "){"
          + "cartItems=" + getCartItems()
          + ", marketLocation=" + getMarketLocation()
          + ", marketId=" + getMarketId()
          + ", marketImage=" + getMarketImage()
          + ", shopUserId=" + getShopUserId()
          + "}";
    }

    @Override
    public int getActionId() {
      // Returns the resource ID of this navigation action, the same for every instance; it is
      // paired with the Bundle from getArguments when navigating.
      return R.id.action_shopsMenuFragment_to_checkoutFragment;
    }
  }

  /**
   * Action carrying a single string argument; like the checkout action it is changed in place by
   * its setter and returns itself for chaining.
   */
  public static class ActionShopsMenuFragmentToItemDetailsBottomSheet implements NavDirections {
    /**
     * Holds only shopMenuItem, which the constructor always stores, so the map is never empty once
     * built.
     */
    @NonNull
    @SuppressWarnings("expression.unparsable.type.invalid")
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionShopsMenuFragmentToItemDetailsBottomSheet(@NonNull String shopMenuItem) {
      if (shopMenuItem == null) {
        throw new IllegalArgumentException("Argument \"shopMenuItem\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopMenuItem", shopMenuItem);
    }

    /**
     * Overwrites the one stored value after the same null check and returns this for chaining.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public ActionShopsMenuFragmentToItemDetailsBottomSheet setShopMenuItem(
        @NonNull String shopMenuItem) {
      if (shopMenuItem == null) {
        throw new IllegalArgumentException("Argument \"shopMenuItem\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopMenuItem", shopMenuItem);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Builds a new Bundle holding just shopMenuItem on every call, reflecting the latest setter
      // call.
      Bundle __result = new Bundle();
      if (arguments.containsKey("shopMenuItem")) {
        String shopMenuItem = (String) arguments.get("shopMenuItem");
        __result.putString("shopMenuItem", shopMenuItem);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getShopMenuItem() {
      return (String) arguments.get("shopMenuItem");
    }

    /**
     * Compares key presence, then the stored string, then the action ID, which is constant for
     * this class and so never differs between two instances here.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionShopsMenuFragmentToItemDetailsBottomSheet that = (ActionShopsMenuFragmentToItemDetailsBottomSheet) object;
      if (arguments.containsKey("shopMenuItem") != that.arguments.containsKey("shopMenuItem")) {
        return false;
      }
      if (getShopMenuItem() != null ? !getShopMenuItem().equals(that.getShopMenuItem()) : that.getShopMenuItem() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // With h as the string's hash and id as the action ID, the result is 31 * (31 * 1 + h) + id
      // = 961 + 31 * h + id, computed with int wraparound.
      int result = 1;
      result = 31 * result + (getShopMenuItem() != null ? getShopMenuItem().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Shows the action ID first and then the single argument.
      return "ActionShopsMenuFragmentToItemDetailsBottomSheet(actionId=" + getActionId() + "){"
          + "shopMenuItem=" + getShopMenuItem()
          + "}";
    }

    @Override
    public int getActionId() {
      // Fixed resource ID for this action; it never depends on the argument value.
      return R.id.action_shopsMenuFragment_to_itemDetailsBottomSheet;
    }
  }
}

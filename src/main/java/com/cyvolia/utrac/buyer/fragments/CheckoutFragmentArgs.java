/*
 * Moves the five checkout inputs, a cart string, a ParseGeoPoint and three identifier or image
 * strings, between an Android Bundle and typed getters. fromBundle reads each key from the Bundle,
 * rejects any that is missing or null, and stores it in the private map. toBundle writes that map
 * back under the same key names. The nested Builder fills its own map from a constructor or
 * chained setters, and build copies that map into a new instance. Every entry path requires all
 * five values, so equals, hashCode and toString always see a full set.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.parse.ParseGeoPoint;

import java.io.Serializable;
import java.util.HashMap;

/**
 * There is no public constructor or setter, so instances only come from fromBundle or
 * Builder.build and cannot be changed through this class afterwards.
 */
@SuppressWarnings("unused")
public class CheckoutFragmentArgs implements NavArgs {
  /**
   * Untyped map keyed by argument name. Each getter casts its entry back, so a key must only ever
   * hold the type its getter expects.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Starts empty. fromBundle is its one caller and either fills all five keys or throws before
   * returning.
   */
  private CheckoutFragmentArgs() {
  }

  /**
   * Copies the entries, so a Builder that keeps calling setters after build does not change the
   * instance already built.
   */
  private CheckoutFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static CheckoutFragmentArgs fromBundle(Bundle bundle) {
    CheckoutFragmentArgs __result = new CheckoutFragmentArgs();
    // Sets this class's loader before any read so that a ParseGeoPoint stored in the Bundle, a
    // library type rather than a platform one, can be rebuilt with classes this app loads.
    bundle.setClassLoader(CheckoutFragmentArgs.class.getClassLoader());
    // containsKey runs before getString because getString returns null both for an absent key and
    // for a stored null. The two cases throw with different messages.
    if (bundle.containsKey("cartItems")) {
      String cartItems;
      cartItems = bundle.getString("cartItems");
      if (cartItems == null) {
        throw new IllegalArgumentException("Argument \"cartItems\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("cartItems", cartItems);
    } else {
      throw new IllegalArgumentException("Required argument \"cartItems\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("marketLocation")) {
      ParseGeoPoint marketLocation;
      // The test looks at the class, not the value, so it gives the same result on every call. The
      // value itself is read with the untyped get and then cast.
      if (Parcelable.class.isAssignableFrom(ParseGeoPoint.class) || Serializable.class.isAssignableFrom(ParseGeoPoint.class)) {
        marketLocation = (ParseGeoPoint) bundle.get("marketLocation");
      } else {
        throw new UnsupportedOperationException(ParseGeoPoint.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A stored null passes the cast, so it is rejected here just as the String arguments are.
      if (marketLocation == null) {
        throw new IllegalArgumentException("Argument \"marketLocation\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("marketLocation", marketLocation);
    } else {
      throw new IllegalArgumentException("Required argument \"marketLocation\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("marketId")) {
      String marketId;
      marketId = bundle.getString("marketId");
      if (marketId == null) {
        throw new IllegalArgumentException("Argument \"marketId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("marketId", marketId);
    } else {
      throw new IllegalArgumentException("Required argument \"marketId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("marketImage")) {
      String marketImage;
      marketImage = bundle.getString("marketImage");
      if (marketImage == null) {
        throw new IllegalArgumentException("Argument \"marketImage\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("marketImage", marketImage);
    } else {
      throw new IllegalArgumentException("Required argument \"marketImage\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("shopUserId")) {
      String shopUserId;
      shopUserId = bundle.getString("shopUserId");
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("shopUserId", shopUserId);
    } else {
      throw new IllegalArgumentException("Required argument \"shopUserId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * Casts the map entry. For any instance built through the paths in this class, the value is
   * non-null.
   */
  public String getCartItems() {
    return (String) arguments.get("cartItems");
  }

  public ParseGeoPoint getMarketLocation() {
    return (ParseGeoPoint) arguments.get("marketLocation");
  }

  public String getMarketId() {
    return (String) arguments.get("marketId");
  }

  public String getMarketImage() {
    return (String) arguments.get("marketImage");
  }

  public String getShopUserId() {
    return (String) arguments.get("shopUserId");
  }

  /**
   * Writes only the keys the map holds, under the names fromBundle reads, so the result can be
   * handed straight to fromBundle. A new Bundle is made on each call.
   */
  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("cartItems")) {
      String cartItems = (String) arguments.get("cartItems");
      __result.putString("cartItems", cartItems);
    }
    if (arguments.containsKey("marketLocation")) {
      ParseGeoPoint marketLocation = (ParseGeoPoint) arguments.get("marketLocation");
      // Parcelable is tried before Serializable. A null value also goes to putParcelable, since
      // casting null succeeds for any class.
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
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    CheckoutFragmentArgs that = (CheckoutFragmentArgs) object;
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
    return true;
  }

  @Override
  public int hashCode() {
    // Folds the five values in the same order as equals, using 0 for a null, so equal instances
    // hash alike. Each step takes 31 times the running value plus the next hash, starting from 1,
    // and int overflow simply wraps.
    int result = 1;
    result = 31 * result + (getCartItems() != null ? getCartItems().hashCode() : 0);
    result = 31 * result + (getMarketLocation() != null ? getMarketLocation().hashCode() : 0);
    result = 31 * result + (getMarketId() != null ? getMarketId().hashCode() : 0);
    result = 31 * result + (getMarketImage() != null ? getMarketImage().hashCode() : 0);
    result = 31 * result + (getShopUserId() != null ? getShopUserId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Builds the text from the getters, so it shows every value, including the cart string and the
    // shop user id.
    return "CheckoutFragmentArgs{"
        + "cartItems=" + getCartItems()
        + ", marketLocation=" + getMarketLocation()
        + ", marketId=" + getMarketId()
        + ", marketImage=" + getMarketImage()
        + ", shopUserId=" + getShopUserId()
        + "}";
  }

  /**
   * Collects values into its own map. Each setter rejects null, overwrites its key and returns
   * this for chaining. build copies the map, so one Builder can produce several instances that
   * share no state.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(CheckoutFragmentArgs original) {
      // Copies the source's entries, so setters on this Builder never change original.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(String cartItems, ParseGeoPoint marketLocation, String marketId,
        String marketImage, String shopUserId) {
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
     * Can be called more than once, and each call gets its own copy of the current values.
     */
    public CheckoutFragmentArgs build() {
      CheckoutFragmentArgs result = new CheckoutFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setCartItems(String cartItems) {
      if (cartItems == null) {
        throw new IllegalArgumentException("Argument \"cartItems\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cartItems", cartItems);
      return this;
    }

    @NonNull
    public Builder setMarketLocation(ParseGeoPoint marketLocation) {
      if (marketLocation == null) {
        throw new IllegalArgumentException("Argument \"marketLocation\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("marketLocation", marketLocation);
      return this;
    }

    @NonNull
    public Builder setMarketId(String marketId) {
      if (marketId == null) {
        throw new IllegalArgumentException("Argument \"marketId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("marketId", marketId);
      return this;
    }

    @NonNull
    public Builder setMarketImage(String marketImage) {
      if (marketImage == null) {
        throw new IllegalArgumentException("Argument \"marketImage\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("marketImage", marketImage);
      return this;
    }

    @NonNull
    public Builder setShopUserId(String shopUserId) {
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopUserId", shopUserId);
      return this;
    }

    @SuppressWarnings("unchecked")
    public String getCartItems() {
      return (String) arguments.get("cartItems");
    }

    @SuppressWarnings("unchecked")
    public ParseGeoPoint getMarketLocation() {
      return (ParseGeoPoint) arguments.get("marketLocation");
    }

    @SuppressWarnings("unchecked")
    public String getMarketId() {
      return (String) arguments.get("marketId");
    }

    @SuppressWarnings("unchecked")
    public String getMarketImage() {
      return (String) arguments.get("marketImage");
    }

    @SuppressWarnings("unchecked")
    public String getShopUserId() {
      return (String) arguments.get("shopUserId");
    }
  }
}

/*
 * Holds the eight navigation arguments a shop menu screen receives (shop ID, name, image, icon,
 * location, an optional pastOrder string, an isOrder flag and a shop user ID) in one untyped
 * HashMap keyed by argument name. fromBundle reads and checks them from an incoming Bundle,
 * Builder assembles them in code, and toBundle writes them back under the same keys, so a toBundle
 * result can be fed back to fromBundle. The getters cast map entries back to their types, and
 * equals, hashCode and toString are all built on those getters. Each key must be present and,
 * except pastOrder, non-null, or construction throws IllegalArgumentException.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import com.parse.ParseGeoPoint;

import java.io.Serializable;
import java.util.HashMap;

public class ShopsMenuFragmentArgs implements NavArgs {
  /**
   * Map from argument name to value, filled only by fromBundle or the map-copying constructor and
   * never changed afterwards, since the outer class has no setters. Types are not enforced here,
   * so a wrong value type would surface only as a ClassCastException in a getter.
   */
  @NonNull
  @SuppressWarnings("expression.unparsable.type.invalid")
  private final HashMap arguments = new HashMap();

  /**
   * Empty instance used only by fromBundle, which fills every key before returning it or throws
   * before the instance escapes.
   */
  private ShopsMenuFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private ShopsMenuFragmentArgs(@NonNull HashMap argumentsMap) {
    // Copies the Builder's entries into this instance's own map, so setter calls made on that
    // Builder after build() do not change an instance already built; the values themselves are
    // shared, not copied.
    this.arguments.putAll(argumentsMap);
  }

  /**
   * Reads the arguments one by one in a fixed order and throws at the first key that is missing
   * or, where non-null is required, null; for example, a Bundle lacking only shopImg fails after
   * shopID and shopName have been read, and no partly filled instance is returned.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public static ShopsMenuFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ShopsMenuFragmentArgs __result = new ShopsMenuFragmentArgs();
    // Sets the class loader before any read so that a parcelled custom value such as the
    // ParseGeoPoint can be unmarshalled with this app's classes.
    bundle.setClassLoader(ShopsMenuFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("shopID")) {
      String shopID;
      shopID = bundle.getString("shopID");
      if (shopID == null) {
        throw new IllegalArgumentException("Argument \"shopID\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("shopID", shopID);
    } else {
      throw new IllegalArgumentException("Required argument \"shopID\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("shopName")) {
      String shopName;
      shopName = bundle.getString("shopName");
      if (shopName == null) {
        throw new IllegalArgumentException("Argument \"shopName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("shopName", shopName);
    } else {
      throw new IllegalArgumentException("Required argument \"shopName\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("shopImg")) {
      String shopImg;
      shopImg = bundle.getString("shopImg");
      if (shopImg == null) {
        throw new IllegalArgumentException("Argument \"shopImg\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("shopImg", shopImg);
    } else {
      throw new IllegalArgumentException("Required argument \"shopImg\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("shopIcon")) {
      String shopIcon;
      shopIcon = bundle.getString("shopIcon");
      if (shopIcon == null) {
        throw new IllegalArgumentException("Argument \"shopIcon\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("shopIcon", shopIcon);
    } else {
      throw new IllegalArgumentException("Required argument \"shopIcon\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("shopLocation")) {
      ParseGeoPoint shopLocation;
      // Checks at runtime whether ParseGeoPoint can be carried in a Bundle at all; if it
      // implements neither Parcelable nor Serializable, reading fails with
      // UnsupportedOperationException even though the key is present.
      if (Parcelable.class.isAssignableFrom(ParseGeoPoint.class) || Serializable.class.isAssignableFrom(ParseGeoPoint.class)) {
        shopLocation = (ParseGeoPoint) bundle.get("shopLocation");
      } else {
        throw new UnsupportedOperationException(ParseGeoPoint.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (shopLocation == null) {
        throw new IllegalArgumentException("Argument \"shopLocation\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("shopLocation", shopLocation);
    } else {
      throw new IllegalArgumentException("Required argument \"shopLocation\" is missing and does not have an android:defaultValue");
    }
    // pastOrder must be present as a key but may hold null: there is no null check, so an entry
    // written with a null value is accepted and getPastOrder later returns null.
    if (bundle.containsKey("pastOrder")) {
      String pastOrder;
      pastOrder = bundle.getString("pastOrder");
      __result.arguments.put("pastOrder", pastOrder);
    } else {
      throw new IllegalArgumentException("Required argument \"pastOrder\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("isOrder")) {
      boolean isOrder;
      // Bundle.getBoolean yields false if the stored value is not a boolean, so a mistyped entry
      // reads as false rather than failing.
      isOrder = bundle.getBoolean("isOrder");
      __result.arguments.put("isOrder", isOrder);
    } else {
      throw new IllegalArgumentException("Required argument \"isOrder\" is missing and does not have an android:defaultValue");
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
    // Reaching this point means all eight keys are in the map, which the getters below rely on.
    return __result;
  }

  /**
   * Casts the stored value back to String; fromBundle and both Builder constructors reject null
   * for this key, so it is non-null on any instance they produce, and the same holds for the other
   * required String getters.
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

  /**
   * The only getter that may return null, matching the unchecked stores of pastOrder in
   * fromBundle, the Builder constructor and setPastOrder.
   */
  @SuppressWarnings("unchecked")
  @Nullable
  public String getPastOrder() {
    return (String) arguments.get("pastOrder");
  }

  @SuppressWarnings("unchecked")
  public boolean getIsOrder() {
    // Unboxes the stored Boolean; fromBundle and both Builder constructors always put isOrder, so
    // the value is present on every instance they produce.
    return (boolean) arguments.get("isOrder");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getShopUserId() {
    return (String) arguments.get("shopUserId");
  }

  /**
   * Writes each stored key back with the Bundle type fromBundle reads it with; a key absent from
   * the map is skipped rather than written as null.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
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
      // A null location falls into the putParcelable branch, where casting null succeeds; a
      // non-null one goes to putParcelable or putSerializable depending on which interface
      // ParseGeoPoint implements, and to the exception if neither.
      if (Parcelable.class.isAssignableFrom(ParseGeoPoint.class) || shopLocation == null) {
        __result.putParcelable("shopLocation", (Parcelable) Parcelable.class.cast(shopLocation));
      } else if (Serializable.class.isAssignableFrom(ParseGeoPoint.class)) {
        __result.putSerializable("shopLocation", (Serializable) Serializable.class.cast(shopLocation));
      } else {
        throw new UnsupportedOperationException(ParseGeoPoint.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    // A null pastOrder is still written by putString, so the key exists in the Bundle and a later
    // fromBundle accepts it.
    if (arguments.containsKey("pastOrder")) {
      String pastOrder = (String) arguments.get("pastOrder");
      __result.putString("pastOrder", pastOrder);
    }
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
   * Compares key presence and then value for each argument in turn, returning false at the first
   * difference; the presence check keeps a map lacking a key unequal to one holding null under it,
   * which the getters alone could not tell apart.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    // Uses getClass rather than instanceof, so an instance is never equal to one of a subclass.
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ShopsMenuFragmentArgs that = (ShopsMenuFragmentArgs) object;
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
    // isOrder is a primitive boolean, so it is compared with != instead of equals.
    if (getIsOrder() != that.getIsOrder()) {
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

  /**
   * Combines the same getters as equals with the multiply-by-31 scheme, so instances equal under
   * equals always hash alike; after the first two fields with hashes h1 and h2 the result is 31 *
   * (31 + h1) + h2 = 961 + 31 * h1 + h2, wrapping silently on int overflow. Key presence is not
   * hashed, so a missing key and a null value only collide.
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
    // isOrder adds 1 when true and 0 when false, in place of a hashCode call.
    result = 31 * result + (getIsOrder() ? 1 : 0);
    result = 31 * result + (getShopUserId() != null ? getShopUserId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Every value goes through its getter, so a null pastOrder appears as the text null.
    return "ShopsMenuFragmentArgs{"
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
   * Mutable helper for assembling or editing arguments in code; it keeps its own map, and each
   * build() copies that map into a new instance, so one Builder can produce several instances that
   * differ only in what was set between calls.
   */
  public static class Builder {
    @NonNull
    @SuppressWarnings("expression.unparsable.type.invalid")
    private final HashMap arguments = new HashMap();

    public Builder(@NonNull ShopsMenuFragmentArgs original) {
      // Starts from an existing instance's entries; because they are copied into this Builder's
      // own map, later setters leave the original unchanged.
      this.arguments.putAll(original.arguments);
    }

    /**
     * Checks and stores the arguments in parameter order, throwing IllegalArgumentException at the
     * first null required one; pastOrder is stored even when null and isOrder is autoboxed, so all
     * eight keys are present once the constructor returns.
     */
    @SuppressWarnings("unchecked")
    public Builder(@NonNull String shopID, @NonNull String shopName, @NonNull String shopImg,
        @NonNull String shopIcon, @NonNull ParseGeoPoint shopLocation, @Nullable String pastOrder,
        boolean isOrder, @NonNull String shopUserId) {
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
      // Stored even when null so the key exists for toBundle and the presence checks in equals.
      this.arguments.put("pastOrder", pastOrder);
      this.arguments.put("isOrder", isOrder);
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopUserId", shopUserId);
    }

    @NonNull
    public ShopsMenuFragmentArgs build() {
      // Passes the Builder's map to the private constructor, which copies it.
      ShopsMenuFragmentArgs result = new ShopsMenuFragmentArgs(arguments);
      return result;
    }

    /**
     * Required-value setters throw before touching the map, so a rejected null leaves the previous
     * value in place; each returns this for chaining.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setShopID(@NonNull String shopID) {
      if (shopID == null) {
        throw new IllegalArgumentException("Argument \"shopID\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopID", shopID);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setShopName(@NonNull String shopName) {
      if (shopName == null) {
        throw new IllegalArgumentException("Argument \"shopName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopName", shopName);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setShopImg(@NonNull String shopImg) {
      if (shopImg == null) {
        throw new IllegalArgumentException("Argument \"shopImg\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopImg", shopImg);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setShopIcon(@NonNull String shopIcon) {
      if (shopIcon == null) {
        throw new IllegalArgumentException("Argument \"shopIcon\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopIcon", shopIcon);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setShopLocation(@NonNull ParseGeoPoint shopLocation) {
      if (shopLocation == null) {
        throw new IllegalArgumentException("Argument \"shopLocation\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopLocation", shopLocation);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setPastOrder(@Nullable String pastOrder) {
      // Accepts null, as the other constructor path does, and overwrites any earlier value.
      this.arguments.put("pastOrder", pastOrder);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setIsOrder(boolean isOrder) {
      this.arguments.put("isOrder", isOrder);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setShopUserId(@NonNull String shopUserId) {
      if (shopUserId == null) {
        throw new IllegalArgumentException("Argument \"shopUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("shopUserId", shopUserId);
      return this;
    }

    /**
     * The Builder's getters read what it currently holds; with either constructor all eight keys
     * are present, so the non-null ones return their values and getIsOrder has a value to unbox.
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
      return (boolean) arguments.get("isOrder");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getShopUserId() {
      return (String) arguments.get("shopUserId");
    }
  }
}

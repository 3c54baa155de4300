/*
 * Carries the nine string values that a confirm-order screen receives through Android Navigation:
 * location, customer name and phone, order time and price, delivery fee, promo code, total amount
 * and payment option. Values come in through one of two routes. fromBundle reads and checks a
 * Bundle, and the nested Builder checks each value as it is set. Both routes fill one private
 * HashMap keyed by the argument names. toBundle writes that map back into a Bundle under the same
 * keys, so fromBundle(args.toBundle()) yields an object equal to args. Instances are not changed
 * after construction, and equals and hashCode work from the nine stored values.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Implements NavArgs so Navigation can hand instances to the destination. Both constructors are
 * private, so outside code gets an instance only through fromBundle or Builder.build.
 */
public class ConfirmOrderFragmentArgs implements NavArgs {
  /**
   * Maps each argument name to its String value. The map is a raw HashMap, so every read casts to
   * String. Each construction path in this class stores all nine keys with non-null values or
   * throws.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Empty instance used only by fromBundle, which fills the map itself.
   */
  private ConfirmOrderFragmentArgs() {
  }

  /**
   * Copies the builder's map rather than keeping a reference to it, so later setter calls on the
   * same Builder cannot change an instance already built.
   */
  private ConfirmOrderFragmentArgs(HashMap argumentsMap) {
    arguments.putAll(argumentsMap);
  }

  /**
   * Reads the nine keys in a fixed order and throws IllegalArgumentException at the first key that
   * is absent or holds null, so an empty Bundle fails on location. No default value is used, and
   * keys other than these nine are ignored.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static ConfirmOrderFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ConfirmOrderFragmentArgs __result = new ConfirmOrderFragmentArgs();
    // The loader is set before any value is read, so that classes met while the Bundle's contents
    // are unparcelled resolve with the loader that loaded this class.
    bundle.setClassLoader(ConfirmOrderFragmentArgs.class.getClassLoader());
    // containsKey separates a missing key from one that is present with a null value, so the two
    // failures produce different messages.
    if (bundle.containsKey("location")) {
      String location;
      location = bundle.getString("location");
      // Bundle.getString also returns null when the key holds a value that is not a String, so a
      // wrong type is reported here as a null value.
      if (location == null) {
        throw new IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("location", location);
    } else {
      throw new IllegalArgumentException("Required argument \"location\" is missing and does not have an android:defaultValue");
    }
    // Same pattern as location. Because reading stops at the first failure, a Bundle missing both
    // customerName and promoCode reports only customerName.
    if (bundle.containsKey("customerName")) {
      String customerName;
      customerName = bundle.getString("customerName");
      if (customerName == null) {
        throw new IllegalArgumentException("Argument \"customerName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("customerName", customerName);
    } else {
      throw new IllegalArgumentException("Required argument \"customerName\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("customerPhone")) {
      String customerPhone;
      customerPhone = bundle.getString("customerPhone");
      if (customerPhone == null) {
        throw new IllegalArgumentException("Argument \"customerPhone\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("customerPhone", customerPhone);
    } else {
      throw new IllegalArgumentException("Required argument \"customerPhone\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("orderTime")) {
      String orderTime;
      orderTime = bundle.getString("orderTime");
      if (orderTime == null) {
        throw new IllegalArgumentException("Argument \"orderTime\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("orderTime", orderTime);
    } else {
      throw new IllegalArgumentException("Required argument \"orderTime\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("orderPrice")) {
      String orderPrice;
      orderPrice = bundle.getString("orderPrice");
      if (orderPrice == null) {
        throw new IllegalArgumentException("Argument \"orderPrice\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("orderPrice", orderPrice);
    } else {
      throw new IllegalArgumentException("Required argument \"orderPrice\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("deliveryFee")) {
      String deliveryFee;
      deliveryFee = bundle.getString("deliveryFee");
      if (deliveryFee == null) {
        throw new IllegalArgumentException("Argument \"deliveryFee\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("deliveryFee", deliveryFee);
    } else {
      throw new IllegalArgumentException("Required argument \"deliveryFee\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("promoCode")) {
      String promoCode;
      promoCode = bundle.getString("promoCode");
      if (promoCode == null) {
        throw new IllegalArgumentException("Argument \"promoCode\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("promoCode", promoCode);
    } else {
      throw new IllegalArgumentException("Required argument \"promoCode\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("totalAmount")) {
      String totalAmount;
      totalAmount = bundle.getString("totalAmount");
      if (totalAmount == null) {
        throw new IllegalArgumentException("Argument \"totalAmount\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("totalAmount", totalAmount);
    } else {
      throw new IllegalArgumentException("Required argument \"totalAmount\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("paymentOption")) {
      String paymentOption;
      paymentOption = bundle.getString("paymentOption");
      if (paymentOption == null) {
        throw new IllegalArgumentException("Argument \"paymentOption\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("paymentOption", paymentOption);
    } else {
      throw new IllegalArgumentException("Required argument \"paymentOption\" is missing and does not have an android:defaultValue");
    }
    // Reached only after all nine keys have been read successfully, so the map holds exactly nine
    // non-null strings.
    return __result;
  }

  /**
   * Returns null only when the key is absent from the map. Every construction path shown fills all
   * nine keys, so each getter in practice returns the stored string.
   */
  @SuppressWarnings("unchecked")
  @Nullable
  public String getLocation() {
    return (String) arguments.get("location");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getCustomerName() {
    return (String) arguments.get("customerName");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getCustomerPhone() {
    return (String) arguments.get("customerPhone");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getOrderTime() {
    return (String) arguments.get("orderTime");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getOrderPrice() {
    return (String) arguments.get("orderPrice");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getDeliveryFee() {
    return (String) arguments.get("deliveryFee");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getPromoCode() {
    return (String) arguments.get("promoCode");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getTotalAmount() {
    return (String) arguments.get("totalAmount");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getPaymentOption() {
    return (String) arguments.get("paymentOption");
  }

  /**
   * Writes only the keys present in the map, under the same names fromBundle reads, so the two
   * methods round-trip. An instance built here always yields a Bundle with all nine strings.
   */
  @NonNull
  public Bundle toBundle() {
    // A new Bundle is made on each call, so a caller can modify it without affecting this
    // instance.
    Bundle __result = new Bundle();
    if (arguments.containsKey("location")) {
      String location = (String) arguments.get("location");
      __result.putString("location", location);
    }
    if (arguments.containsKey("customerName")) {
      String customerName = (String) arguments.get("customerName");
      __result.putString("customerName", customerName);
    }
    if (arguments.containsKey("customerPhone")) {
      String customerPhone = (String) arguments.get("customerPhone");
      __result.putString("customerPhone", customerPhone);
    }
    if (arguments.containsKey("orderTime")) {
      String orderTime = (String) arguments.get("orderTime");
      __result.putString("orderTime", orderTime);
    }
    if (arguments.containsKey("orderPrice")) {
      String orderPrice = (String) arguments.get("orderPrice");
      __result.putString("orderPrice", orderPrice);
    }
    if (arguments.containsKey("deliveryFee")) {
      String deliveryFee = (String) arguments.get("deliveryFee");
      __result.putString("deliveryFee", deliveryFee);
    }
    if (arguments.containsKey("promoCode")) {
      String promoCode = (String) arguments.get("promoCode");
      __result.putString("promoCode", promoCode);
    }
    if (arguments.containsKey("totalAmount")) {
      String totalAmount = (String) arguments.get("totalAmount");
      __result.putString("totalAmount", totalAmount);
    }
    if (arguments.containsKey("paymentOption")) {
      String paymentOption = (String) arguments.get("paymentOption");
      __result.putString("paymentOption", paymentOption);
    }
    return __result;
  }

  /**
   * Two instances are equal only when they have exactly the same class and agree, key by key, on
   * both presence and value. Because of the getClass check, an instance of a subclass is never
   * equal to an instance of this class.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ConfirmOrderFragmentArgs that = (ConfirmOrderFragmentArgs) object;
    // Presence is compared separately because a getter returns null both for an absent key and for
    // a stored null.
    if (arguments.containsKey("location") != that.arguments.containsKey("location")) {
      return false;
    }
    // A null-safe comparison: it passes when both values are null or when String.equals holds.
    if (getLocation() != null ? !getLocation().equals(that.getLocation()) : that.getLocation() != null) {
      return false;
    }
    if (arguments.containsKey("customerName") != that.arguments.containsKey("customerName")) {
      return false;
    }
    if (getCustomerName() != null ? !getCustomerName().equals(that.getCustomerName()) : that.getCustomerName() != null) {
      return false;
    }
    if (arguments.containsKey("customerPhone") != that.arguments.containsKey("customerPhone")) {
      return false;
    }
    if (getCustomerPhone() != null ? !getCustomerPhone().equals(that.getCustomerPhone()) : that.getCustomerPhone() != null) {
      return false;
    }
    if (arguments.containsKey("orderTime") != that.arguments.containsKey("orderTime")) {
      return false;
    }
    if (getOrderTime() != null ? !getOrderTime().equals(that.getOrderTime()) : that.getOrderTime() != null) {
      return false;
    }
    if (arguments.containsKey("orderPrice") != that.arguments.containsKey("orderPrice")) {
      return false;
    }
    if (getOrderPrice() != null ? !getOrderPrice().equals(that.getOrderPrice()) : that.getOrderPrice() != null) {
      return false;
    }
    if (arguments.containsKey("deliveryFee") != that.arguments.containsKey("deliveryFee")) {
      return false;
    }
    if (getDeliveryFee() != null ? !getDeliveryFee().equals(that.getDeliveryFee()) : that.getDeliveryFee() != null) {
      return false;
    }
    if (arguments.containsKey("promoCode") != that.arguments.containsKey("promoCode")) {
      return false;
    }
    if (getPromoCode() != null ? !getPromoCode().equals(that.getPromoCode()) : that.getPromoCode() != null) {
      return false;
    }
    if (arguments.containsKey("totalAmount") != that.arguments.containsKey("totalAmount")) {
      return false;
    }
    if (getTotalAmount() != null ? !getTotalAmount().equals(that.getTotalAmount()) : that.getTotalAmount() != null) {
      return false;
    }
    if (arguments.containsKey("paymentOption") != that.arguments.containsKey("paymentOption")) {
      return false;
    }
    if (getPaymentOption() != null ? !getPaymentOption().equals(that.getPaymentOption()) : that.getPaymentOption() != null) {
      return false;
    }
    return true;
  }

  /**
   * Folds the nine values in the same order as equals, counting a null as 0, so equal instances
   * get equal hashes. Starting from 1, the location step gives 31 + h for a location hash h. Each
   * later step multiplies the running value by 31 before adding its field's hash, and int overflow
   * wraps silently.
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getLocation() != null ? getLocation().hashCode() : 0);
    result = 31 * result + (getCustomerName() != null ? getCustomerName().hashCode() : 0);
    result = 31 * result + (getCustomerPhone() != null ? getCustomerPhone().hashCode() : 0);
    result = 31 * result + (getOrderTime() != null ? getOrderTime().hashCode() : 0);
    result = 31 * result + (getOrderPrice() != null ? getOrderPrice().hashCode() : 0);
    result = 31 * result + (getDeliveryFee() != null ? getDeliveryFee().hashCode() : 0);
    result = 31 * result + (getPromoCode() != null ? getPromoCode().hashCode() : 0);
    result = 31 * result + (getTotalAmount() != null ? getTotalAmount().hashCode() : 0);
    result = 31 * result + (getPaymentOption() != null ? getPaymentOption().hashCode() : 0);
    return result;
  }

  /**
   * Lists all nine values in declaration order. A null value prints as the text null.
   */
  @Override
  public String toString() {
    return "ConfirmOrderFragmentArgs{"
        + "location=" + getLocation()
        + ", customerName=" + getCustomerName()
        + ", customerPhone=" + getCustomerPhone()
        + ", orderTime=" + getOrderTime()
        + ", orderPrice=" + getOrderPrice()
        + ", deliveryFee=" + getDeliveryFee()
        + ", promoCode=" + getPromoCode()
        + ", totalAmount=" + getTotalAmount()
        + ", paymentOption=" + getPaymentOption()
        + "}";
  }

  /**
   * Mutable staging area for a new or changed set of arguments. It keeps its own map, and build
   * copies that map, so one Builder can produce several independent instances.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from an existing instance's values. The map is copied, so setters called here leave
     * the original unchanged. A null original throws NullPointerException when its map is read.
     */
    public Builder(ConfirmOrderFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * All nine values are required up front and checked in parameter order. The first null throws
     * IllegalArgumentException, and no Builder is returned.
     */
    public Builder(@NonNull String location, @NonNull String customerName,
        @NonNull String customerPhone, @NonNull String orderTime, @NonNull String orderPrice,
        @NonNull String deliveryFee, @NonNull String promoCode, @NonNull String totalAmount,
        @NonNull String paymentOption) {
      if (location == null) {
        throw new IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("location", location);
      if (customerName == null) {
        throw new IllegalArgumentException("Argument \"customerName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("customerName", customerName);
      if (customerPhone == null) {
        throw new IllegalArgumentException("Argument \"customerPhone\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("customerPhone", customerPhone);
      if (orderTime == null) {
        throw new IllegalArgumentException("Argument \"orderTime\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("orderTime", orderTime);
      if (orderPrice == null) {
        throw new IllegalArgumentException("Argument \"orderPrice\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("orderPrice", orderPrice);
      if (deliveryFee == null) {
        throw new IllegalArgumentException("Argument \"deliveryFee\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deliveryFee", deliveryFee);
      if (promoCode == null) {
        throw new IllegalArgumentException("Argument \"promoCode\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("promoCode", promoCode);
      if (totalAmount == null) {
        throw new IllegalArgumentException("Argument \"totalAmount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("totalAmount", totalAmount);
      if (paymentOption == null) {
        throw new IllegalArgumentException("Argument \"paymentOption\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("paymentOption", paymentOption);
    }

    /**
     * Each call returns a new instance holding a copy of the current values, and the Builder stays
     * usable afterwards.
     */
    @NonNull
    public ConfirmOrderFragmentArgs build() {
      ConfirmOrderFragmentArgs result = new ConfirmOrderFragmentArgs(arguments);
      return result;
    }

    /**
     * Replaces the stored location and returns this Builder so calls can be chained. A null is
     * rejected with IllegalArgumentException, so the map never holds a null value.
     */
    @NonNull
    public Builder setLocation(@NonNull String location) {
      if (location == null) {
        throw new IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("location", location);
      return this;
    }

    @NonNull
    public Builder setCustomerName(@NonNull String customerName) {
      if (customerName == null) {
        throw new IllegalArgumentException("Argument \"customerName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("customerName", customerName);
      return this;
    }

    @NonNull
    public Builder setCustomerPhone(@NonNull String customerPhone) {
      if (customerPhone == null) {
        throw new IllegalArgumentException("Argument \"customerPhone\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("customerPhone", customerPhone);
      return this;
    }

    @NonNull
    public Builder setOrderTime(@NonNull String orderTime) {
      if (orderTime == null) {
        throw new IllegalArgumentException("Argument \"orderTime\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("orderTime", orderTime);
      return this;
    }

    @NonNull
    public Builder setOrderPrice(@NonNull String orderPrice) {
      if (orderPrice == null) {
        throw new IllegalArgumentException("Argument \"orderPrice\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("orderPrice", orderPrice);
      return this;
    }

    @NonNull
    public Builder setDeliveryFee(@NonNull String deliveryFee) {
      if (deliveryFee == null) {
        throw new IllegalArgumentException("Argument \"deliveryFee\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deliveryFee", deliveryFee);
      return this;
    }

    @NonNull
    public Builder setPromoCode(@NonNull String promoCode) {
      if (promoCode == null) {
        throw new IllegalArgumentException("Argument \"promoCode\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("promoCode", promoCode);
      return this;
    }

    @NonNull
    public Builder setTotalAmount(@NonNull String totalAmount) {
      if (totalAmount == null) {
        throw new IllegalArgumentException("Argument \"totalAmount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("totalAmount", totalAmount);
      return this;
    }

    @NonNull
    public Builder setPaymentOption(@NonNull String paymentOption) {
      if (paymentOption == null) {
        throw new IllegalArgumentException("Argument \"paymentOption\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("paymentOption", paymentOption);
      return this;
    }

    /**
     * Reads the value currently staged in this Builder, including any change made through a setter
     * since construction.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public String getLocation() {
      return (String) arguments.get("location");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getCustomerName() {
      return (String) arguments.get("customerName");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getCustomerPhone() {
      return (String) arguments.get("customerPhone");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getOrderTime() {
      return (String) arguments.get("orderTime");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getOrderPrice() {
      return (String) arguments.get("orderPrice");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getDeliveryFee() {
      return (String) arguments.get("deliveryFee");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getPromoCode() {
      return (String) arguments.get("promoCode");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getTotalAmount() {
      return (String) arguments.get("totalAmount");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getPaymentOption() {
      return (String) arguments.get("paymentOption");
    }
  }
}

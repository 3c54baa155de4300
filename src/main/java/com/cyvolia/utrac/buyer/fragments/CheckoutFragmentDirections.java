/*
 * Describes the single navigation action from the checkout screen to order confirmation: nine
 * string arguments plus that action's resource id. The static factory passes all nine values to a
 * private constructor, which rejects any null. Setters can later overwrite one value, again
 * rejecting null, and return the same object for chaining. A NavController reads getActionId and
 * getArguments when navigating, and getArguments copies every value into a fresh Bundle under its
 * key name. equals and hashCode cover all nine values and the action id.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;

import java.util.HashMap;

/**
 * Holds only static members, and its private constructor stops anyone creating an instance.
 */
public class CheckoutFragmentDirections {
  private CheckoutFragmentDirections() {
  }

  @NonNull
  public static ActionCheckoutFragmentToConfirmOrderFragment actionCheckoutFragmentToConfirmOrderFragment(
      String location, String customerName, String customerPhone, String orderTime,
      String orderPrice, String deliveryFee, String promoCode, String totalAmount,
      String paymentOption) {
    return new ActionCheckoutFragmentToConfirmOrderFragment(location, customerName, customerPhone, orderTime, orderPrice, deliveryFee, promoCode, totalAmount, paymentOption);
  }

  /**
   * Unlike the args class, its setters change this object directly, so an instance shared between
   * callers sees every later change.
   */
  public static class ActionCheckoutFragmentToConfirmOrderFragment implements NavDirections {
    /**
     * Maps each argument name to its String. After construction every one of the nine keys is
     * present and non-null, since both the constructor and the setters refuse null.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionCheckoutFragmentToConfirmOrderFragment(@NonNull String location,
        @NonNull String customerName, @NonNull String customerPhone, @NonNull String orderTime,
        @NonNull String orderPrice, @NonNull String deliveryFee, @NonNull String promoCode,
        @NonNull String totalAmount, @NonNull String paymentOption) {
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

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCheckoutFragmentToConfirmOrderFragment setLocation(@NonNull String location) {
      if (location == null) {
        throw new IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("location", location);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCheckoutFragmentToConfirmOrderFragment setCustomerName(
        @NonNull String customerName) {
      if (customerName == null) {
        throw new IllegalArgumentException("Argument \"customerName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("customerName", customerName);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCheckoutFragmentToConfirmOrderFragment setCustomerPhone(
        @NonNull String customerPhone) {
      if (customerPhone == null) {
        throw new IllegalArgumentException("Argument \"customerPhone\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("customerPhone", customerPhone);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCheckoutFragmentToConfirmOrderFragment setOrderTime(@NonNull String orderTime) {
      if (orderTime == null) {
        throw new IllegalArgumentException("Argument \"orderTime\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("orderTime", orderTime);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCheckoutFragmentToConfirmOrderFragment setOrderPrice(
        @NonNull String orderPrice) {
      if (orderPrice == null) {
        throw new IllegalArgumentException("Argument \"orderPrice\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("orderPrice", orderPrice);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCheckoutFragmentToConfirmOrderFragment setDeliveryFee(
        @NonNull String deliveryFee) {
      if (deliveryFee == null) {
        throw new IllegalArgumentException("Argument \"deliveryFee\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("deliveryFee", deliveryFee);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCheckoutFragmentToConfirmOrderFragment setPromoCode(@NonNull String promoCode) {
      if (promoCode == null) {
        throw new IllegalArgumentException("Argument \"promoCode\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("promoCode", promoCode);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCheckoutFragmentToConfirmOrderFragment setTotalAmount(
        @NonNull String totalAmount) {
      if (totalAmount == null) {
        throw new IllegalArgumentException("Argument \"totalAmount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("totalAmount", totalAmount);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCheckoutFragmentToConfirmOrderFragment setPaymentOption(
        @NonNull String paymentOption) {
      if (paymentOption == null) {
        throw new IllegalArgumentException("Argument \"paymentOption\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("paymentOption", paymentOption);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle result = new Bundle();
      if (arguments.containsKey("location")) {
        String location = (String) arguments.get("location");
        result.putString("location", location);
      }
      if (arguments.containsKey("customerName")) {
        String customerName = (String) arguments.get("customerName");
        result.putString("customerName", customerName);
      }
      if (arguments.containsKey("customerPhone")) {
        String customerPhone = (String) arguments.get("customerPhone");
        result.putString("customerPhone", customerPhone);
      }
      if (arguments.containsKey("orderTime")) {
        String orderTime = (String) arguments.get("orderTime");
        result.putString("orderTime", orderTime);
      }
      if (arguments.containsKey("orderPrice")) {
        String orderPrice = (String) arguments.get("orderPrice");
        result.putString("orderPrice", orderPrice);
      }
      if (arguments.containsKey("deliveryFee")) {
        String deliveryFee = (String) arguments.get("deliveryFee");
        result.putString("deliveryFee", deliveryFee);
      }
      if (arguments.containsKey("promoCode")) {
        String promoCode = (String) arguments.get("promoCode");
        result.putString("promoCode", promoCode);
      }
      if (arguments.containsKey("totalAmount")) {
        String totalAmount = (String) arguments.get("totalAmount");
        result.putString("totalAmount", totalAmount);
      }
      if (arguments.containsKey("paymentOption")) {
        String paymentOption = (String) arguments.get("paymentOption");
        result.putString("paymentOption", paymentOption);
      }
      // The Bundle holds exactly nine String entries, one per key.
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getLocation() {
      return (String) arguments.get("location");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getCustomerName() {
      // Returns the most recently set value, since the setters change this instance in place.
      return (String) arguments.get("customerName");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getCustomerPhone() {
      return (String) arguments.get("customerPhone");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getOrderTime() {
      return (String) arguments.get("orderTime");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getOrderPrice() {
      return (String) arguments.get("orderPrice");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getDeliveryFee() {
      return (String) arguments.get("deliveryFee");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPromoCode() {
      return (String) arguments.get("promoCode");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getTotalAmount() {
      return (String) arguments.get("totalAmount");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPaymentOption() {
      // Like the other getters, it reads the current map value with no copying. Strings cannot be
      // changed, so returning one shares nothing mutable.
      return (String) arguments.get("paymentOption");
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
      ActionCheckoutFragmentToConfirmOrderFragment that = (ActionCheckoutFragmentToConfirmOrderFragment) object;
      if (arguments.containsKey("location") != that.arguments.containsKey("location")) {
        return false;
      }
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Folds the nine values and then the action id in the same order as equals, so equal actions
      // hash alike. Each step takes 31 times the running value plus the next hash, and int
      // overflow wraps silently.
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
      // Adding the action id last keeps it in the hash, even though every instance of this class
      // returns the same id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Starts with the action id as a raw int, then lists every argument, including the
      // customer's name and phone.
      return "ActionCheckoutFragmentToConfirmOrderFragment(actionId=" + getActionId() + "){"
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

    @Override
    public int getActionId() {
      return R.id.action_checkoutFragment_to_confirmOrderFragment;
    }
  }
}

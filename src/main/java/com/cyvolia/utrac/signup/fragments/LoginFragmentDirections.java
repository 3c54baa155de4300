/*
 * Builds the navigation action from the login screen to the verification-code screen, carrying one
 * required string argument, "mobile_number". Callers get an instance through
 * actionLoginFragmentToVerificationCodeFragment(), may replace the number with setMobileNumber(),
 * and the navigation component reads getActionId() and getArguments().
 */
package com.cyvolia.utrac.signup.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;

import java.util.HashMap;

public class LoginFragmentDirections {
  private LoginFragmentDirections() {
  }

  @NonNull
  public static ActionLoginFragmentToVerificationCodeFragment actionLoginFragmentToVerificationCodeFragment(
      @NonNull String mobileNumber) {
    return new ActionLoginFragmentToVerificationCodeFragment(mobileNumber);
  }

  public static class ActionLoginFragmentToVerificationCodeFragment implements NavDirections {
    /**
     * Raw map keyed by argument name; the constructor always fills "mobile_number", and every
     * setter rejects null.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionLoginFragmentToVerificationCodeFragment(@NonNull String mobileNumber) {
      if (mobileNumber == null) {
        throw new IllegalArgumentException("Argument \"mobile_number\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("mobile_number", mobileNumber);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionLoginFragmentToVerificationCodeFragment setMobileNumber(
        @NonNull String mobileNumber) {
      if (mobileNumber == null) {
        throw new IllegalArgumentException("Argument \"mobile_number\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("mobile_number", mobileNumber);
      return this;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      // A fresh Bundle on each call, so a caller that changes it does not alter this action.
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("mobile_number")) {
        String mobileNumber = (String) arguments.get("mobile_number");
        __outBundle.putString("mobile_number", mobileNumber);
      }
      return __outBundle;
    }

    @NonNull
    public String getMobileNumber() {
      return (String) arguments.get("mobile_number");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }

      ActionLoginFragmentToVerificationCodeFragment that = (ActionLoginFragmentToVerificationCodeFragment) object;
      // Equal only if both hold the same number and the same action id; hashCode mixes the same
      // two values so equal actions hash alike.
      if (arguments.containsKey("mobile_number") != that.arguments.containsKey("mobile_number")) {
        return false;
      }
      if (getMobileNumber() != null ? !getMobileNumber().equals(that.getMobileNumber()) : that.getMobileNumber() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With number "5" (hash 53) and action id A this gives 31 * (31 + 53) + A = 2604 + A.
      result = 31 * result + (getMobileNumber() != null ? getMobileNumber().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionLoginFragmentToVerificationCodeFragment(actionId=" + getActionId() + "){"
          + "mobileNumber=" + getMobileNumber()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_loginFragment_to_verificationCodeFragment;
    }
  }
}

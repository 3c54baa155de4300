package com.cyvolia.utrac.signup.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Carries the verification-code screen's single required argument, "mobile_number", held in a map.
 * fromBundle() reads it from a navigation Bundle and toBundle() writes it back under the same key.
 * The Builder makes or copies instances without a Bundle. A number that is missing or null fails
 * with IllegalArgumentException rather than giving an empty screen.
 */
public class VerificationCodeFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private VerificationCodeFragmentArgs() {
  }

  private VerificationCodeFragmentArgs(HashMap argumentsMap) {
    // putAll copies the entries, so later Builder changes do not reach an instance already built.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static VerificationCodeFragmentArgs fromBundle(@NonNull Bundle bundle) {
    VerificationCodeFragmentArgs __result = new VerificationCodeFragmentArgs();
    // Set before any read so the Bundle can load its contents with this app's classes.
    bundle.setClassLoader(VerificationCodeFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("mobile_number")) {
      String mobileNumber;
      mobileNumber = bundle.getString("mobile_number");
      if (mobileNumber == null) {
        throw new IllegalArgumentException("Argument \"mobile_number\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("mobile_number", mobileNumber);
    } else {
      // A missing key is an error too, because the argument has no default value to fall back on.
      throw new IllegalArgumentException("Required argument \"mobile_number\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getMobileNumber() {
    return (String) arguments.get("mobile_number");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __outBundle = new Bundle();
    if (arguments.containsKey("mobile_number")) {
      String mobileNumber = (String) arguments.get("mobile_number");
      __outBundle.putString("mobile_number", mobileNumber);
    }
    return __outBundle;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }

    VerificationCodeFragmentArgs that = (VerificationCodeFragmentArgs) object;
    // Equality needs the key present on both sides and equal numbers; hashCode uses only the
    // number, so equal instances hash alike.
    if (arguments.containsKey("mobile_number") != that.arguments.containsKey("mobile_number")) {
      return false;
    }
    if (getMobileNumber() != null ? !getMobileNumber().equals(that.getMobileNumber()) : that.getMobileNumber() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getMobileNumber() != null ? getMobileNumber().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "VerificationCodeFragmentArgs{"
        + "mobileNumber=" + getMobileNumber()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from a copy of an existing instance's map, so setMobileNumber() here leaves the
     * original unchanged.
     */
    public Builder(VerificationCodeFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder(@NonNull String mobileNumber) {
      if (mobileNumber == null) {
        throw new IllegalArgumentException("Argument \"mobile_number\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("mobile_number", mobileNumber);
    }

    @NonNull
    public VerificationCodeFragmentArgs build() {
      // Each build() makes an independent instance, so one Builder can produce several differing
      // results.
      VerificationCodeFragmentArgs result = new VerificationCodeFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setMobileNumber(@NonNull String mobileNumber) {
      if (mobileNumber == null) {
        throw new IllegalArgumentException("Argument \"mobile_number\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("mobile_number", mobileNumber);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMobileNumber() {
      return (String) arguments.get("mobile_number");
    }
  }
}

/*
 * Carries two required navigation arguments, a city name string and a Cities object, between a
 * Bundle and typed getters. fromBundle reads and checks both keys, and toBundle writes them back
 * under the same keys. The nested Builder assembles a new set in code, and all three share the
 * same string-keyed HashMap layout. Both values are checked for null on every entry path, so a
 * built or parsed instance always holds both keys.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.cyvolia.utracshop.shop.entites.Cities;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unused")
public class ChooseDriverArgs implements NavArgs {
  /**
   * Maps the keys "city" and "cityObject" to their values; the getters cast whatever is stored, so
   * a value of the wrong type would fail with ClassCastException when read.
   */
  private final HashMap arguments = new HashMap();

  private ChooseDriverArgs() {
  }

  private ChooseDriverArgs(HashMap argumentsMap) {
    // Copies the builder's entries, so later setter calls on that builder do not change this
    // instance once built.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ChooseDriverArgs fromBundle(@NonNull Bundle bundle) {
    ChooseDriverArgs __result = new ChooseDriverArgs();
    // Sets the class loader so the Cities value can be rebuilt from a bundle that was parcelled
    // with a different loader, which would otherwise fail to find the class.
    bundle.setClassLoader(ChooseDriverArgs.class.getClassLoader());
    if (bundle.containsKey("city")) {
      String city;
      city = bundle.getString("city");
      if (city == null) {
        throw new IllegalArgumentException("Argument \"city\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("city", city);
    } else {
      throw new IllegalArgumentException("Required argument \"city\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("cityObject")) {
      Cities cityObject;
      // Cities must be Parcelable or Serializable to be read with bundle.get; otherwise the read
      // is refused with UnsupportedOperationException rather than failing on a cast.
      if (Parcelable.class.isAssignableFrom(Cities.class) || Serializable.class.isAssignableFrom(Cities.class)) {
        cityObject = (Cities) bundle.get("cityObject");
      } else {
        throw new UnsupportedOperationException(Cities.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (cityObject == null) {
        throw new IllegalArgumentException("Argument \"cityObject\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("cityObject", cityObject);
    } else {
      throw new IllegalArgumentException("Required argument \"cityObject\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getCity() {
    return (String) arguments.get("city");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Cities getCityObject() {
    return (Cities) arguments.get("cityObject");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("city")) {
      String city = (String) arguments.get("city");
      __result.putString("city", city);
    }
    if (arguments.containsKey("cityObject")) {
      Cities cityObject = (Cities) arguments.get("cityObject");
      // A null value also takes the Parcelable branch because casting null always succeeds;
      // fromBundle and the Builder never store null, so in practice the class type decides the
      // branch.
      if (Parcelable.class.isAssignableFrom(Cities.class) || cityObject == null) {
        __result.putParcelable("cityObject", (Parcelable) Parcelable.class.cast(cityObject));
      } else if (Serializable.class.isAssignableFrom(Cities.class)) {
        __result.putSerializable("cityObject", (Serializable) Serializable.class.cast(cityObject));
      } else {
        throw new UnsupportedOperationException(Cities.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @NonNull
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ChooseDriverArgs that = (ChooseDriverArgs) object;
    // Equality first requires both sides to hold the same keys, then compares each value with
    // equals, treating two nulls as equal.
    if (arguments.containsKey("city") != that.arguments.containsKey("city")) {
      return false;
    }
    if (getCity() != null ? !getCity().equals(that.getCity()) : that.getCity() != null) {
      return false;
    }
    if (arguments.containsKey("cityObject") != that.arguments.containsKey("cityObject")) {
      return false;
    }
    if (getCityObject() != null ? !getCityObject().equals(that.getCityObject()) : that.getCityObject() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: with city "A" (hash 65) this step gives 31 * 1 + 65 = 96, and the next adds the
    // Cities hash to 31 * 96, so the hash covers the same two values equals compares.
    result = 31 * result + (getCity() != null ? getCity().hashCode() : 0);
    result = 31 * result + (getCityObject() != null ? getCityObject().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ChooseDriverArgs{"
        + "city=" + getCity()
        + ", cityObject=" + getCityObject()
        + "}";
  }

  @SuppressWarnings("unused")
  public static class Builder {
    /**
     * Each builder owns its own map; the copy constructor copies the original's entries, so
     * changes here leave the original untouched.
     */
    private final HashMap arguments = new HashMap();

    public Builder(ChooseDriverArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Each value is null-checked just before it is stored, so a null argument throws from the
     * constructor and no builder is returned; city is stored before cityObject is checked.
     */
    public Builder(@NonNull String city, @NonNull Cities cityObject) {
      if (city == null) {
        throw new IllegalArgumentException("Argument \"city\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("city", city);
      if (cityObject == null) {
        throw new IllegalArgumentException("Argument \"cityObject\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cityObject", cityObject);
    }

    @NonNull
    public ChooseDriverArgs build() {
      ChooseDriverArgs result = new ChooseDriverArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setCity(@NonNull String city) {
      if (city == null) {
        throw new IllegalArgumentException("Argument \"city\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("city", city);
      return this;
    }

    @NonNull
    public Builder setCityObject(@NonNull Cities cityObject) {
      if (cityObject == null) {
        throw new IllegalArgumentException("Argument \"cityObject\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cityObject", cityObject);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getCity() {
      return (String) arguments.get("city");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Cities getCityObject() {
      return (Cities) arguments.get("cityObject");
    }
  }
}

/*
 * Reads and writes the three arguments of the checkout screen: a Trip, a DriverObject and a
 * LocationEntity. fromBundle parses them from a Bundle under the keys "trip", "driverObject" and
 * "location". These are the same keys that
 * ChooseDriverDirections.ActionChooseDriverToCheckOut.getArguments writes, so a bundle made by
 * that action parses here. toBundle turns the values back into a Bundle, and the nested Builder
 * creates a set in code; every path refuses missing or null values.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utracshop.shop.entites.DriverObject;
import com.cyvolia.utracshop.shop.entites.Trip;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unused")
public class checkOutArgs implements NavArgs {
  /**
   * Maps each key to its value. The typed getters cast on read and return null only for an absent
   * key, which fromBundle and the Builder's argument constructor never leave.
   */
  private final HashMap arguments = new HashMap();

  private checkOutArgs() {
  }

  /**
   * Used only by Builder.build; copying the entries keeps the result independent of later builder
   * changes.
   */
  private checkOutArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static checkOutArgs fromBundle(@NonNull Bundle bundle) {
    checkOutArgs __result = new checkOutArgs();
    // The class loader lets the bundle rebuild the app's Parcelable or Serializable types when it
    // was unparcelled by another loader.
    bundle.setClassLoader(checkOutArgs.class.getClassLoader());
    // Keys are checked in the order trip, driverObject, location, and the first missing or null
    // one throws IllegalArgumentException; a bundle lacking both driverObject and location reports
    // driverObject.
    if (bundle.containsKey("trip")) {
      Trip trip;
      // This guard throws UnsupportedOperationException before the read when Trip is neither
      // Parcelable nor Serializable, since only those kinds can come back from bundle.get.
      if (Parcelable.class.isAssignableFrom(Trip.class) || Serializable.class.isAssignableFrom(Trip.class)) {
        trip = (Trip) bundle.get("trip");
      } else {
        throw new UnsupportedOperationException(Trip.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A key that is present but holds null is rejected just like a missing key, which keeps the
      // getters' non-null promise.
      if (trip == null) {
        throw new IllegalArgumentException("Argument \"trip\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("trip", trip);
    } else {
      throw new IllegalArgumentException("Required argument \"trip\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("driverObject")) {
      DriverObject driverObject;
      if (Parcelable.class.isAssignableFrom(DriverObject.class) || Serializable.class.isAssignableFrom(DriverObject.class)) {
        driverObject = (DriverObject) bundle.get("driverObject");
      } else {
        throw new UnsupportedOperationException(DriverObject.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (driverObject == null) {
        throw new IllegalArgumentException("Argument \"driverObject\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("driverObject", driverObject);
    } else {
      throw new IllegalArgumentException("Required argument \"driverObject\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("location")) {
      LocationEntity location;
      if (Parcelable.class.isAssignableFrom(LocationEntity.class) || Serializable.class.isAssignableFrom(LocationEntity.class)) {
        location = (LocationEntity) bundle.get("location");
      } else {
        throw new UnsupportedOperationException(LocationEntity.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (location == null) {
        throw new IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("location", location);
    } else {
      throw new IllegalArgumentException("Required argument \"location\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Trip getTrip() {
    return (Trip) arguments.get("trip");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public DriverObject getDriverObject() {
    return (DriverObject) arguments.get("driverObject");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public LocationEntity getLocation() {
    return (LocationEntity) arguments.get("location");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("trip")) {
      Trip trip = (Trip) arguments.get("trip");
      // toBundle mirrors fromBundle: each value goes back as Parcelable when its class allows it,
      // otherwise as Serializable. A null takes the Parcelable path because casting null always
      // succeeds.
      if (Parcelable.class.isAssignableFrom(Trip.class) || trip == null) {
        __result.putParcelable("trip", (Parcelable) Parcelable.class.cast(trip));
      } else if (Serializable.class.isAssignableFrom(Trip.class)) {
        __result.putSerializable("trip", (Serializable) Serializable.class.cast(trip));
      } else {
        throw new UnsupportedOperationException(Trip.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("driverObject")) {
      DriverObject driverObject = (DriverObject) arguments.get("driverObject");
      if (Parcelable.class.isAssignableFrom(DriverObject.class) || driverObject == null) {
        __result.putParcelable("driverObject", (Parcelable) Parcelable.class.cast(driverObject));
      } else if (Serializable.class.isAssignableFrom(DriverObject.class)) {
        __result.putSerializable("driverObject", (Serializable) Serializable.class.cast(driverObject));
      } else {
        throw new UnsupportedOperationException(DriverObject.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("location")) {
      LocationEntity location = (LocationEntity) arguments.get("location");
      if (Parcelable.class.isAssignableFrom(LocationEntity.class) || location == null) {
        __result.putParcelable("location", (Parcelable) Parcelable.class.cast(location));
      } else if (Serializable.class.isAssignableFrom(LocationEntity.class)) {
        __result.putSerializable("location", (Serializable) Serializable.class.cast(location));
      } else {
        throw new UnsupportedOperationException(LocationEntity.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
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
    checkOutArgs that = (checkOutArgs) object;
    // Both instances must hold the same keys and equal values under each; unlike the action class,
    // no action id takes part.
    if (arguments.containsKey("trip") != that.arguments.containsKey("trip")) {
      return false;
    }
    if (getTrip() != null ? !getTrip().equals(that.getTrip()) : that.getTrip() != null) {
      return false;
    }
    if (arguments.containsKey("driverObject") != that.arguments.containsKey("driverObject")) {
      return false;
    }
    if (getDriverObject() != null ? !getDriverObject().equals(that.getDriverObject()) : that.getDriverObject() != null) {
      return false;
    }
    if (arguments.containsKey("location") != that.arguments.containsKey("location")) {
      return false;
    }
    if (getLocation() != null ? !getLocation().equals(that.getLocation()) : that.getLocation() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The hash is built as ((31 + t) * 31 + d) * 31 + l from the three value hashes t, d and l,
    // with 0 for a null, matching the values equals compares.
    result = 31 * result + (getTrip() != null ? getTrip().hashCode() : 0);
    result = 31 * result + (getDriverObject() != null ? getDriverObject().hashCode() : 0);
    result = 31 * result + (getLocation() != null ? getLocation().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "checkOutArgs{"
        + "trip=" + getTrip()
        + ", driverObject=" + getDriverObject()
        + ", location=" + getLocation()
        + "}";
  }

  @SuppressWarnings("unused")
  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the original's entries so edits on the builder leave the original instance unchanged.
     */
    public Builder(checkOutArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Each argument is null-checked before it is stored, in parameter order, so a null throws from
     * the constructor and no builder is returned.
     */
    public Builder(@NonNull Trip trip, @NonNull DriverObject driverObject,
        @NonNull LocationEntity location) {
      if (trip == null) {
        throw new IllegalArgumentException("Argument \"trip\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("trip", trip);
      if (driverObject == null) {
        throw new IllegalArgumentException("Argument \"driverObject\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("driverObject", driverObject);
      if (location == null) {
        throw new IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("location", location);
    }

    @NonNull
    public checkOutArgs build() {
      checkOutArgs result = new checkOutArgs(arguments);
      return result;
    }

    /**
     * Each setter replaces a single value and returns this builder for chaining, refusing null
     * just as the constructor does.
     */
    @NonNull
    public Builder setTrip(@NonNull Trip trip) {
      if (trip == null) {
        throw new IllegalArgumentException("Argument \"trip\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("trip", trip);
      return this;
    }

    @NonNull
    public Builder setDriverObject(@NonNull DriverObject driverObject) {
      if (driverObject == null) {
        throw new IllegalArgumentException("Argument \"driverObject\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("driverObject", driverObject);
      return this;
    }

    @NonNull
    public Builder setLocation(@NonNull LocationEntity location) {
      if (location == null) {
        throw new IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("location", location);
      return this;
    }

    /**
     * The builder's getters read its current map, so they reflect setter calls made since
     * construction.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public Trip getTrip() {
      return (Trip) arguments.get("trip");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DriverObject getDriverObject() {
      return (DriverObject) arguments.get("driverObject");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public LocationEntity getLocation() {
      return (LocationEntity) arguments.get("location");
    }
  }
}

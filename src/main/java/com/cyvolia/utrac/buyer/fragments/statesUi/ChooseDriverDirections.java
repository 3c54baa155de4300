/*
 * Describes one navigation action, from choosing a driver to checkout, with three required
 * arguments: a Trip, a DriverObject and a LocationEntity. The static factory builds the action,
 * and chainable setters can replace any argument. getArguments packs the values into a Bundle
 * under the keys "trip", "driverObject" and "location", which the navigation library passes on
 * with the action id from getActionId. Every argument is null-checked on entry, so a constructed
 * action always holds all three keys.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utracshop.shop.entites.DriverObject;
import com.cyvolia.utracshop.shop.entites.Trip;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unused")
public class ChooseDriverDirections {
  /**
   * Private so the class only serves as a holder for the static factory.
   */
  private ChooseDriverDirections() {
  }

  /**
   * Arguments must be non-null; a null one throws IllegalArgumentException from the constructor
   * before any action is returned.
   */
  @NonNull
  public static ActionChooseDriverToCheckOut actionChooseDriverToCheckOut(
      @NonNull Trip trip, @NonNull DriverObject driverObject, @NonNull LocationEntity location) {
    return new ActionChooseDriverToCheckOut(trip, driverObject, location);
  }

  @SuppressWarnings("unused")
  public static class ActionChooseDriverToCheckOut implements NavDirections {
    /**
     * Holds the three argument values by their bundle key; getArguments, the getters, equals and
     * hashCode all read from this one map.
     */
    private final HashMap arguments = new HashMap();

    private ActionChooseDriverToCheckOut(@NonNull Trip trip, @NonNull DriverObject driverObject,
        @NonNull LocationEntity location) {
      // Checks run in parameter order, so when both trip and location are null the message names
      // trip.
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
    @SuppressWarnings("unchecked")
    public ActionChooseDriverToCheckOut setTrip(@NonNull Trip trip) {
      // Each setter replaces one value in place and returns the same action, so calls can be
      // chained before navigating.
      if (trip == null) {
        throw new IllegalArgumentException("Argument \"trip\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("trip", trip);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionChooseDriverToCheckOut setDriverObject(@NonNull DriverObject driverObject) {
      if (driverObject == null) {
        throw new IllegalArgumentException("Argument \"driverObject\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("driverObject", driverObject);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionChooseDriverToCheckOut setLocation(@NonNull LocationEntity location) {
      if (location == null) {
        throw new IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("location", location);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("trip")) {
        Trip trip = (Trip) arguments.get("trip");
        // A value is stored as Parcelable when its class allows it, otherwise as Serializable. The
        // same test repeats for each key, and a class that is neither makes getArguments throw
        // UnsupportedOperationException.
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

    @Override
    public int getActionId() {
      // The id names this action in the navigation graph resource; equals and hashCode include it
      // alongside the arguments.
      return R.id.action_chooseDriver_to_checkOut;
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
      ActionChooseDriverToCheckOut that = (ActionChooseDriverToCheckOut) object;
      // Matching presence of each key is required before the values are compared, with two nulls
      // counted as equal.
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
      if (getActionId() != that.getActionId()) {
          return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getTrip() != null ? getTrip().hashCode() : 0);
      result = 31 * result + (getDriverObject() != null ? getDriverObject().hashCode() : 0);
      result = 31 * result + (getLocation() != null ? getLocation().hashCode() : 0);
      // The action id is folded in last: with value hashes t, d and l the result is 31 * (((31 +
      // t) * 31 + d) * 31 + l) + id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionChooseDriverToCheckOut(actionId=" + getActionId() + "){"
          + "trip=" + getTrip()
          + ", driverObject=" + getDriverObject()
          + ", location=" + getLocation()
          + "}";
    }
  }
}

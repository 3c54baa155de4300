/*
 * Builds one navigation action, identified by the resource id action_states_names_to_chooseDriver,
 * that carries two required arguments: a city string and a Cities object. The static factory
 * creates the action, and the setters replace either argument in a shared map. getArguments copies
 * that map into a Bundle for the navigation library when the action is taken. equals and hashCode
 * use both arguments plus the action id, so two actions built with equal values compare equal.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;
import com.cyvolia.utracshop.shop.entites.Cities;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The private constructor leaves the static factory method as the only way to obtain an action.
 */
public class states_namesDirections {
    private states_namesDirections() {
    }

    /**
     * Delegates to the private constructor, which throws IllegalArgumentException when either
     * argument is null.
     */
    public static ActionStatesNamesToChooseDriver actionStatesNamesToChooseDriver(
            @NonNull String city, @NonNull Cities cityObject) {
        return new ActionStatesNamesToChooseDriver(city, cityObject);
    }

    public static class ActionStatesNamesToChooseDriver implements NavDirections {
        /**
         * Raw map keyed by "city" and "cityObject". The constructor either stores both keys or
         * throws, and the setters only overwrite values, so both keys are present on every
         * instance built here.
         */
        private final HashMap arguments = new HashMap();

        private ActionStatesNamesToChooseDriver(@NonNull String city, @NonNull Cities cityObject) {
            // The explicit null checks are needed because @NonNull is only an annotation and does
            // not stop a null from arriving at runtime.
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
        public ActionStatesNamesToChooseDriver setCity(@NonNull String city) {
            if (city == null) {
                throw new IllegalArgumentException("Argument \"city\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("city", city);
            return this;
        }

        @NonNull
        public ActionStatesNamesToChooseDriver setCityObject(@NonNull Cities cityObject) {
            if (cityObject == null) {
                throw new IllegalArgumentException("Argument \"cityObject\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("cityObject", cityObject);
            return this;
        }

        @Override
        @NonNull
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            // A new Bundle is built on each call, so changing the returned Bundle leaves the
            // action's own map unchanged.
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("city")) {
                String city = (String) this.arguments.get("city");
                __outBundle.putString("city", city);
            }
            if (this.arguments.containsKey("cityObject")) {
                Cities cityObject = (Cities) this.arguments.get("cityObject");
                // The branch is chosen by the declared class Cities, not by the runtime object. If
                // Cities implements Parcelable, the value is stored with putParcelable; otherwise
                // it is stored with putSerializable if Cities is Serializable; otherwise the call
                // throws.
                if (Parcelable.class.isAssignableFrom(Cities.class) || cityObject == null) {
                    __outBundle.putParcelable("cityObject", Parcelable.class.cast(cityObject));
                } else if (Serializable.class.isAssignableFrom(Cities.class)) {
                    __outBundle.putSerializable("cityObject", Serializable.class.cast(cityObject));
                } else {
                    // The unsupported-type error appears only when getArguments is called, not
                    // when the action is constructed.
                    throw new UnsupportedOperationException(Cities.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __outBundle;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getCity() {
            // The cast always succeeds because only the constructor and setCity write this key,
            // and both accept only a String.
            return (String) this.arguments.get("city");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public Cities getCityObject() {
            return (Cities) this.arguments.get("cityObject");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            ActionStatesNamesToChooseDriver that = (ActionStatesNamesToChooseDriver) object;
            // For each argument, presence is compared first and then the value, with null-safe
            // equals on both sides.
            if (this.arguments.containsKey("city") != that.arguments.containsKey("city")) {
                return false;
            }
            if (getCity() != null ? !getCity().equals(that.getCity()) : that.getCity() != null) {
                return false;
            }
            if (this.arguments.containsKey("cityObject") != that.arguments.containsKey("cityObject")) {
                return false;
            }
            if (getCityObject() != null ? !getCityObject().equals(that.getCityObject()) : that.getCityObject() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier hash over the same three values that equals compares. With
            // hashes h1 and h2 and action id i, the result is 29791 + 961*h1 + 31*h2 + i, wrapping
            // on int overflow.
            int result = 1;
            result = 31 * result + (getCity() != null ? getCity().hashCode() : 0);
            result = 31 * result + (getCityObject() != null ? getCityObject().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // With city "Rome", this yields
            // "ActionStatesNamesToChooseDriver(actionId=<id>){city=Rome,
            // cityObject=<Cities.toString()>}".
            return "ActionStatesNamesToChooseDriver(actionId=" + getActionId() + "){"
                    + "city=" + getCity()
                    + ", cityObject=" + getCityObject()
                    + "}";
        }

        @Override
        @IdRes
        public int getActionId() {
            // The id of the navigation-graph action that a NavController executes when it is given
            // these directions.
            return R.id.action_states_names_to_chooseDriver;
        }
    }
}

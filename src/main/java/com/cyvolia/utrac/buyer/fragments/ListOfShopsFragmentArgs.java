/*
 * Carries three string arguments, categoryID, categoryImg and categoryName, for a shop-list screen
 * reached through Android Navigation. fromBundle and the nested Builder both reject a missing or
 * null value and store the values in a private HashMap. toBundle writes the values back under the
 * same keys. equals, hashCode and toString all work from those three stored values.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ListOfShopsFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ListOfShopsFragmentArgs() {
  }

  private ListOfShopsFragmentArgs(HashMap argumentsMap) {
    arguments.putAll(argumentsMap);
  }

  /**
   * Checks the keys in the order categoryID, categoryImg, categoryName and throws
   * IllegalArgumentException at the first one that is absent or null. For example, a Bundle
   * holding only categoryName fails on categoryID. Extra keys in the Bundle are ignored.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static ListOfShopsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ListOfShopsFragmentArgs __result = new ListOfShopsFragmentArgs();
    // The class loader is set before the first read, which is when the Bundle's contents are
    // unparcelled.
    bundle.setClassLoader(ListOfShopsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("categoryID")) {
      String categoryID;
      categoryID = bundle.getString("categoryID");
      if (categoryID == null) {
        throw new IllegalArgumentException("Argument \"categoryID\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("categoryID", categoryID);
    } else {
      throw new IllegalArgumentException("Required argument \"categoryID\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("categoryImg")) {
      String categoryImg;
      categoryImg = bundle.getString("categoryImg");
      if (categoryImg == null) {
        throw new IllegalArgumentException("Argument \"categoryImg\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("categoryImg", categoryImg);
    } else {
      throw new IllegalArgumentException("Required argument \"categoryImg\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("categoryName")) {
      String categoryName;
      categoryName = bundle.getString("categoryName");
      if (categoryName == null) {
        throw new IllegalArgumentException("Argument \"categoryName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("categoryName", categoryName);
    } else {
      throw new IllegalArgumentException("Required argument \"categoryName\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * These getters are marked non-null. That holds for every instance made through fromBundle or
   * Builder.build, because both paths store all three keys with non-null strings or throw.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public String getCategoryID() {
    return (String) arguments.get("categoryID");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getCategoryImg() {
    return (String) arguments.get("categoryImg");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getCategoryName() {
    return (String) arguments.get("categoryName");
  }

  /**
   * Writes the keys present in the map under the names fromBundle expects. A new Bundle is
   * returned on each call.
   */
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("categoryID")) {
      String categoryID = (String) arguments.get("categoryID");
      __result.putString("categoryID", categoryID);
    }
    if (arguments.containsKey("categoryImg")) {
      String categoryImg = (String) arguments.get("categoryImg");
      __result.putString("categoryImg", categoryImg);
    }
    if (arguments.containsKey("categoryName")) {
      String categoryName = (String) arguments.get("categoryName");
      __result.putString("categoryName", categoryName);
    }
    return __result;
  }

  /**
   * Requires exactly the same class, then compares presence and value for each of the three keys
   * in turn, stopping at the first difference.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ListOfShopsFragmentArgs that = (ListOfShopsFragmentArgs) object;
    if (arguments.containsKey("categoryID") != that.arguments.containsKey("categoryID")) {
      return false;
    }
    if (getCategoryID() != null ? !getCategoryID().equals(that.getCategoryID()) : that.getCategoryID() != null) {
      return false;
    }
    if (arguments.containsKey("categoryImg") != that.arguments.containsKey("categoryImg")) {
      return false;
    }
    if (getCategoryImg() != null ? !getCategoryImg().equals(that.getCategoryImg()) : that.getCategoryImg() != null) {
      return false;
    }
    if (arguments.containsKey("categoryName") != that.arguments.containsKey("categoryName")) {
      return false;
    }
    if (getCategoryName() != null ? !getCategoryName().equals(that.getCategoryName()) : that.getCategoryName() != null) {
      return false;
    }
    return true;
  }

  /**
   * Works out to 29791 + 961·h1 + 31·h2 + h3 in wrapping int arithmetic, where h1, h2 and h3 are
   * the hashes of categoryID, categoryImg and categoryName, and a null counts as 0.
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getCategoryID() != null ? getCategoryID().hashCode() : 0);
    result = 31 * result + (getCategoryImg() != null ? getCategoryImg().hashCode() : 0);
    result = 31 * result + (getCategoryName() != null ? getCategoryName().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ListOfShopsFragmentArgs{"
        + "categoryID=" + getCategoryID()
        + ", categoryImg=" + getCategoryImg()
        + ", categoryName=" + getCategoryName()
        + "}";
  }

  /**
   * Holds its own copy of the values. build copies them again, so changing the Builder after build
   * leaves earlier results unchanged.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * A null original throws NullPointerException when its map is read. Otherwise the values are
     * copied and the original stays as it was.
     */
    public Builder(ListOfShopsFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Checks the three values in parameter order, and the first null throws before the Builder
     * exists.
     */
    public Builder(@NonNull String categoryID, @NonNull String categoryImg,
        @NonNull String categoryName) {
      if (categoryID == null) {
        throw new IllegalArgumentException("Argument \"categoryID\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryID", categoryID);
      if (categoryImg == null) {
        throw new IllegalArgumentException("Argument \"categoryImg\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryImg", categoryImg);
      if (categoryName == null) {
        throw new IllegalArgumentException("Argument \"categoryName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryName", categoryName);
    }

    @NonNull
    public ListOfShopsFragmentArgs build() {
      ListOfShopsFragmentArgs result = new ListOfShopsFragmentArgs(arguments);
      return result;
    }

    /**
     * Overwrites any earlier categoryID and returns this Builder for chaining. A null is refused,
     * so the staged map never holds a null value.
     */
    @NonNull
    public Builder setCategoryID(@NonNull String categoryID) {
      if (categoryID == null) {
        throw new IllegalArgumentException("Argument \"categoryID\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryID", categoryID);
      return this;
    }

    @NonNull
    public Builder setCategoryImg(@NonNull String categoryImg) {
      if (categoryImg == null) {
        throw new IllegalArgumentException("Argument \"categoryImg\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryImg", categoryImg);
      return this;
    }

    @NonNull
    public Builder setCategoryName(@NonNull String categoryName) {
      if (categoryName == null) {
        throw new IllegalArgumentException("Argument \"categoryName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryName", categoryName);
      return this;
    }

    /**
     * Reflects the staged values, including changes made by setters. Unlike the outer getters,
     * these are marked nullable.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public String getCategoryID() {
      return (String) arguments.get("categoryID");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getCategoryImg() {
      return (String) arguments.get("categoryImg");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getCategoryName() {
      return (String) arguments.get("categoryName");
    }
  }
}

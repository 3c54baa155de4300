/*
 * Holds the display data for one place as mutable fields with getters and setters, and moves it
 * between Android components through Parcelable. writeToParcel writes each field in a fixed
 * sequence, and the Parcel constructor reads them back through the setters in that same sequence.
 * That sequence differs from the declaration order (placeType sits between area and phoneNumber,
 * and hasMenu comes near the end), so the write and read lists must be edited together. Booleans
 * travel as ints, and the image list travels as one serialized object.
 */
package com.cyvolia.utrac.buyer.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class PlaceEntity implements Parcelable
{
    private String placeId;
    private String backgroundImage;
    private String iconImage;
    private String titleText;
    private String typeText;
    private String area;
    private String phoneNumber;

    /**
     * Carried through the parcel as a plain int; no range is checked here.
     */
    private int placeType;

    private String openingHours;
    private boolean isOpen;
    private boolean hasPromotion;
    private boolean hasMenu;
    /**
     * Written with writeSerializable, so the whole list and its String elements are serialized as
     * one value; a null list round-trips as null.
     */
    private ArrayList<String> images;
    private String promotion;
    private String fullAddress;
    private String description;
    private String socialLinks;

    private LatLng marketLocation;

    private boolean isPagination;

    public PlaceEntity()
    {
    }

    /**
     * The argument is not read; only isPagination becomes true, and all other fields keep their
     * defaults.
     */
    public PlaceEntity(String pagination)
    {
        this.isPagination = true;
    }
    
    /**
     * Reads through the setters, so any logic added to a setter also runs when a place is rebuilt
     * from a parcel. The reads must stay in step with writeToParcel, value for value.
     */
    public PlaceEntity(Parcel in)
    {
        setPlaceId(in.readString());
        setBackgroundImage( in.readString());
        setIconImage(in.readString());
        setTitleText(in.readString());
        setTypeText(in.readString());
        setArea(in.readString());
        setPlaceType(in.readInt());
        setPhoneNumber(in.readString());
        setOpeningHours(in.readString());
        // A boolean comes back true only when the int is exactly 1, matching the 1 or 0 written by
        // writeToParcel.
        setOpen((in.readInt() == 1));
        setHasPromotion((in.readInt() == 1));
        setPagination((in.readInt() == 1));
        // readSerializable returns a Serializable, which is cast back to the ArrayList written by
        // writeToParcel; element types are not checked at runtime.
        setImages((ArrayList<String>) in.readSerializable());
        setPromotion(in.readString());
        setFullAddress(in.readString());
        setDescription(in.readString());
        setSocialLinks(in.readString());
        setHasMenu((in.readInt() == 1));
        // The class loader lets readParcelable find LatLng's CREATOR; a null location comes back
        // null.
        setMarketLocation(in.readParcelable(LatLng.class.getClassLoader()));

    }

    public boolean isHasMenu() {
        return hasMenu;
    }

    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    /**
     * 0 means the written contents include no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes through the getters, except marketLocation, which is read straight from the
        // field.
        dest.writeString(getPlaceId());
        dest.writeString(getBackgroundImage());
        dest.writeString(getIconImage());
        dest.writeString(getTitleText());
        dest.writeString(getTypeText());
        dest.writeString(getArea());
        dest.writeInt(getPlaceType());
        dest.writeString(getPhoneNumber());
        dest.writeString(getOpeningHours());
        // Booleans are written as ints, 1 or 0, and read back by comparing with 1.
        dest.writeInt(isOpen() ? 1 : 0);
        dest.writeInt(isHasPromotion() ? 1 : 0);
        dest.writeInt(isPagination() ? 1 : 0);
        dest.writeSerializable(getImages());
        dest.writeString(getPromotion());
        dest.writeString(getFullAddress());
        dest.writeString(getDescription());
        dest.writeString(getSocialLinks());
        dest.writeInt(isHasMenu() ? 1 : 0);
        dest.writeParcelable(marketLocation, flags);

    }

    /**
     * Android looks up this public static CREATOR field to rebuild PlaceEntity objects and arrays
     * from a parcel.
     */
    public static final Creator<PlaceEntity> CREATOR = new Creator<PlaceEntity>()
    {
        @Override
        public PlaceEntity createFromParcel(Parcel in)
        {
            return new PlaceEntity(in);
        }

        @Override
        public PlaceEntity[] newArray(int size)
        {
            return new PlaceEntity[size];
        }
    };

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId)
    {
        this.placeId = placeId;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage)
    {
        this.backgroundImage = backgroundImage;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage)
    {
        this.iconImage = iconImage;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText)
    {
        this.titleText = titleText;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String typeText)
    {
        this.typeText = typeText;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public int getPlaceType() {
        return placeType;
    }

    public void setPlaceType(int placeType)
    {
        this.placeType = placeType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isPagination() {
        return isPagination;
    }

    public void setPagination(boolean pagination) {
        isPagination = pagination;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isHasPromotion() {
        return hasPromotion;
    }

    public void setHasPromotion(boolean hasPromotion) {
        this.hasPromotion = hasPromotion;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSocialLinks() {
        return socialLinks;
    }

    public LatLng getMarketLocation() {
        return marketLocation;
    }

    public void setMarketLocation(LatLng marketLocation) {
        this.marketLocation = marketLocation;
    }

    public void setSocialLinks(String socialLinks) {
        this.socialLinks = socialLinks;
    }
}

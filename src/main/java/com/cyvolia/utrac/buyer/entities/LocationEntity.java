package com.cyvolia.utrac.buyer.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place of the user: a saved address, a search result or a picked point. A non-null placeId
 * marks a search result whose coordinates are not fetched yet.
 */
public class LocationEntity implements Parcelable {

    private String objectId;
    private String title;
    private String description;
    private String note;
    private String area;
    private String building;
    private String apartment;
    private LatLng location;
    private String placeId;
    private boolean collapsed;
    private boolean primary;

    public LocationEntity() {
    }

    protected LocationEntity(Parcel in) {
        objectId = in.readString();
        title = in.readString();
        description = in.readString();
        note = in.readString();
        area = in.readString();
        building = in.readString();
        apartment = in.readString();
        location = in.readParcelable(LatLng.class.getClassLoader());
        placeId = in.readString();
        collapsed = in.readByte() != 0;
        primary = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(note);
        dest.writeString(area);
        dest.writeString(building);
        dest.writeString(apartment);
        dest.writeParcelable(location, flags);
        dest.writeString(placeId);
        dest.writeByte((byte) (collapsed ? 1 : 0));
        dest.writeByte((byte) (primary ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationEntity> CREATOR = new Creator<LocationEntity>() {
        @Override
        public LocationEntity createFromParcel(Parcel in) {
            return new LocationEntity(in);
        }

        @Override
        public LocationEntity[] newArray(int size) {
            return new LocationEntity[size];
        }
    };

    /**
     * The title: lists and spinners show it, and a spinner's text is matched against it.
     */
    @Override
    public String toString() {
        return title;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getApartment() {
        return apartment;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean getCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean getPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }
}

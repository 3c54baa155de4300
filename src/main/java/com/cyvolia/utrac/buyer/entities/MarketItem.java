package com.cyvolia.utrac.buyer.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of a shop's market menu, with the quantity the buyer picked.
 */
public class MarketItem implements Parcelable {

    private String objectId;
    private String title;
    private String description;
    private String image;
    private String weight;
    private int quantity;
    private double price;

    public MarketItem() {
    }

    protected MarketItem(Parcel in) {
        objectId = in.readString();
        title = in.readString();
        description = in.readString();
        image = in.readString();
        weight = in.readString();
        quantity = in.readInt();
        price = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(weight);
        dest.writeInt(quantity);
        dest.writeDouble(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MarketItem> CREATOR = new Creator<MarketItem>() {
        @Override
        public MarketItem createFromParcel(Parcel in) {
            return new MarketItem(in);
        }

        @Override
        public MarketItem[] newArray(int size) {
            return new MarketItem[size];
        }
    };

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}

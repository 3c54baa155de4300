/*
 * Carries one market order between Android components as a Parcelable, and holds its fields for
 * the screens that read it. The private constructor and writeToParcel must handle the fields in
 * exactly the same order, because a Parcel is read back by position and not by name. The only
 * value it takes from the base class is the created date, through setCreatedDate and
 * getCreatedDate, and it is written last. getPrice is the one derived value, and it reads only the
 * first entry of the item list.
 */
package com.cyvolia.utrac.buyer.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An order placed from a shop's market menu: its items, the delivery fee, and the state of the
 * delivery order behind it.
 */
public class MarketOrder extends GenericOrder implements Parcelable {

    /**
     * Record id of the order itself, kept apart from orderId, which is another identifier the
     * order carries.
     */
    private String objectId;
    private String orderId;
    private String orderStatus;
    private String shopName;
    private String shopImage;
    /**
     * approved and denied are separate flags, so the parcel carries both of them rather than a
     * single state.
     */
    private boolean approved;
    private boolean denied;
    private double delivery;
    /**
     * Starts as an empty list, so a new order counts as having no items, and getPrice returns 0
     * until items are set.
     */
    private List<MarketItem> items = new ArrayList<>();

    public MarketOrder() {
    }

    protected MarketOrder(Parcel in) {
        objectId = in.readString();
        orderId = in.readString();
        orderStatus = in.readString();
        shopName = in.readString();
        shopImage = in.readString();
        // Parcel has no boolean reader, so each flag travels as a byte: 1 reads back as true and 0
        // as false, which matches writeToParcel.
        approved = in.readByte() != 0;
        denied = in.readByte() != 0;
        delivery = in.readDouble();
        items = in.createTypedArrayList(MarketItem.CREATOR);
        // The date is read last because writeToParcel writes it last. A null date round-trips as
        // null.
        setCreatedDate((Date) in.readSerializable());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(orderId);
        dest.writeString(orderStatus);
        dest.writeString(shopName);
        dest.writeString(shopImage);
        dest.writeByte((byte) (approved ? 1 : 0));
        dest.writeByte((byte) (denied ? 1 : 0));
        dest.writeDouble(delivery);
        // writeTypedList pairs with createTypedArrayList(MarketItem.CREATOR) in the constructor,
        // which means MarketItem must itself be Parcelable.
        dest.writeTypedList(items);
        dest.writeSerializable(getCreatedDate());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this CREATOR, through the public static field, to rebuild orders, and arrays
     * of orders, from a Parcel.
     */
    public static final Creator<MarketOrder> CREATOR = new Creator<MarketOrder>() {
        @Override
        public MarketOrder createFromParcel(Parcel in) {
            return new MarketOrder(in);
        }

        @Override
        public MarketOrder[] newArray(int size) {
            return new MarketOrder[size];
        }
    };

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopImage() {
        return shopImage;
    }

    public void setShopImage(String shopImage) {
        this.shopImage = shopImage;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isDenied() {
        return denied;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    public double getDelivery() {
        return delivery;
    }

    public void setDelivery(double delivery) {
        this.delivery = delivery;
    }

    public List<MarketItem> getItems() {
        return items;
    }

    public void setItems(List<MarketItem> items) {
        this.items = items;
    }

    /**
     * The order price: each item carries the order-level price, so it is the first item's.
     */
    public double getPrice() {
        // For an empty or null list the price is 0. With items [A at 5.0, B at 5.0] the result is
        // 5.0, taken from A alone and not added up.
        return items == null || items.isEmpty() ? 0 : items.get(0).getPrice();
    }
}

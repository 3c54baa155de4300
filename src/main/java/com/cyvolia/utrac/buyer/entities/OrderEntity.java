/*
 * Holds one order's data as mutable fields with getters and setters. It adds display helpers that
 * parse the money strings into doubles and format them, and time checks against the hail date.
 * Instances travel between Android components through Parcelable: writeToParcel writes the fields
 * in a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same sequence, so the two lists must change together. buyrRatings, transport, branch and
 * note are not written, so a copy rebuilt from a parcel has their default values. The created date
 * belongs to the superclass and travels through its accessors alongside this class's dates.
 */
package com.cyvolia.utrac.buyer.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Locale;

/**
 * Extends GenericOrder, whose created-date accessors the parcel code calls, and implements
 * Parcelable so an order can be put into an Intent or Bundle.
 */
public class OrderEntity extends GenericOrder implements Parcelable
{

    private String orderId;
    private String orderStatus;
    private String orderNumber;
    private Date updatedDate;
    private Date hailDate;
    private Date acceptDate;
    private Date pickupDate;
    private Date deliveryDate;
    private String paymentMethod;
    /**
     * priceValue, deliveryValue, uTrackFeeValue and changeAmount are kept as strings. The display
     * helpers parse them with Double.parseDouble, so each one must hold a number such as "12.50"
     * when those helpers run; null or non-numeric text makes them throw.
     */
    private String priceValue;
    private String deliveryValue;
    private String uTrackFeeValue;
    private LocationEntity deliveryLocation;
    private boolean isCollapsed;
    private String orderNote;
    private String shopArea;
    private String expectedDeliveryTime;

    private double buyrRatings;
    private String driverId;
    private String driverIcon;
    private String driverName;
    private String driverPhoneNumber;
    private String driverCarDetails;

    private String senderName;
    private String senderIcon;
    private String senderPhoneNumber;
    private String senderLocationDescription;
    private String senderFullAddress;
    private LatLng senderLocation;
    private String senderFavLocationId;
    private String shopId;


    private String receiverName;
    private String receiverToken;
    private String receiverPhoneNumber;
    private String receiverIcon;
    private String receiverFullAddress;
    private String changeAmount;

    private boolean isPagination;
    private boolean isRated;
    private boolean isShopRated;

    private Date cancelDate;
    private String type;
    private String payer;
    private Date scheduleTime;
    private String transport;
    private String branch;
    private String note;
    private boolean active;
    private boolean created;

    /**
     * Leaves every field at its default (null, false or 0), to be filled through the setters.
     */
    public OrderEntity()
    {

    }

    public double getBuyrRatings() {
        return buyrRatings;
    }

    public void setBuyrRatings(double buyrRatings)
    {
        this.buyrRatings = buyrRatings;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport)
    {
        this.transport = transport;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch)
    {
        this.branch = branch;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    /**
     * The argument is never read; the constructor only sets isPagination to true, so
     * isPagination() returns true and every other field keeps its default.
     */
    public OrderEntity(String pagination)
    {
        this.isPagination = true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so a read out of place consumes another value's bytes and every later field shifts.
     * Booleans come back from single bytes, with any non-zero byte read as true.
     */
    protected OrderEntity(Parcel in) {
        orderId = in.readString();
        orderStatus = in.readString();
        priceValue = in.readString();
        deliveryValue = in.readString();
        uTrackFeeValue = in.readString();
        paymentMethod = in.readString();
        isCollapsed = in.readByte() != 0;
        orderNote = in.readString();
        expectedDeliveryTime = in.readString();
        changeAmount = in.readString();
        senderIcon = in.readString();
        senderName = in.readString();
        senderPhoneNumber = in.readString();
        // The class loader lets readParcelable find the CREATOR of LatLng (and of LocationEntity
        // below); a null written by writeParcelable comes back as null.
        senderLocation = in.readParcelable(LatLng.class.getClassLoader());
        senderLocationDescription = in.readString();
        senderFavLocationId = in.readString();
        shopArea = in.readString();
        shopId = in.readString();
        senderFullAddress = in.readString();
        driverId = in.readString();
        driverIcon = in.readString();
        driverName = in.readString();
        isRated = in.readByte() != 0;
        isShopRated = in.readByte() != 0;
        driverPhoneNumber = in.readString();
        driverCarDetails = in.readString();
        deliveryLocation = in.readParcelable(LocationEntity.class.getClassLoader());
        receiverPhoneNumber = in.readString();
        receiverName = in.readString();
        receiverIcon = in.readString();
        receiverFullAddress = in.readString();
        orderNumber = in.readString();
        isPagination = in.readByte() != 0;
        receiverToken = in.readString();
        this.type = in.readString();
        this.payer = in.readString();
        this.active = in.readByte() != 0;
        this.created = in.readByte() != 0;

        // Dates are read with readValue, which reads the type tag stored by writeValue, so a date
        // that was null when written comes back null. The first value goes to the superclass's
        // created-date setter rather than to a field here.
        setCreatedDate((Date) in.readValue(Date.class.getClassLoader()));
        setUpdatedDate((Date) in.readValue(Date.class.getClassLoader()));
        setHailDate((Date) in.readValue(Date.class.getClassLoader()));
        setAcceptDate((Date) in.readValue(Date.class.getClassLoader()));
        setPickupDate((Date) in.readValue(Date.class.getClassLoader()));
        setDeliveryDate((Date) in.readValue(Date.class.getClassLoader()));
        setCancelDate((Date) in.readValue(Date.class.getClassLoader()));
        setScheduleTime((Date)in.readValue(Date.class.getClassLoader()));
    }

    public boolean isPagination() {
        return isPagination;
    }

    public String getSenderLocationDescription() {
        return senderLocationDescription;
    }

    public void setSenderLocationDescription(String senderLocationDescription) {
        this.senderLocationDescription = senderLocationDescription;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(Date cancelDate) {
        this.cancelDate = cancelDate;
    }

    public String getSenderFavLocationId() {
        return senderFavLocationId;
    }

    public void setSenderFavLocationId(String senderFavLocationId) {
        this.senderFavLocationId = senderFavLocationId;
    }

    public String getReceiverToken() {
        return receiverToken;
    }

    public void setReceiverToken(String receiverToken)
    {
        this.receiverToken = receiverToken;
    }

    public void setPagination(boolean pagination) {
        isPagination = pagination;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName)
    {
        this.senderName = senderName;
    }

    public String getOrderStatus()
    {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Date getDeliveryDate()
    {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public Date getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(Date pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getSenderPhoneNumber() {
        return senderPhoneNumber;
    }

    public void setSenderPhoneNumber(String senderPhoneNumber) {
        this.senderPhoneNumber = senderPhoneNumber;
    }

    public String getDriverPhoneNumber() {
        return driverPhoneNumber;
    }

    public void setDriverPhoneNumber(String driverPhoneNumber) {
        this.driverPhoneNumber = driverPhoneNumber;
    }

    public LatLng getSenderLocation() {
        return senderLocation;
    }

    public void setSenderLocation(LatLng senderLocation) {
        this.senderLocation = senderLocation;
    }

    public boolean isRated() {
        return isRated;
    }

    public void setRated(boolean rated) {
        isRated = rated;
    }

    public boolean isShopRated() {
        return isShopRated;
    }

    public void setShopRated(boolean shopRated) {
        isShopRated = shopRated;
    }

    public String getDriverCarDetails() {
        return driverCarDetails;
    }

    public void setDriverCarDetails(String driverCarDetails) {
        this.driverCarDetails = driverCarDetails;
    }

    public String getSenderIcon() {
        return senderIcon;
    }

    public void setSenderIcon(String senderIcon) {
        this.senderIcon = senderIcon;
    }

    public void setDriverIcon(String driverIcon) {
        this.driverIcon = driverIcon;
    }

    public String getDriverIcon()
    {
        return driverIcon;
    }

    public String getPriceValue() {
        return priceValue;
    }

    public void setPriceValue(String priceValue) {
        this.priceValue = priceValue;
    }

    public LocationEntity getDeliveryLocation() {
        return deliveryLocation;
    }

    public void setDeliveryLocation(LocationEntity deliveryLocation) {
        this.deliveryLocation = deliveryLocation;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public void setCollapsed(boolean collapsed) {
        isCollapsed = collapsed;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public String getShopArea() {
        return shopArea;
    }

    public void setShopArea(String shopArea) {
        this.shopArea = shopArea;
    }

    public String getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public void setExpectedDeliveryTime(String expectedDeliveryTime) {
        this.expectedDeliveryTime = expectedDeliveryTime;
    }

    public String getDeliveryValue() {
        return deliveryValue;
    }

    public void setDeliveryValue(String deliveryValue) {
        this.deliveryValue = deliveryValue;
    }

    public String getuTrackFeeValue() {
        return uTrackFeeValue;
    }

    public void setuTrackFeeValue(String uTrackFeeValue) {
        this.uTrackFeeValue = uTrackFeeValue;
    }

    public String getReceiverPhoneNumber() {
        return receiverPhoneNumber;
    }

    public void setReceiverPhoneNumber(String receiverPhoneNumber) {
        this.receiverPhoneNumber = receiverPhoneNumber;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Date getHailDate() {
        return hailDate;
    }

    public void setHailDate(Date hailDate) {
        this.hailDate = hailDate;
    }

    public Date getAcceptDate() {
        return acceptDate;
    }

    public void setAcceptDate(Date acceptDate) {
        this.acceptDate = acceptDate;
    }

    public String getReceiverName()
    {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getReceiverIcon() {
        return receiverIcon;
    }

    public void setReceiverIcon(String receiverIcon) {
        this.receiverIcon = receiverIcon;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * True only when the LocationEntity and its LatLng both exist and the latitude is non-zero. A
     * point such as (0.0, 31.2) therefore counts as missing here, although
     * canCalculateEtaToReceiver accepts it.
     */
    public boolean hasLocationLatlng()
    {
        return deliveryLocation != null && deliveryLocation.getLocation() != null && deliveryLocation.getLocation().latitude != 0;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    // Display response values methods
    public String getTotalPrice()
    {
        // Sum of priceValue and deliveryValue, formatted to two decimals with Locale.ENGLISH so
        // the separator is a dot on every device locale. For example, "12.5" and "3" give 15.5,
        // shown as "15.50".
        double price = Double.parseDouble(priceValue) + Double.parseDouble(deliveryValue);
        return String.valueOf(String.format(Locale.ENGLISH, "%.2f", price));
    }

    public String getOrderPrice()
    {
        // Returns the raw priceValue string, unformatted, unlike getTotalPrice.
        return priceValue;
    }

    public String getDriverEarnings()
    {
        // deliveryValue minus uTrackFeeValue, to two decimals; for example, "5" and "1.25" give
        // "3.75". The result is negative when uTrackFeeValue is the larger of the two.
        double price = Double.parseDouble(deliveryValue) - Double.parseDouble(uTrackFeeValue);
        return String.valueOf(String.format(Locale.ENGLISH,"%.2f", price));
    }

    public String getShopListDriverEarnings()
    {
        // Same difference as getDriverEarnings, wrapped as "(+3.75)"; the plus sign is literal
        // text and does not follow the sign of the value.
        double price = Double.parseDouble(deliveryValue) - Double.parseDouble(uTrackFeeValue);
        return "(+" + String.format(Locale.ENGLISH,"%.2f", price) + ")";
    }

    public String getDriverChange()
    {
        // changeAmount minus the sum of price and delivery, read through the getters. For example,
        // change "50", price "40" and delivery "5" give "5.00"; a smaller changeAmount gives a
        // negative string such as "-2.00".
        double change = Double.parseDouble(getChangeAmount()) - (Double.parseDouble(getPriceValue()) +
                                                Double.parseDouble(getDeliveryValue()));
        return String.valueOf(String.format(Locale.ENGLISH, "%.2f", change));
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public String getOrderNumberText()
    {
        // String concatenation turns a null orderNumber into the text "Ref No: null"; the tracking
        // variant below gives "(null)" the same way.
        return "Ref No: " + orderNumber;
    }

    public String getOrderNumberTextForTracking()
    {
        return "(" + orderNumber + ")";
    }

    public boolean canCalculateEtaToSender()
    {
        // Checks only that the sender LatLng exists; any coordinates, including (0, 0), pass.
        return senderLocation != null;
    }

    public boolean canCalculateEtaToReceiver()
    {
        // Requires both the LocationEntity and its LatLng but, unlike hasLocationLatlng, accepts
        // latitude 0.
        return deliveryLocation != null && deliveryLocation.getLocation() != null;
    }

    /**
     * True when more than requiredSeconds whole seconds have passed since hailDate. Elapsed
     * milliseconds are divided by 1000 and truncated, so with requiredSeconds 60 a hail 60.9 s ago
     * gives 60 and returns false, while 61.0 s returns true. Without a hailDate it returns false,
     * and a hailDate in the future gives a negative count.
     */
    public boolean canRehail(int requiredSeconds)
    {
        if (hailDate != null)
        {
            long diff = new Date().getTime() - hailDate.getTime();
            long seconds = diff / 1000;
            return seconds > requiredSeconds;
        }
        return false;
    }

    /**
     * Returns the whole seconds elapsed since hailDate, not the seconds remaining, or 0 when no
     * hailDate is set; a hail 125.4 s ago returns 125.
     */
    public long secondsToAllowRehail()
    {
        if (hailDate != null)
        {
            long diff = new Date().getTime() - hailDate.getTime();
            return diff / 1000;
        }
        return 0;
    }

    public String getSenderFullAddress() {
        return senderFullAddress;
    }

    public void setSenderFullAddress(String senderFullAddress) {
        this.senderFullAddress = senderFullAddress;
    }

    public String getReceiverFullAddress() {
        return receiverFullAddress;
    }

    public void setReceiverFullAddress(String receiverFullAddress) {
        this.receiverFullAddress = receiverFullAddress;
    }

    public Date getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(Date scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    /**
     * 0 means the written contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write must match a read in the Parcel constructor in both type and position. Booleans
     * go out as one byte each, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(orderId);
        dest.writeString(orderStatus);
        dest.writeString(priceValue);
        dest.writeString(deliveryValue);
        dest.writeString(uTrackFeeValue);
        dest.writeString(paymentMethod);
        dest.writeByte((byte) (isCollapsed ? 1 : 0));
        dest.writeString(orderNote);
        dest.writeString(expectedDeliveryTime);
        dest.writeString(changeAmount);
        dest.writeString(senderIcon);
        dest.writeString(senderName);
        dest.writeString(senderPhoneNumber);
        // writeParcelable records the class name before the data, or a null marker when the value
        // is null, and the constructor's readParcelable relies on this.
        dest.writeParcelable(senderLocation, flags);
        dest.writeString(senderLocationDescription);
        dest.writeString(senderFavLocationId);
        dest.writeString(shopArea);
        dest.writeString(shopId);
        dest.writeString(senderFullAddress);
        dest.writeString(driverId);
        dest.writeString(driverIcon);
        dest.writeString(driverName);
        dest.writeByte((byte) (isRated ? 1 : 0));
        dest.writeByte((byte) (isShopRated ? 1 : 0));
        dest.writeString(driverPhoneNumber);
        dest.writeString(driverCarDetails);
        dest.writeParcelable(deliveryLocation, flags);
        dest.writeString(receiverPhoneNumber);
        dest.writeString(receiverName);
        dest.writeString(receiverIcon);
        dest.writeString(receiverFullAddress);
        dest.writeString(orderNumber);
        dest.writeByte((byte) (isPagination ? 1 : 0));
        dest.writeString(receiverToken);
        dest.writeString(type);
        dest.writeString(payer);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (created ? 1 : 0));
        // writeValue tags each Date so that null dates survive. The first value is the
        // superclass's created date, matching the first readValue in the constructor.
        dest.writeValue(getCreatedDate());
        dest.writeValue(getUpdatedDate());
        dest.writeValue(getHailDate());
        dest.writeValue(getAcceptDate());
        dest.writeValue(getPickupDate());
        dest.writeValue(getDeliveryDate());
        dest.writeValue(getCancelDate());
        dest.writeValue(getScheduleTime());

    }

    /**
     * Android looks up this public static field named CREATOR to rebuild OrderEntity objects and
     * arrays from a parcel.
     */
    public static final Creator<OrderEntity> CREATOR = new Creator<OrderEntity>()
    {
        @Override
        public OrderEntity createFromParcel(Parcel in)
        {
            return new OrderEntity(in);
        }

        @Override
        public OrderEntity[] newArray(int size)
        {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new OrderEntity[size];
        }
    };
}

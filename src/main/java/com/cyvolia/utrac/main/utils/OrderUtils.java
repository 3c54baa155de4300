/*
 * Helpers around delivery orders. initOrder flattens a Parse order and its sender, receiver
 * location, buyer and driver pointers into an OrderEntity. The other helpers dial a number, round
 * an image view's bitmap, and record driver positions in the TrackOrder and TrackDriver classes.
 * The tracking writes use the logged-in Parse user as the driver and save in the background
 * without reporting errors.
 */
package com.cyvolia.utrac.main.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtils {

    /**
     * Copies fields one by one; following ParseObject's getters, missing strings and dates stay
     * null, missing numbers become 0 and missing booleans false. Later steps override earlier
     * ones: a schedule time replaces the status and receiver name, and the final status decides
     * collapsing.
     */
    public static OrderEntity initOrder(ParseObject parseOrder){
        final OrderEntity orderEntity = new OrderEntity();
        orderEntity.setOrderId(parseOrder.getObjectId());
        orderEntity.setOrderNumber(parseOrder.getString("ordernumber"));
        orderEntity.setOrderStatus(parseOrder.getString("status"));
        // Formatted with Locale.ENGLISH so the decimal separator is a point; e.g. 12.5 becomes
        // "12.50", and an absent price becomes "0.00".
        orderEntity.setPriceValue(String.valueOf(String.format(Locale.ENGLISH, "%.2f", parseOrder.getDouble("orderprice"))));
        orderEntity.setDeliveryValue(String.valueOf(String.format(Locale.ENGLISH, "%.2f", parseOrder.getDouble("deliveryfee"))));
        orderEntity.setuTrackFeeValue(String.valueOf(String.format(Locale.ENGLISH, "%.2f", parseOrder.getDouble("utrackfee"))));
        orderEntity.setPaymentMethod(parseOrder.getString("paymentmethod"));
        orderEntity.setCreatedDate(parseOrder.getCreatedAt());
        orderEntity.setUpdatedDate(parseOrder.getUpdatedAt());
        orderEntity.setHailDate(parseOrder.getDate("haildate"));
        orderEntity.setAcceptDate(parseOrder.getDate("acceptdate"));
        orderEntity.setPickupDate(parseOrder.getDate("pickupdate"));
        orderEntity.setCancelDate(parseOrder.getDate("canceldate"));
        orderEntity.setDeliveryDate(parseOrder.getDate("deliverydate"));
        orderEntity.setOrderNote(parseOrder.getString("notes"));
        orderEntity.setPayer(parseOrder.getString("payer"));
        orderEntity.setSenderIcon(parseOrder.getString("sender_image"));
        orderEntity.setSenderName(parseOrder.getString("sendername"));
        orderEntity.setReceiverName(parseOrder.getString("receiver_name"));
        orderEntity.setReceiverIcon(parseOrder.getString("receiver_image"));
        orderEntity.setRated(parseOrder.getBoolean("isbuyerrated"));
        orderEntity.setShopRated(parseOrder.getBoolean("isshoprated"));
        // Checked with has, so an absent change amount stays unset instead of turning into "0.00".
        if (parseOrder.has("changeamount")){
            orderEntity.setChangeAmount(String.valueOf(String.format(Locale.ENGLISH, "%.2f", parseOrder.getDouble("changeamount"))));
        }
        String type = parseOrder.getString("type");
        // Orders without a type are treated as "shop" orders.
        orderEntity.setType(type != null ? type: "shop");
        // The shop area is set to the empty string.
        String shopArea = "";
        orderEntity.setShopArea(shopArea);

        // parse sender-info
        orderEntity.setSenderPhoneNumber(parseOrder.getString("senderphone"));

        // The sender location is a plain JSON object with latitude and longitude keys. If either
        // key is missing, the JSONException is printed and the location stays unset.
        JSONObject location = parseOrder.getJSONObject("senderlocation");
        if (location != null){
            try {
                double sLatitude = location.getDouble("latitude");
                double sLongitude = location.getDouble("longitude");
                LatLng senderLocation = new LatLng(sLatitude, sLongitude);
                orderEntity.setSenderLocation(senderLocation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        orderEntity.setSenderFullAddress(parseOrder.getString("sender_full_address"));

        // Only the shop pointer's object id is read, and a pointer carries that id without being
        // fetched.
        ParseObject sender = parseOrder.getParseObject("sender");
        if (sender != null){
            ParseObject shop = sender.getParseObject("shopid");
            if (shop != null){
                orderEntity.setShopId(shop.getObjectId());
            }
        }

        // Parse Receiver Info

        LocationEntity locationEntity = new LocationEntity();
        // The delivery location entity is attached even when neither the favourite location nor
        // the current geopoint exists, so callers get an empty entity rather than null.
        ParseObject receiverLocation = parseOrder.getParseObject("buyerfavlocation");
        if (receiverLocation != null){
            locationEntity.setPrimary(receiverLocation.getBoolean("default"));
            locationEntity.setTitle(receiverLocation.getString("locationtitle"));
            locationEntity.setNote(receiverLocation.getString("locationnote"));
            locationEntity.setDescription(receiverLocation.getString("locationdescription"));
            locationEntity.setArea(receiverLocation.getString("locationarea"));
            locationEntity.setObjectId(receiverLocation.getObjectId());
        }

        // The coordinates come from the buyer's current location, separate from the saved
        // favourite location above.
        ParseGeoPoint geopoint = parseOrder.getParseGeoPoint("buyercurrlocation");
        if (geopoint != null){
            LatLng loc = new LatLng(geopoint.getLatitude(), geopoint.getLongitude());
            locationEntity.setLocation(loc);
        }

        orderEntity.setDeliveryLocation(locationEntity);

        orderEntity.setReceiverPhoneNumber(parseOrder.getString("buyerphone"));
        orderEntity.setReceiverFullAddress(parseOrder.getString("receiver_full_address"));

        // parse Receiver Buyer-Info
        ParseObject buyer = parseOrder.getParseObject("buyer");
        if (buyer != null){
            orderEntity.setReceiverToken(buyer.getString("devicetoken"));
        }

        // Parse Driver Info
        ParseObject driver = parseOrder.getParseObject("driver");
        if (driver != null){
            orderEntity.setDriverId(driver.getObjectId());
            // The driver's phone number is read from the username field.
            orderEntity.setDriverPhoneNumber(driver.getString("username"));
            orderEntity.setDriverName(driver.getString("nickname"));
            orderEntity.setBuyrRatings(driver.getDouble("buyerratings"));
            ParseFile driverPhoto = driver.getParseFile("photo");
            if (driverPhoto != null){
                orderEntity.setDriverIcon(driverPhoto.getUrl());
            }

            // Car details are joined with " - " in the order type, model, colour, plate, skipping
            // null parts; e.g. "Sedan", no model, "Red" and "AB123" give "Sedan - Red - AB123". An
            // all-null car gives the empty string.
            String driverCarDetails = "";

            String carType = driver.getString("cartype");
            String carPlate = driver.getString("carplates");
            String carColor = driver.getString("carcolor");
            String carModel = driver.getString("carmodel");

            if (carType != null){
                driverCarDetails += carType;
            }

            if (carModel != null){
                if (driverCarDetails.length() > 0){
                    driverCarDetails += " - ";
                }
                driverCarDetails += carModel;
            }

            if (carColor != null){
                if (driverCarDetails.length() > 0){
                    driverCarDetails += " - ";
                }
                driverCarDetails += carColor;
            }

            if (carPlate != null){
                if (driverCarDetails.length() > 0){
                    driverCarDetails += " - ";
                }
                driverCarDetails += carPlate;
            }

            orderEntity.setDriverCarDetails(driverCarDetails);
        }

        Date scheduledDate = parseOrder.getDate("schedule_time");

        // A scheduled order reports status "scheduled" whatever the stored status is, and takes
        // its receiver name from buyername instead of receiver_name.
        if (scheduledDate != null){
            orderEntity.setScheduleTime(scheduledDate);
            orderEntity.setOrderStatus("scheduled");
            orderEntity.setActive(parseOrder.getBoolean("active"));
            orderEntity.setCreated(parseOrder.getBoolean("created"));
            orderEntity.setReceiverName(parseOrder.getString("buyername"));
        }

        // Only the exact lower-case statuses "canceled" and "completed" start collapsed; a
        // scheduled order does not, because its status was just replaced.
        if (orderEntity.getOrderStatus().equals("canceled") || orderEntity.getOrderStatus().equals("completed")){
            orderEntity.setCollapsed(true);
        }

        return orderEntity;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. When no app handles the intent, nothing happens instead of an
     * ActivityNotFoundException.
     */
    public static void callNumber(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }


    /**
     * Returns a rounded copy of the view's bitmap, or null when there is no bitmap, no context, or
     * the factory throws IllegalStateException. The drawable must be a BitmapDrawable or the cast
     * throws.
     */
    public static Drawable getRoundedImage(Context context, ImageView imgView){
        Drawable roundedImage;
        Bitmap src = ((BitmapDrawable)imgView.getDrawable()).getBitmap();
        if (src != null && context != null){
            try {
                RoundedBitmapDrawable dr =
                        RoundedBitmapDrawableFactory.create(context.getResources(), src);
                // The radius is half the width, rounded down by integer division; a 200-pixel
                // square bitmap gets radius 100 and becomes a full circle, while non-square
                // bitmaps do not.
                dr.setCornerRadius(src.getWidth() / 2);
                roundedImage = dr;
            } catch (IllegalStateException ignored){
                roundedImage = null;
            }
        } else {
            roundedImage = null;
        }

        return roundedImage;
    }


    // trac user order
    public static void saveToTrackOrders(LatLng loc, String orderId, boolean status){
        // Appends a new TrackOrder row on every call, building a history of positions per order.
        // It needs a logged-in Parse user, since the current user's id is read directly.
        final ParseGeoPoint point = new ParseGeoPoint(loc.latitude, loc.longitude);
        final ParseObject object = new ParseObject("TrackOrder");
        object.put("driverid", ParseUser.getCurrentUser().getObjectId());
        object.put("user", ParseUser.getCurrentUser());
        object.put("status", status);
        object.put("orderid", orderId);
        object.put("location", point);
        object.saveInBackground();
    }

    // trac user
    public static void saveToTrackDrivers(LatLng loc){
        // Keeps one TrackDriver row per driver: the first match is updated, otherwise a new row is
        // created with the driver id and user. A query error skips the update silently.
        final ParseGeoPoint point = new ParseGeoPoint(loc.latitude, loc.longitude);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("TrackDriver");
        query.whereEqualTo("driverid", ParseUser.getCurrentUser().getObjectId());
        query.setLimit(1);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null){
                    ParseObject model;
                    if (objects.size() > 0){
                        model = objects.get(0);
                    } else {
                        model = new ParseObject("TrackDriver");
                        model.put("driverid", ParseUser.getCurrentUser().getObjectId());
                        model.put("user", ParseUser.getCurrentUser());
                    }
                    // The location is set on both paths, so an existing row only has its position
                    // replaced.
                    model.put("location", point);
                    model.saveInBackground();
                }
            }
        });

    }


}

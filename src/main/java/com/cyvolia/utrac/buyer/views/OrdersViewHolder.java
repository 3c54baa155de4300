/*
 * Fills one order card in the buyer's order list and wires its action buttons. The constructor
 * finds every child view once and reads the saved country into a CountryProfile. populate then
 * shows the sender's icon as a circle and chooses which buttons to show from the order status
 * string. It also formats the date that matches that status and attaches the cancel, track and
 * call handlers. Cancelling is offered only for "person" orders that are "created", or "pending
 * pickup" within two minutes of acceptance, and a confirmed cancel calls the Parse cloud function
 * "shopOrderCancel". Tracking casts the context to OrdersActivity, so any other context throws
 * ClassCastException on click.
 */
package com.cyvolia.utrac.buyer.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.OrdersActivity;
import com.cyvolia.utrac.buyer.activities.TrackOrderActivity;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.main.data.CountryProfile;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.transitionseverywhere.TransitionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OrdersViewHolder
        extends RecyclerView.ViewHolder {

    private static final String TAG = "OrdersViewHolder";
    /**
     * Request code passed with every TrackOrderActivity launch from this holder, so the result
     * returned to OrdersActivity can be matched to these launches.
     */
    static final int TRACK_LOCATION_RESULT = 444;
    Context context;
    CardView cardview;
    View line1, line2, line3, line4, line5, line6;
    ImageView iconImage;
    TextView titleText, statusText, dateText, moreOrderNumberText;
    ImageView driverImage;
    TextView driverName, deliveryTimeText, deliveryTimeValue;
    public View rateView;
    ImageView noteImage;
    public View noteView;
    TextView noteText, editNoteText;
    ImageView paymentMethodIcon;
    TextView paymentTitle, paymentText;
    public View orderView;
    ImageView orderImage;
    TextView orderText;
    public View shareLocationView;
    ImageView shareLocationImage;
    TextView shareLocationText;
    public View changeView;
    ImageView changeImage;
    TextView changeTitleText, changeValueText;
    public View moreInfoView;
    TextView moreInfoText;
    ImageView moreInfoImage;
    public View lessInfoView;
    TextView lessInfoText;
    ImageView lessInfoImage;
    private TextView deliveryFee;
    private TextView orderPrice;
    public ImageView callBtn;
    public ImageView otherBtn;
    private TextView orderNumber;
    public ImageView rateBtn;
    public ImageView trackBtn;
    private RelativeLayout buttonsContainer;
    private TextView deliveryDate2;
    private TextView deliveryDate3;
    public ImageView ratedImg;
    public TextView detailsBtn;
    /**
     * Read once per holder in the constructor, not on each bind, so a change to the saved country
     * reaches only holders created after it.
     */
    String country;

    CountryProfile countryProfile;

    private LinearLayout cancelLayout;
    private LinearLayout callLayout;
    private ImageView senderImage;

    /**
     * Each findViewById runs once per holder, so populate can rebind a recycled holder without
     * searching the view tree again. A field stays null if the item layout lacks that id.
     */
    public OrdersViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        cardview = itemView.findViewById(R.id.cardView);
        line1 = itemView.findViewById(R.id.view5);
        line2 = itemView.findViewById(R.id.view4);
        line3 = itemView.findViewById(R.id.view6);
        line4 = itemView.findViewById(R.id.view3);
        line5 = itemView.findViewById(R.id.view10);
        line6 = itemView.findViewById(R.id.view25);
        iconImage = itemView.findViewById(R.id.icon_image);
        titleText = itemView.findViewById(R.id.titleText);
        statusText = itemView.findViewById(R.id.statusText);
        dateText = itemView.findViewById(R.id.deliveryDate);
        moreOrderNumberText = itemView.findViewById(R.id.textView163);
        driverImage = itemView.findViewById(R.id.imageView4);
        driverName = itemView.findViewById(R.id.textView5);
        deliveryTimeText = itemView.findViewById(R.id.textView6);
        deliveryTimeValue = itemView.findViewById(R.id.textView13);
        rateView = itemView.findViewById(R.id.view20);
        noteImage = itemView.findViewById(R.id.imageView57);
        noteView = itemView.findViewById(R.id.view26);
        noteText = itemView.findViewById(R.id.textView122);
        editNoteText = itemView.findViewById(R.id.textView123);
        paymentMethodIcon = itemView.findViewById(R.id.imageView6);
        paymentTitle = itemView.findViewById(R.id.textView7);
        paymentText = itemView.findViewById(R.id.textView10);
        orderView = itemView.findViewById(R.id.orderAgainView);
        orderImage = itemView.findViewById(R.id.imageView7);
        orderText = itemView.findViewById(R.id.textView9);
        shareLocationView = itemView.findViewById(R.id.view33);
        shareLocationImage = itemView.findViewById(R.id.imageView55);
        shareLocationText = itemView.findViewById(R.id.textView119);
        changeView = itemView.findViewById(R.id.view24);
        changeImage = itemView.findViewById(R.id.imageView56);
        changeTitleText = itemView.findViewById(R.id.textView120);
        changeValueText = itemView.findViewById(R.id.textView121);
        moreInfoView = itemView.findViewById(R.id.view7);
        moreInfoText = itemView.findViewById(R.id.textView14);
        moreInfoImage = itemView.findViewById(R.id.moreInfoImage);
        lessInfoView = itemView.findViewById(R.id.view8);
        lessInfoText = itemView.findViewById(R.id.lessInfoText);
        lessInfoImage = itemView.findViewById(R.id.lessInfoImage);

        deliveryFee = itemView.findViewById(R.id.textView214);
        orderPrice = itemView.findViewById(R.id.delivery_price);
        callBtn = itemView.findViewById(R.id.callImage);
        otherBtn = itemView.findViewById(R.id.otherStatusImage);
        orderNumber = itemView.findViewById(R.id.textView162);
        rateBtn = itemView.findViewById(R.id.rate);
        trackBtn = itemView.findViewById(R.id.trackBtn);
        buttonsContainer = itemView.findViewById(R.id.buttonsContainer);
        deliveryDate2 = itemView.findViewById(R.id.deliveryDate2);
        deliveryDate3 = itemView.findViewById(R.id.deliverDate3);
        ratedImg = itemView.findViewById(R.id.ratedImg);
        detailsBtn = itemView.findViewById(R.id.details);

        // Country is read from the app's config preferences under the key "Country" and then used
        // to get the CountryProfile instance.
        country = ConfigPreferences.getString(ConfigPreferences.getPreferences(context), "Country");

        countryProfile = CountryProfile.getInsrtance(context, country);
    }

    /**
     * Hides the driver photo, name, delivery time label and value, and the separator line2. The
     * null check is on driverImage only, so the other four views are assumed present whenever
     * driverImage is.
     */
    private void setDefaultVisibilities() {
        if (driverImage != null) {
            driverImage.setVisibility(View.GONE);
            driverName.setVisibility(View.GONE);
            deliveryTimeText.setVisibility(View.GONE);
            deliveryTimeValue.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }
    }

    private void setVisibilities(OrderEntity orderEntity) {

        String status = orderEntity.getOrderStatus();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Layout changes made to the card in the same frame after this call are animated
            // instead of applied at once. The check limits this to Lollipop (API 21) and newer.
            TransitionManager.beginDelayedTransition(cardview);
        }

        boolean isCollapsed = orderEntity.isCollapsed();

    }

    /**
     * Runs for each bind of a recycled holder, so anything it sets conditionally can still hold a
     * value from the order shown before. Order status and payment method must be non-null, because
     * equals is called on them directly.
     */
    public void populate(final OrderEntity orderEntity, final Context context) {

        // The entity is stored as a tag on the card, the rate button and the details button, so a
        // listener that receives one of these views can read the order from its tag.
        itemView.setTag(orderEntity);
        rateBtn.setTag(orderEntity);
        detailsBtn.setTag(orderEntity);
        Log.d(TAG, "populate: " + orderEntity.isRated() + " :: " + orderEntity.getDriverId() + " :: " + orderEntity.getOrderId());
        // With no sender icon URL, the round launcher mipmap is used instead. Both paths resize to
        // 100×100 and round the result in onSuccess.
        if (orderEntity.getSenderIcon() != null) {


            Picasso.get().load(orderEntity.getSenderIcon()).resize(100, 100).into(iconImage, new com.squareup.picasso.Callback() {


                @Override
                public void onSuccess() {
                    Bitmap playerIcon = ((BitmapDrawable) iconImage.getDrawable()).getBitmap();
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), playerIcon);
                    // A radius of half the width turns the square bitmap into a circle: a width of
                    // 100 gives 100 / 2 = 50. Integer division means a width of 101 also gives 50.
                    roundedBitmapDrawable.setCornerRadius(playerIcon.getWidth() / 2);
                    iconImage.setImageDrawable(roundedBitmapDrawable);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {


            Picasso.get().load(R.mipmap.ic_launcher_round).resize(100, 100).into(iconImage, new com.squareup.picasso.Callback() {


                @Override
                public void onSuccess() {
                    Bitmap playerIcon = ((BitmapDrawable) iconImage.getDrawable()).getBitmap();
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), playerIcon);
                    roundedBitmapDrawable.setCornerRadius(playerIcon.getWidth() / 2);
                    iconImage.setImageDrawable(roundedBitmapDrawable);
                }

                @Override
                public void onError(Exception e) {

                }
            });

        }


        // Written only when non-null, so a null order number leaves the previous text on a
        // recycled card.
        String orderNumberString = orderEntity.getOrderNumber();
        if (orderNumberString != null) {
            orderNumber.setText(orderNumberString);
        }

        titleText.setText(orderEntity.getSenderName());
        String driverImageString = orderEntity.getDriverIcon();
        boolean isCash = orderEntity.getPaymentMethod().equals("Cash");

        String status = orderEntity.getOrderStatus();


        Log.i("orderStatusTest", status + "");


        // Set back to visible on every bind, because a recycled holder may last have shown a
        // canceled order that hid the container.
        buttonsContainer.setVisibility(View.VISIBLE);
        if (orderEntity.getOrderStatus().equals("created")) {

            // For a "created" order, canCancelOrder reduces to the "person" type check, since the
            // status test inside it already passes. If that check fails, none of the five button
            // visibilities are set in this branch.
            if (canCancelOrder(orderEntity)) {

                rateBtn.setVisibility(View.GONE);
                otherBtn.setVisibility(View.VISIBLE);
                trackBtn.setVisibility(View.GONE);
                ratedImg.setVisibility(View.GONE);
                detailsBtn.setVisibility(View.GONE);
            }

        } else if (orderEntity.getOrderStatus().equals("completed")) {
            Log.d(TAG, "populate: " + orderEntity.isRated());
            // The choice between the rate button and the "rated" badge depends on isShopRated,
            // while the log lines above print isRated.
            if (orderEntity.isShopRated()) {
                rateBtn.setVisibility(View.GONE);
                ratedImg.setVisibility(View.VISIBLE);
            } else {
                rateBtn.setVisibility(View.VISIBLE);
                ratedImg.setVisibility(View.GONE);
            }
            otherBtn.setVisibility(View.GONE);
            trackBtn.setVisibility(View.GONE);

        } else if (orderEntity.getOrderStatus().equals("pending pickup") || orderEntity.getOrderStatus().equals("picked")) {
            rateBtn.setVisibility(View.GONE);
            otherBtn.setVisibility(View.GONE);
            trackBtn.setVisibility(View.VISIBLE);
            ratedImg.setVisibility(View.GONE);
            detailsBtn.setVisibility(View.GONE);
        } else if (orderEntity.getOrderStatus().equals("canceled")) {
            // Only this branch hides the whole button container.
            buttonsContainer.setVisibility(View.GONE);
        }


        // canCancelOrder is checked again at click time against the captured entity. If the time
        // window has passed, the click falls through to opening the tracking screen instead of the
        // cancel dialog.
        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (canCancelOrder(orderEntity)) {


                    final Dialog dialog = new Dialog(context);

                    dialog.setContentView(R.layout.cancel_order_dialog);

                    TextView yesBtn = dialog.findViewById(R.id.yesBtn);
                    TextView noBtn = dialog.findViewById(R.id.noBtn);


                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            // The cloud function receives the order id under the key "objectid".
                            Map<String, String> params = new HashMap<>();
                            params.put("objectid", orderEntity.getOrderId());

                            // The call runs in the background. Its outcome is reported only by a
                            // toast in done, and the dialog below is dismissed without waiting for
                            // it.
                            ParseCloud.callFunctionInBackground("shopOrderCancel", params, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object object, ParseException e) {
                                    if (e == null) {
                                        Toast.makeText(context, "Order Has been canceled", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "Order could not be canceled", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            dialog.getWindow().setBackgroundDrawableResource(
                                    R.color.transparent);
                            dialog.dismiss();
                        }
                    });

                    noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });


                    // A transparent window background removes the default dialog frame, so only
                    // the inflated layout is visible.
                    dialog.getWindow().setBackgroundDrawableResource(
                            R.color.transparent);
                    dialog.show();
                } else {

                    if (orderEntity.getOrderStatus() != null) {
                        // Tracking opens for any status except these three. A null status skips
                        // it, through the check just above.
                        if (!(orderEntity.getOrderStatus().equals("completed") || orderEntity.getOrderStatus().equals("canceled") || orderEntity.getOrderStatus().equals("scheduled"))) {
                            Intent detailsIntent = new Intent(context, TrackOrderActivity.class);
                            // The whole entity travels as an Intent extra, so OrderEntity must be
                            // Parcelable or Serializable for this putExtra overload to compile.
                            detailsIntent.putExtra("order_entity", orderEntity);
                            ((OrdersActivity) context).startActivityForResult(detailsIntent, TRACK_LOCATION_RESULT);
                        }
                    }
                }


            }
        });

        trackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Started through the activity rather than the plain context, so the result comes
                // back to OrdersActivity with request code 444.
                Intent detailsIntent = new Intent(context, TrackOrderActivity.class);
                detailsIntent.putExtra("order_entity", orderEntity);
                ((OrdersActivity) context).startActivityForResult(detailsIntent, TRACK_LOCATION_RESULT);
            }
        });

        // Formats are built on every bind and use the default locale and time zone. dateText gets
        // the day of month, deliveryDate2 gets "MMM.yyyy", and deliveryDate3 gets the weekday plus
        // "hh:mm aaa". For example, 2:07 in the afternoon prints as "02:07 PM".
        SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat firstFormat = new SimpleDateFormat("MMM");
        SimpleDateFormat dayFormat = new SimpleDateFormat("d");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aaa");
        SimpleDateFormat dayText = new SimpleDateFormat("EEEE");


        // Each status takes its date from a different field: created date, delivery date, pickup
        // date, created date then expected delivery time, or cancel date. If the chosen date is
        // null, the three date views keep their old text.
        if (orderEntity.getOrderStatus().equals("created")) {
            if (orderEntity.getCreatedDate() != null) {
                String orderStatus = secondFormat.format(orderEntity.getCreatedDate());
                String orderStatus2 = firstFormat.format(orderEntity.getCreatedDate());
                String orderStatus3 = dayFormat.format(orderEntity.getCreatedDate());
                String orderStatus4 = timeFormat.format(orderEntity.getCreatedDate());
                String orderStatus5 = dayText.format(orderEntity.getCreatedDate());

                dateText.setText(orderStatus3);
                deliveryDate2.setText(orderStatus2 + "." + orderStatus);
                deliveryDate3.setText(orderStatus5 + " " + orderStatus4);

            }
        }
        if (orderEntity.getOrderStatus().equals("completed")) {
            if (orderEntity.getDeliveryDate() != null) {
                String orderStatus = secondFormat.format(orderEntity.getDeliveryDate());
                String orderStatus2 = firstFormat.format(orderEntity.getDeliveryDate());
                String orderStatus3 = dayFormat.format(orderEntity.getDeliveryDate());
                String orderStatus4 = timeFormat.format(orderEntity.getDeliveryDate());
                String orderStatus5 = dayText.format(orderEntity.getDeliveryDate());
                dateText.setText(orderStatus3);
                deliveryDate2.setText(orderStatus2 + "." + orderStatus);
                deliveryDate3.setText(orderStatus5 + " " + orderStatus4);

            }
        }

        if (orderEntity.getOrderStatus().equals("picked")) {
            if (orderEntity.getPickupDate() != null) {
                String orderStatus = secondFormat.format(orderEntity.getPickupDate());
                String orderStatus2 = firstFormat.format(orderEntity.getPickupDate());
                String orderStatus3 = dayFormat.format(orderEntity.getPickupDate());
                String orderStatus4 = timeFormat.format(orderEntity.getPickupDate());
                String orderStatus5 = dayText.format(orderEntity.getPickupDate());

                dateText.setText(orderStatus3);
                deliveryDate2.setText(orderStatus2 + "." + orderStatus);
                deliveryDate3.setText(orderStatus5 + " " + orderStatus4);

            }
        }

        if (orderEntity.getOrderStatus().equals("pending pickup")) {
            if (orderEntity.getCreatedDate() != null) {
                String orderStatus = secondFormat.format(orderEntity.getCreatedDate());
                String orderStatus2 = firstFormat.format(orderEntity.getCreatedDate());
                String orderStatus3 = dayFormat.format(orderEntity.getCreatedDate());
                String orderStatus4 = timeFormat.format(orderEntity.getCreatedDate());
                String orderStatus5 = dayText.format(orderEntity.getCreatedDate());

                dateText.setText(orderStatus3);
                deliveryDate2.setText(orderStatus2 + "." + orderStatus);
                deliveryDate3.setText(orderStatus5 + " " + orderStatus4);

            }
            // When both dates are set, the expected delivery time overwrites the created date
            // written just above, because it runs second.
            if (orderEntity.getExpectedDeliveryTime() != null) {
                String orderStatus = secondFormat.format(orderEntity.getExpectedDeliveryTime());
                String orderStatus2 = firstFormat.format(orderEntity.getExpectedDeliveryTime());
                String orderStatus3 = dayFormat.format(orderEntity.getExpectedDeliveryTime());
                String orderStatus4 = timeFormat.format(orderEntity.getExpectedDeliveryTime());
                String orderStatus5 = dayText.format(orderEntity.getExpectedDeliveryTime());

                dateText.setText(orderStatus3);
                deliveryDate2.setText(orderStatus2 + "." + orderStatus);
                deliveryDate3.setText(orderStatus5 + " " + orderStatus4);

            }
        }

        if (orderEntity.getOrderStatus().equals("canceled") && orderEntity.getCancelDate() != null) {
            String orderStatus = secondFormat.format(orderEntity.getCancelDate());
            String orderStatus2 = firstFormat.format(orderEntity.getCancelDate());
            String orderStatus3 = dayFormat.format(orderEntity.getCancelDate());
            String orderStatus4 = timeFormat.format(orderEntity.getCancelDate());
            String orderStatus5 = dayText.format(orderEntity.getCancelDate());

            dateText.setText(orderStatus3);
            deliveryDate2.setText(orderStatus2 + "." + orderStatus);
            deliveryDate3.setText(orderStatus5 + " " + orderStatus4);
        }


        // The raw status string is shown as-is, for example "pending pickup".
        String statusString = orderEntity.getOrderStatus();
        if (statusString != null) {
            statusText.setText(orderEntity.getOrderStatus());
        }
        // The fee and price are already strings and are shown without any formatting. A null
        // leaves the previous text in place.
        String deliveryFeeString = orderEntity.getDeliveryValue();
        if (deliveryFeeString != null) {
            deliveryFee.setText(orderEntity.getDeliveryValue());
        }
        String orderPriceString = orderEntity.getOrderPrice();
        if (orderPriceString != null) {
            orderPrice.setText(orderEntity.getOrderPrice());
        }

        // The call dialog offers the driver or the shop. ACTION_DIAL only fills in the dialer with
        // a "tel:" URI, so no call starts without the user, and the dialog stays open after
        // dialing.
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(context);

                dialog.setContentView(R.layout.call_dialog);

                LinearLayout callDriverLayout = dialog.findViewById(R.id.linearLayout38);
                LinearLayout callShopLayout = dialog.findViewById(R.id.linearLayout29);
                Button cancelBtn = dialog.findViewById(R.id.button31);

                callDriverLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + orderEntity.getDriverPhoneNumber()));
                        context.startActivity(intent);
                    }
                });

                callShopLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + orderEntity.getSenderPhoneNumber()));
                        context.startActivity(intent);
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


                dialog.getWindow().setBackgroundDrawableResource(
                        R.color.transparent);
                dialog.show();
            }
        });
    }

    private boolean isP2POrder(OrderEntity orderEntity) {
        // The order type must be non-null, because equals is called on it directly.
        return orderEntity.getType().equals("person");
    }

    /**
     * An order qualifies only if its type is "person" and it is either "created" or "pending
     * pickup" within the time limit. For example, a "person" order in "picked" returns false, and
     * so does a "shop" order in "created".
     */
    private boolean canCancelOrder(OrderEntity orderEntity) {
        return isP2POrder(orderEntity) &&
                (orderEntity.getOrderStatus().equals("created")
                        || (orderEntity.getOrderStatus().equals("pending pickup")
                        && isWithinTimeLimit(orderEntity)));
    }

    // True while less than two minutes have passed since the order was accepted.
    private boolean isWithinTimeLimit(OrderEntity orderEntity) {
        // With the accept date 90 000 ms ago, 90 000 < 120 000 gives true, while exactly 120 000
        // ms gives false. A null accept date also gives false.
        Date acceptDate = orderEntity.getAcceptDate();
        return acceptDate != null && (new Date().getTime() - acceptDate.getTime()) < 120_000;
    }
}

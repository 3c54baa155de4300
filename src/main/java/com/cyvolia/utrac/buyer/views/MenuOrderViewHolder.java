/*
 * Binds one menu order to a reusable list row and wires the row's buttons. Each call to populate
 * first loads the shop icon and rounds it. It then sets button visibility from the approved and
 * denied flags, and lets the order-status string override part of that choice. It fills the prices
 * from the first item plus delivery and splits the creation date over three text views. The views
 * are looked up once in the constructor and reused on every bind. The track button fetches the
 * delivery order from Parse Cloud and opens tracking, while the call button shows a dialog.
 */
package com.cyvolia.utrac.buyer.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.OrdersActivity;
import com.cyvolia.utrac.buyer.activities.TrackOrderActivity;
import com.cyvolia.utrac.buyer.entities.MarketOrder;
import com.cyvolia.utrac.main.utils.OrderUtils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class MenuOrderViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cached row views, found once in the constructor so each bind only writes into them instead
     * of searching the hierarchy again.
     */
    TextView titleText, statusText, orderPrice_text, deliveryPrice_text, totalPrice_text, orderDateText, orderPriceText, deliveryFeeText, totalPriceText, shopName_text;
    private TextView deliveryDate2, deliveryDate3;
    ImageView iconImage;
    public ImageView trackBtn, callBtn, otherBtn, rateBtn, ratedImage;
    private RelativeLayout buttonsContainer;
    private TextView detailsBtn;
    Context context;

    /**
     * Request code passed to startActivityForResult when tracking opens, so the result returns to
     * OrdersActivity under this number.
     */
    static final int TRACK_LOCATION_RESULT = 444;

    /**
     * Only looks up and stores the views; nothing here depends on an order, because the holder is
     * rebound to different orders as the list scrolls.
     */
    public MenuOrderViewHolder(View itemView, final Context context) {
        super(itemView);
        this.context = context;

        titleText = itemView.findViewById(R.id.title);
        statusText = itemView.findViewById(R.id.statusText);
        orderPrice_text = itemView.findViewById(R.id.order_price);
        deliveryPrice_text = itemView.findViewById(R.id.delivery_price);
        totalPrice_text = itemView.findViewById(R.id.total_price);

        orderDateText = itemView.findViewById(R.id.deliveryDate);
        iconImage = itemView.findViewById(R.id.icon_image);

        callBtn = itemView.findViewById(R.id.callImage);
        otherBtn = itemView.findViewById(R.id.otherStatusImage);

        rateBtn = itemView.findViewById(R.id.rate);

        trackBtn = itemView.findViewById(R.id.trackBtn);

        buttonsContainer = itemView.findViewById(R.id.buttonsContainer);

        deliveryDate2 = itemView.findViewById(R.id.deliveryDate2);
        deliveryDate3 = itemView.findViewById(R.id.deliverDate3);
        ratedImage = itemView.findViewById(R.id.ratedImg);
        detailsBtn = itemView.findViewById(R.id.details);

    }

    /**
     * Called on every bind, so every visible state must be rewritten here. Otherwise a reused
     * holder would keep the buttons of its previous order.
     */
    public void populate(final MarketOrder marketOrder, final Context context) {

        // Tags the row and two buttons with the order so code that reads those views' tags gets
        // the order bound to this row.
        itemView.setTag(marketOrder);
        otherBtn.setTag(marketOrder);
        rateBtn.setTag(marketOrder);

        if (marketOrder.getShopImage() != null) {
            // Loads the shop image at 100x100 and, once it has loaded, swaps it for a rounded copy
            // of the same bitmap.
            Picasso.get().load(marketOrder.getShopImage()).resize(100, 100).into(iconImage, new Callback() {

                @Override
                public void onSuccess() {
                    // The cast relies on Picasso having set a BitmapDrawable on the view by the
                    // time onSuccess runs.
                    Bitmap imageBitmap = ((BitmapDrawable) iconImage.getDrawable()).getBitmap();
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                    // Half the width as corner radius makes a circle. With the 100x100 resize the
                    // radius is 50, so the square image becomes a round one.
                    imageDrawable.setCornerRadius(imageBitmap.getWidth() / 2);
                    iconImage.setImageDrawable(imageDrawable);
                }

                // On a failed load nothing is done, so the view keeps whatever drawable it already
                // had.
                @Override
                public void onError(Exception e) {
                }

            });
        } else {
            // With no shop image the launcher icon is shown instead, sized and rounded the same
            // way.
            Picasso.get().load(R.mipmap.ic_launcher).resize(100, 100).into(iconImage, new Callback() {

                @Override
                public void onSuccess() {
                    Bitmap imageBitmap = ((BitmapDrawable) iconImage.getDrawable()).getBitmap();
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                    imageDrawable.setCornerRadius(imageBitmap.getWidth() / 2);
                    iconImage.setImageDrawable(imageDrawable);
                }

                @Override
                public void onError(Exception e) {
                }

            });
        }

        titleText.setText(marketOrder.getShopName());
        // Default label used when the order is neither approved nor denied.
        String status = "Menu Order";

        // Each of the three branches sets all seven views, so the row starts from a known state
        // before the order-status block below changes it.
        if (marketOrder.isApproved()) {
            status = "Approved";
            buttonsContainer.setVisibility(View.GONE);
            otherBtn.setVisibility(View.GONE);
            rateBtn.setVisibility(View.GONE);
            trackBtn.setVisibility(View.GONE);
            callBtn.setVisibility(View.GONE);
            ratedImage.setVisibility(View.GONE);
            detailsBtn.setVisibility(View.GONE);
        } else if (marketOrder.isDenied()) {
            status = "Denied";
            otherBtn.setVisibility(View.GONE);
            rateBtn.setVisibility(View.GONE);
            trackBtn.setVisibility(View.GONE);
            callBtn.setVisibility(View.VISIBLE);
            ratedImage.setVisibility(View.GONE);
            detailsBtn.setVisibility(View.GONE);
            buttonsContainer.setVisibility(View.GONE);
        } else {
            // A pending order shows the buttons container with every individual button hidden.
            buttonsContainer.setVisibility(View.VISIBLE);
            rateBtn.setVisibility(View.GONE);
            otherBtn.setVisibility(View.GONE);
            callBtn.setVisibility(View.GONE);
            trackBtn.setVisibility(View.GONE);
            ratedImage.setVisibility(View.GONE);
            detailsBtn.setVisibility(View.GONE);
        }
        Log.d("ordersMenuAdapter", "populate: " + marketOrder.getPrice());
        statusText.setText(status);
        // Prices come from the first item only. For an item price of 12.5 and delivery of 2, the
        // views show "12.50", "2.00 JD" and "14.50". Locale.ENGLISH keeps the decimal point a dot
        // whatever the device language.
        if (marketOrder.getItems().get(0) != null) {
            orderPrice_text.setText(String.format(Locale.ENGLISH, "%.2f", marketOrder.getItems().get(0).getPrice()));
            deliveryPrice_text.setText(String.format(Locale.ENGLISH, "%.2f", marketOrder.getDelivery()) + " JD");
            totalPrice_text.setText(String.format(Locale.ENGLISH, "%.2f", marketOrder.getItems().get(0).getPrice() + marketOrder.getDelivery()));

        }

        // The creation date is split into parts so the row can show the day of the month large,
        // then "month.year", then the weekday with the time.
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MMM");
        SimpleDateFormat date = new SimpleDateFormat("d");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm aaa");
        SimpleDateFormat day = new SimpleDateFormat("EEEE");

        String yearStr = year.format(marketOrder.getCreatedDate());
        String monthStr = month.format(marketOrder.getCreatedDate());
        String dateStr = date.format(marketOrder.getCreatedDate());
        String timeStr = time.format(marketOrder.getCreatedDate());
        String dayStr = day.format(marketOrder.getCreatedDate());

        orderDateText.setText(dateStr);
        deliveryDate2.setText(monthStr + "." + yearStr);
        deliveryDate3.setText(dayStr + " " + timeStr);

        // This block runs after the flag block, so it can override it. For example, an approved
        // order whose status is "completed" still gets the rate button shown. With a null status
        // the flag block's choices stand.
        if (marketOrder.getOrderStatus() != null) {
            // The two in-transit states show the track button and hide the other actions; the
            // nested checks below then only pick the status color.
            if (marketOrder.getOrderStatus().equals("pending pickup") || marketOrder.getOrderStatus().equals("picked")) {
                otherBtn.setVisibility(View.GONE);
                trackBtn.setVisibility(View.VISIBLE);
                rateBtn.setVisibility(View.GONE);
                ratedImage.setVisibility(View.GONE);

                if (marketOrder.getOrderStatus().equals("created")) {
                    statusText.setTextColor(context.getResources().getColor(R.color.created));
                    otherBtn.setVisibility(View.VISIBLE);
                    trackBtn.setVisibility(View.GONE);
                    rateBtn.setVisibility(View.GONE);
                    ratedImage.setVisibility(View.GONE);
                } else if (marketOrder.getOrderStatus().equals("pending pickup")) {
                    statusText.setTextColor(context.getResources().getColor(R.color.pending));
                } else if (marketOrder.getOrderStatus().equals("picked")) {
                    statusText.setTextColor(context.getResources().getColor(R.color.picked));
                }
            } else if (marketOrder.getOrderStatus().equals("completed")) {
                otherBtn.setVisibility(View.GONE);
                trackBtn.setVisibility(View.GONE);
                rateBtn.setVisibility(View.VISIBLE);
            } else if (marketOrder.getOrderStatus().equals("canceled")) {
                otherBtn.setVisibility(View.GONE);
                trackBtn.setVisibility(View.GONE);
                rateBtn.setVisibility(View.GONE);
                statusText.setTextColor(context.getResources().getColor(R.color.canceled));
            } else if (marketOrder.getOrderStatus().equals("created")) {
                statusText.setTextColor(context.getResources().getColor(R.color.created));
                otherBtn.setVisibility(View.VISIBLE);
                trackBtn.setVisibility(View.GONE);
                rateBtn.setVisibility(View.GONE);
            }
            // Reached only when the status is non-null, since Log.d takes the status string as its
            // message.
            Log.d("marketOrderStatus", marketOrder.getOrderStatus());

        }

        // Taps are ignored while the status is null, "completed", "canceled" or "scheduled". Any
        // other status fetches the delivery order behind it (by its order id) and opens tracking
        // with it. The context must be an OrdersActivity or the cast throws.
        trackBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (marketOrder.getOrderStatus() == null) {

                } else if (marketOrder.getOrderStatus().equals("completed") || marketOrder.getOrderStatus().equals("canceled") || marketOrder.getOrderStatus().equals("scheduled")) {

                } else {
                    // The cloud function takes the id under the key "objectid" and returns the
                    // stored order object.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("objectid", marketOrder.getOrderId());
                    // The callback runs once the call finishes. A result is cast to ParseObject
                    // and converted by OrderUtils.initOrder into the entity passed as the
                    // "order_entity" extra.
                    ParseCloud.callFunctionInBackground("getOrderByID", params, (FunctionCallback<Object>) (result, e) -> {
                        if (e == null && result != null) {
                            Intent intent = new Intent(context, TrackOrderActivity.class);
                            intent.putExtra("order_entity", OrderUtils.initOrder((ParseObject) result));
                            ((OrdersActivity) context).startActivityForResult(intent, TRACK_LOCATION_RESULT);
                        } else {
                            // The error may be null when the call succeeded but returned no
                            // object; the toast is shown in both cases.
                            Log.e("ordersMenuAdapter", "getOrderByID failed", e);
                            Toast.makeText(context, "Unable to load order", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
        // Builds a new dialog on every tap from the call_dialog layout, using the context passed
        // to populate.
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);

                dialog.setContentView(R.layout.call_dialog);

                LinearLayout icom = dialog.findViewById(R.id.linearLayout38);
                LinearLayout lait = dialog.findViewById(R.id.linearLayout29);
                Button cancelBtn = dialog.findViewById(R.id.button31);

                lait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                icom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // The cancel button closes the dialog; otherwise it stays until the user dismisses
                // it another way.
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame; it is set before show so the first frame already uses it.
                dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

                dialog.show();
            }
        });
    }
}

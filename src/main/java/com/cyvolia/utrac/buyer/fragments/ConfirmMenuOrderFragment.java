/*
 * Shows a full-screen dialog that reviews a menu order, collects a delivery location and a payment
 * method, and places the order through Parse Cloud functions. Arguments give the items, shop id,
 * market location and subtotal, and these fill the list and the totals. Picking a location starts
 * a delivery lookup that fills the fee, the grand total and the delivery zone id. Checkout works
 * only after a location is chosen, and it sends the zone id, the payment choice and the items that
 * have a quantity.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.BuyerHomeActivity;
import com.cyvolia.utrac.buyer.activities.LocationPickerMapActivity;
import com.cyvolia.utrac.buyer.adapters.OrdersListAdapter;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.buyer.entities.MarketItem;
import com.cyvolia.utrac.main.data.CountryProfile;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConfirmMenuOrderFragment extends DialogFragment {
    /**
     * Starts as an empty list so the adapter and checkout loop have something to use when no
     * arguments are given.
     */
    ArrayList<MarketItem> marketItems = new ArrayList<>();
    private static final int LOCATION_PICKER_REQUEST_CODE = 123;
    /**
     * Stays null until the location picker returns a result, and the checkout button checks it
     * before confirming.
     */
    private LocationEntity deliveryLocation = null;
    private Button checkoutButton;
    /**
     * Fixed ids given to the two payment buttons, so checkout can tell which one is checked by
     * comparing ids.
     */
    static final int CASH_ID = 2020;
    static final int Credit_ID = 8080;
    TextView deliveryText;
    TextView totalPriceText;
    private TextView deliveryLocationText;
    String placeId;
    String country;
    private LatLng recipientLocation;
    private LatLng marketLocation;
    private ProgressDialog pd;
    double orderTotal;
    /**
     * Set only by the delivery lookup, so it is still null if checkout runs before that call
     * succeeds.
     */
    String delivery_zone_id;
    SegmentedGroup segmented;
    CountryProfile countryProfile;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_menu_order,container,false);
        // Arguments must be read before the views are built, because the list adapter and total
        // labels use the items and subtotal.
        initData();
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to fill the screen, since a dialog is otherwise sized to
        // wrap its content.
        if (getDialog() != null && getDialog().getWindow() != null ){
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void initData(){
        // With no arguments the fields keep their defaults: an empty item list, null ids and
        // locations, and a zero subtotal.
        if (getArguments() != null) {
            marketItems = getArguments().getParcelableArrayList("items");
            placeId = getArguments().getString("placeId");
            marketLocation = getArguments().getParcelable("marketLocation");
            orderTotal = getArguments().getDouble("orderTotal",0);
        }
    }
    private void initViews(@NonNull View view){
        country = ConfigPreferences.getString(ConfigPreferences.getPreferences(getContext()),"Country");
        countryProfile = CountryProfile.getInsrtance(getContext(),country);
        deliveryLocationText = view.findViewById(R.id.textView118);
        ListView listView = view.findViewById(R.id.menuList);
        listView.setAdapter(new OrdersListAdapter(getActivity(),marketItems));
        TextView totalText = view.findViewById(R.id.textView177);
        deliveryText = view.findViewById(R.id.textView172);
        totalPriceText = view.findViewById(R.id.textView176);
        // Both labels start with the subtotal at three decimals, so 12.5 shows as "12.500" plus
        // the currency, and the grand-total label is replaced once a delivery fee arrives.
        totalText.setText(String.format(Locale.ENGLISH,"%.3f",orderTotal) + " " + countryProfile.getCurrency());
        totalPriceText.setText(String.format(Locale.ENGLISH,"%.3f",orderTotal) + " " + countryProfile.getCurrency());
        checkoutButton = view.findViewById(R.id.confirmOrderButton);
        checkoutButton.setOnClickListener(view1 -> {
            // deliveryLocation is set only in onActivityResult, so the confirm prompt appears only
            // after a location has been picked.
            if (deliveryLocation != null){
                new AlertDialog.Builder(getActivity())
                        .setTitle("Are you sure you want to checkout")
                        .setPositiveButton("Checkout", (dialogInterface, i) -> {
                            checkout();
                        })
                        .setNegativeButton("Cancel",(dialogInterface, i) -> {
                        })
                        .show();
            }else {
                Toast.makeText(getActivity(), "Please choose delivery location", Toast.LENGTH_SHORT).show();
            }
        });
        CardView locationCardView = view.findViewById(R.id.locationCardView);
        locationCardView.setOnClickListener(view12 -> {
            Intent i = new Intent(getActivity(), LocationPickerMapActivity.class);
            // The result comes back through onActivityResult with this request code.
            startActivityForResult(i,LOCATION_PICKER_REQUEST_CODE);
        });
        segmented = view.findViewById(R.id.segmented2);
        segmented.setTintColor(getResources().getColor(R.color.colorPrimary));
        setSegments();
    }
    private void setSegments(){
        RadioButton button1 = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item, null);
        button1.setId(View.generateViewId());
        button1.setText(getString(R.string.credit));
        button1.setTextSize(16);
        // The generated id is replaced by the fixed constant, which checkout compares against.
        button1.setId(Credit_ID);
        button1.setPadding(5,0,5,0);
        button1.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        button1.setMinWidth(70); // set the minimum width
        button1.setMinHeight(33); // set the minimum height
        segmented.addView(button1);
        // Cash option, checked by default
        RadioButton button2 = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item, null);
        button2.setId(View.generateViewId());
        button2.setText(getString(R.string.cash));
        button2.setTextSize(16);
        button2.setId(CASH_ID);
        button2.setChecked(true);
        button2.setPadding(5,0,5,0);
        button2.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        button2.setMinWidth(70); // set the minimum width
        button2.setMinHeight(33); // set the minimum height
        segmented.addView(button2);
        // Called after both buttons are added so the group redraws its segment backgrounds for the
        // new children.
        segmented.updateBackground();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, or a cancelled picker, are ignored and leave the
        // current location as it was.
        if (requestCode == LOCATION_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            LocationEntity locationEntity = data.getParcelableExtra("location_result");
            if (locationEntity != null) {
                deliveryLocation = locationEntity;
                recipientLocation = deliveryLocation.getLocation();
                deliveryLocationText.setText(deliveryLocation.getTitle());
                // The fee lookup reads recipientLocation, so it must be set first.
                getDeliveryFee();
                checkoutButton.setBackgroundResource(R.color.colorGreen);
            }
        }
    }
    private void checkout() {
        showProgressDialog("Placing Order..");
        HashMap<String, Object> params = new HashMap<>();
        params.put("shop_id", placeId);
        params.put("delivery_zone_id", delivery_zone_id);
        String paymentMethod = "Cash";
        // Any checked id other than CASH_ID, including none, is sent as Credit.
        if (segmented.getCheckedRadioButtonId() == CASH_ID){
            paymentMethod = "Cash";
        }else {
            paymentMethod = "Credit";
        }
        params.put("payment_method", paymentMethod);
        // The location's object id is sent only when it has one, and the coordinates only when
        // present.
        if (deliveryLocation != null) {
            if (deliveryLocation.getObjectId() != null) {
                params.put("favourite_location_id", deliveryLocation.getObjectId());
            }
            if (deliveryLocation.getLocation() != null) {
                params.put("location", new ParseGeoPoint(deliveryLocation.getLocation().latitude, deliveryLocation.getLocation().longitude));
            }
        }
        List<Map<String, Object>> order = new ArrayList<>();
        // Items with a quantity of zero or less are left out, so quantities 2, 0 and 1 produce an
        // order of two entries.
        for (MarketItem marketItem : marketItems) {
            if (marketItem.getQuantity() > 0) {
                Map<String, Object> orderItem = new HashMap<>();
                orderItem.put("item_id", marketItem.getObjectId());
                orderItem.put("quantity", marketItem.getQuantity());
                orderItem.put("price", marketItem.getPrice());
                orderItem.put("title", marketItem.getTitle());
                order.add(orderItem);
            }
        }
        params.put("order", order);
        ParseCloud.callFunctionInBackground("checkoutV2", params, (FunctionCallback<Object>) (response, e) -> {
            // The callback may arrive after the fragment has left its activity, and in that case
            // nothing is touched.
            if (getActivity() == null){
                return;
            }
            hideProgressDialog();
            if (e == null) {
                Toast.makeText(getActivity(), "Order placed successfully!", Toast.LENGTH_LONG).show();
                // finishAffinity clears the task stack, so Back from BuyerHomeActivity cannot return to
                // this order flow.
                getActivity().finishAffinity();
                // A fresh home screen starts after the old task is cleared.
                startActivity(new Intent(getActivity(), BuyerHomeActivity.class));
            } else {
                // On failure the dialog stays open with its choices so the user can try checkout
                // again.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgressDialog(String message) {
        // The dialog is built once and reused by both the fee lookup and checkout, and only the
        // message changes between uses.
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setCanceledOnTouchOutside(false);
        }
        // A null message means a generic loading message, as used by the delivery lookup.
        if (message == null) {
            pd.setMessage("loading");
        } else {
            pd.setMessage(message);
        }
        pd.show();
    }
    private void hideProgressDialog() {
        // This only hides the dialog so the same instance can be shown again. It does nothing
        // if the dialog has not been created yet or has already been released.
        if (pd != null) {
            pd.hide();
        }
    }

    @Override
    public void onDestroyView() {
        // Unlike hideProgressDialog, this releases the dialog, so a later show builds a new one.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroyView();
    }
    /**
     * Asks the server which delivery zone covers the trip from the market to the chosen location,
     * and uses the reply for the fee, the grand total and the zone id.
     */
    private void getDeliveryFee() {
        showProgressDialog(null);
        // Both marketLocation from the arguments and recipientLocation from the picker must be set
        // here.
        ParseGeoPoint senderLocation = new ParseGeoPoint(marketLocation.latitude, marketLocation.longitude);
        ParseGeoPoint receiverLocation = new ParseGeoPoint(recipientLocation.latitude, recipientLocation.longitude);
        Map<String, Object> params = new HashMap<>();
        params.put("sender_location",senderLocation);
        params.put("receiver_location",receiverLocation);
        ParseCloud.callFunctionInBackground("getUserDeliveryZone",
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, ParseException e) {
                        hideProgressDialog();
                        if (e == null) {
                            // The reply is treated as a map holding at least "delivery_fee" and
                            // "objectId".
                            HashMap<String,Object> deliveryOp = (HashMap<String, Object>) result;
                            Object feeValue = deliveryOp.get("delivery_fee");
                            // String.valueOf followed by parseDouble accepts a fee sent as either
                            // a number or a numeric string.
                            String fee = feeValue != null ? String.valueOf(feeValue) : null;
                            if (fee != null){
                                Log.d("feeNum",fee);
                                deliveryText.setText(String.format(Locale.ENGLISH, "%.2f",Double.parseDouble(fee)) + " " + countryProfile.getCurrency());
                                // The grand total adds the fee to the subtotal at two decimals, so
                                // a fee of 1.5 with a 10.0 subtotal shows "11.50" plus the
                                // currency.
                                totalPriceText.setText(String.format(Locale.ENGLISH, "%.2f",Double.parseDouble(fee) + orderTotal) + " " + countryProfile.getCurrency());
                            }else {
                                Log.d("feeNum","fee number is null");
                            }
                            // The zone id is stored even when the fee is missing, so checkout can
                            // still send it.
                            delivery_zone_id = (String) deliveryOp.get("objectId") ;
                            Log.d("deliveryId",String.valueOf(delivery_zone_id));

                        } else {
                            // Only the error branch checks that the activity is still attached
                            // before showing a toast.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

    }
}

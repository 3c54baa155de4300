/*
 * A dialog that shows a prepared order for the buyer to confirm, then sends it to the
 * "addUserRelatedOrders" cloud function. onCreateView reads the order from the "order_entity"
 * argument, registers with the application's event bus and builds the views. Sender and delivery
 * addresses are turned into text on background AsyncTasks and written to the views on completion.
 * A map of the sender location is shown only when location permission is held. Accept calls
 * addOrderToServer, which shows a progress dialog and, on success, tells the host activity the
 * order was placed. Reject only dismisses the dialog.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.BuyerAddOrderInfo;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.main.App;
import com.cyvolia.utrac.main.data.CountryProfile;
import com.cyvolia.utrac.main.helpers.MapNavigation;
import com.cyvolia.utrac.main.utils.LocationUtils;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.squareup.otto.Bus;

import java.util.HashMap;

public class BuyerAddOrderConfirmation extends DialogFragment
{
    /**
     * Set once from the arguments. Every displayed value and every request parameter is read from
     * it.
     */
    OrderEntity orderEntity;
    Button acceptButton,rejectButton;
    TextView orderPrice,totalPriceDelivery,shopNameText,shopAddressText,buyerAddressLocation,senderText,receiverText,receiverNameText;
    ImageView senderImage,receiverImage;
    ConstraintLayout constraintLayout;
    MapNavigation mapNavigation;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each view lifetime has
     * exactly one registration.
     */
    private Bus bus;
    CountryProfile countryProfile;
    String country;
    /**
     * Created lazily on the first showProgressDialog and reused for later requests.
     */
    ProgressDialog pd;


    public BuyerAddOrderConfirmation()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_buyer_order_confirmation, container, false);

        Bundle args = getArguments();
        // Callers must supply an arguments Bundle holding the order under "order_entity". Without
        // one, args is null and this line throws.
        orderEntity  = args.getParcelable("order_entity");

        registerBus();

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The dialog window exists by onStart, so it is resized here to span the full width while
        // its height follows the content.
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // mapNavigation stays null when startMapNavigation found no location permission, so the
        // map lifecycle call is skipped.
        if(mapNavigation!=null)
        {
            mapNavigation.onStart();
        }
    }


    private void registerBus()
    {
        // Needs the fragment attached to an activity whose application is App, which owns the
        // shared Bus.
        bus = ((App) getActivity().getApplication()).getBus();
        bus.register(this);
    }

    private void initViews(View rootView)
    {
        constraintLayout = (ConstraintLayout)rootView.findViewById(R.id.constraintLayout);
        orderPrice = (TextView) rootView.findViewById(R.id.textView58);
        totalPriceDelivery = (TextView) rootView.findViewById(R.id.textView61);
        shopNameText = (TextView)rootView.findViewById(R.id.textView91);
        shopAddressText = (TextView)rootView.findViewById(R.id.textView64);
        buyerAddressLocation = (TextView)rootView.findViewById(R.id.textView92);
        acceptButton = (Button)rootView.findViewById(R.id.button6);
        rejectButton = (Button)rootView.findViewById(R.id.button7);

        senderImage  = (ImageView)rootView.findViewById(R.id.imageView29);
        receiverImage  = (ImageView)rootView.findViewById(R.id.imageView30);
        senderText = (TextView)rootView.findViewById(R.id.textView59);
        receiverText = (TextView)rootView.findViewById(R.id.textView62);
        receiverNameText = (TextView)rootView.findViewById(R.id.textView169);

        SharedPreferences preferences = ConfigPreferences.getPreferences(getContext());
        country = ConfigPreferences.getString(preferences, "Country");
        // The country stored in preferences selects the profile whose currency is appended to both
        // price texts.
        countryProfile = CountryProfile.getInsrtance(getContext(), country);

        acceptButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addOrderToServer();
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });


        // Reverse geocoding runs in doInBackground off the main thread. onPostExecute runs on the
        // main thread, where it may touch the views, and it writes only the "full_address" entry.
        if(orderEntity.getSenderLocation()!=null)
        {
            new AsyncTask<Object, Object, HashMap<String, Object>>()
            {
                @Override
                protected HashMap<String, Object> doInBackground(Object... params)
                {
                    HashMap<String, Object> address;
                    address = LocationUtils.getAddressFromLocation(getActivity(), orderEntity.getSenderLocation());
                    return address;
                }

                @Override
                public void onPostExecute(final HashMap<String, Object> address)
                {
                    if(address!=null)
                    {
                        String fullAddress = (String)address.get("full_address");
                        shopAddressText.setText(fullAddress);
                    }

                }
            }.execute();
        }

        // The names replace the layout's default text only when present.
        if(orderEntity.getSenderName()!=null)
            shopNameText.setText(orderEntity.getSenderName());

        if(orderEntity.getReceiverName()!=null)
            receiverNameText.setText(orderEntity.getReceiverName());

        startMapNavigation();

        // A stored description is preferred. Reverse geocoding runs only when there is no
        // description but coordinates exist. If both are missing, the address view keeps its
        // layout text.
        if(orderEntity.getDeliveryLocation()!=null)
        {
            if(orderEntity.getDeliveryLocation().getDescription()!=null)
            {
                String description = orderEntity.getDeliveryLocation().getDescription();
                setBuyerAddress(description);
            }
            else if(orderEntity.getDeliveryLocation().getLocation()!=null)
            {
                getAddressFromLocation(orderEntity.getDeliveryLocation().getLocation());
            }
        }

        // The "receiver" default affects only the display. The request later sends getPayer()
        // exactly as it is.
        String payer = orderEntity.getPayer();
        if(payer==null)
            payer = "receiver";

        try
        {
            // For payer "receiver", the first row shows the order price with the money-bag icon
            // and the second shows the total. Any other payer swaps both the values and the
            // icon/label pairs between the rows.
            if(payer.equals("receiver"))
            {
                orderPrice.setText(orderEntity.getOrderPrice()+" "+countryProfile.getCurrency());
                totalPriceDelivery.setText(orderEntity.getTotalPrice()+" "+countryProfile.getCurrency());
                senderImage.setImageResource(R.drawable.ic_money_bag);
                senderText.setText("Order Price");
                receiverImage.setImageResource(R.drawable.earnings_icon_blue);
                receiverText.setText("Total Price");
            }
            else
            {
                orderPrice.setText(orderEntity.getTotalPrice()+" "+countryProfile.getCurrency());
                totalPriceDelivery.setText(orderEntity.getOrderPrice()+" "+countryProfile.getCurrency());
                receiverImage.setImageResource(R.drawable.ic_money_bag);
                receiverText.setText("Order Price");
                senderImage.setImageResource(R.drawable.earnings_icon_blue);
                senderText.setText("Total Price");

            }
        }
        catch (NumberFormatException nfe)
        {

        }

    }


    private void addOrderToServer()
    {
        // The dialog is shown before the request starts and hidden in the callback on both success
        // and failure.
        showProgressDialog("Placing Order..");

        HashMap<String,Object> params = new HashMap<>();
        params.put("buyerphone", orderEntity.getReceiverPhoneNumber());
        params.put("ordernumber",orderEntity.getOrderId());
        params.put("buyername",orderEntity.getReceiverName());
        // Both amounts are sent as Double values under the server's parameter names.
        params.put("deliveryfee",Double.valueOf(orderEntity.getDeliveryValue()));
        params.put("orderprice",Double.valueOf(orderEntity.getPriceValue()));
        params.put("paymentmethod",orderEntity.getPaymentMethod());
        params.put("shopname",orderEntity.getSenderName());
        params.put("type","person");


        // Note and change are added only when present, so the request omits those keys rather than
        // sending null.
        if(orderEntity.getOrderNote()!=null)
        {
            params.put("note", orderEntity.getOrderNote());
        }

        if(orderEntity.getChangeAmount()!=null)
        {
            params.put("change", Double.valueOf(orderEntity.getChangeAmount()));
        }

        params.put("payer",orderEntity.getPayer());

        params.put("senderphone", orderEntity.getSenderPhoneNumber());

        params.put("sendername", orderEntity.getSenderName());

        // Sender coordinates go as a plain latitude/longitude map, while buyer coordinates below
        // go as a ParseGeoPoint.
        if(orderEntity.getSenderLocation()!=null)
        {
            LatLng senderLocation = orderEntity.getSenderLocation();
            HashMap<String,Object> senderLocationMap = new HashMap<>();
            senderLocationMap.put("latitude",senderLocation.latitude);
            senderLocationMap.put("longitude",senderLocation.longitude);
            params.put("senderlocation",senderLocationMap);
        }

        if(orderEntity.getSenderFavLocationId()!=null)
        {
            params.put("senderfavlocation",orderEntity.getSenderFavLocationId());
        }

        // A delivery location with an objectId is sent as "buyerfavlocation", plus current
        // coordinates when known. Without an id only the coordinates are sent. If there are no
        // coordinates either, no buyer location key is added.
        if(orderEntity.getDeliveryLocation()!=null)
        {
            if(orderEntity.getDeliveryLocation().getObjectId()!=null)
            {
                params.put("buyerfavlocation", orderEntity.getDeliveryLocation().getObjectId());

                if(orderEntity.getDeliveryLocation().getLocation()!=null)
                {
                    LatLng buyerLocation = orderEntity.getDeliveryLocation().getLocation();
                    params.put("buyercurrlocation",new ParseGeoPoint(buyerLocation.latitude,buyerLocation.longitude));
                }
            }
            else
            {
                LatLng buyerLocation = orderEntity.getDeliveryLocation().getLocation();
                if(buyerLocation!=null)
                    params.put("buyercurrlocation",new ParseGeoPoint(buyerLocation.latitude,buyerLocation.longitude));
            }
        }


        // Runs asynchronously. The accept button stays usable, so after a failure the buyer can
        // press it again to retry.
        ParseCloud.callFunctionInBackground("addUserRelatedOrders", params,
                new FunctionCallback<Object>()
                {

                    @Override
                    public void done(Object object, ParseException e)
                    {

                        // Parse delivers this callback on the main thread. On success, the hosting
                        // activity must be a BuyerAddOrderInfo, or the cast throws. A confirmation
                        // closed in the meantime has nothing left to update.
                        if (getActivity() == null)
                        {
                            return;
                        }
                        if (e == null)
                        {

                            hideProgressDialog();
                            ((BuyerAddOrderInfo)getActivity()).orderPlaced();

                        }
                        else
                        {


                            // On failure the parsed server error is shown first, then a generic
                            // toast, and the progress dialog is closed.
                            ParseErrors.showError(getActivity(),e);
                            Toast.makeText(getActivity(),"Server Error, Could not place order",Toast.LENGTH_SHORT).show();
                            hideProgressDialog();

                        }
                    }

                });
    }


    private void setBuyerAddress(String address)
    {
        buyerAddressLocation.setText(address);
    }

    private void getAddressFromLocation(final LatLng location)
    {
        new AsyncTask<Object, Object, HashMap<String, Object>>()
        {
            @Override
            protected HashMap<String, Object> doInBackground(Object... params)
            {
                HashMap<String, Object> address;
                address = LocationUtils.getAddressFromLocation(getActivity(), location);
                return address;
            }

            @Override
            public void onPostExecute(final HashMap<String, Object> address)
            {
                // The view check skips the update when the views are not available.
                if(address!=null && buyerAddressLocation!=null)
                {
                    setBuyerAddress((String)address.get("full_address"));
                }

            }
        }.execute();
    }


    /**
     * Request code passed with the location permission request.
     */
    static final int permissionFlag=444;
    private void startMapNavigation()
    {
        // The map starts only if fine or coarse location is granted. Otherwise only fine location
        // is requested and mapNavigation stays null for this dialog.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionFlag);
        else
        {
            mapNavigation = new MapNavigation(this,constraintLayout, new MapNavigation.OnMapReady()
            {
                @Override
                public void OnMapReady()
                {
                    // The map is reset before use: padding removed, old drawings and marker
                    // cleared, and recenter and navigation controls hidden.
                    mapNavigation.connectToLayout(constraintLayout);
                    mapNavigation.setPadding(0);
                    mapNavigation.connectToLayout(constraintLayout);
                    mapNavigation.clearMap();
                    mapNavigation.removeMarker();
                    mapNavigation.hideRecenter();
                    mapNavigation.hideNavigation();

                    // The marker is placed at the sender location, then updated again after the
                    // shop icon and title are set so they apply to it.
                    mapNavigation.updateMarker(orderEntity.getSenderLocation());

                    Bitmap image = BitmapFactory.decodeResource(getResources(),R.drawable.shop_marker);

                    mapNavigation.setMarkerIcon(image);

                    mapNavigation.setMarkerTitle("location");
                    mapNavigation.updateMarker(orderEntity.getSenderLocation());

                }
            });
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Balances the registration made in onCreateView, so a recreated view registers afresh.
        bus.unregister(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the map only when permission allowed it to be created.
        if(mapNavigation!=null)
        {
            mapNavigation.onDestroy();
        }
    }

    private void showProgressDialog(String message)
    {
        // Created once per fragment. Taps outside cannot close it while a request is pending.
        if(pd == null)
        {
            pd = new ProgressDialog(getActivity());
            pd.setCanceledOnTouchOutside(false);
        }
        // A null message falls back to "loading".
        if(message==null)
            pd.setMessage("loading");
        else
            pd.setMessage(message);
        pd.show();
    }

    private void hideProgressDialog()
    {
        // dismiss() keeps the instance so showProgressDialog can show it again. Calling this before
        // any show would dereference a null pd.
        pd.dismiss();
    }

}

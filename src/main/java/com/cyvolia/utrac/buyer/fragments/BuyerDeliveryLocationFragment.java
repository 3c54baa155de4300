/*
 * Three ways of choosing a point all end in saveLocation: tapping a favourite row, asking for the
 * last known device location, or taking the result of the map picker activity. saveLocation stores
 * the point on the server and, only when that works, calls getUpdatedOrder. That call replaces
 * orderEntity with the server copy and dismisses the dialog. The progress bar is shared across
 * these calls: it is shown before each server call and hidden by whichever callback ends the
 * chain. The location client is built once in onCreate, connected in onStart and disconnected in
 * onStop, so a current location can only be read while the dialog is started.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.LocationPickerMapActivity;
import com.cyvolia.utrac.buyer.activities.ShareLocationActivity;
import com.cyvolia.utrac.buyer.activities.TrackOrderActivity;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.main.utils.OrderUtils;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog that sets the delivery location of an order that has none (argument "order_entity"): the
 * device's current location, one of the saved favourite locations, or a point picked on the map.
 * The choice is stored on the order by "setOrderDeliveryLocation", and the order is read back with
 * "getOrderByID". The updated order goes to the target fragment, when there is one, as an
 * "order_entity" result. Dismissing the dialog tells the host activity through dialogDismissed().
 */
public class BuyerDeliveryLocationFragment extends DialogFragment {

    /**
     * Request code that lets onActivityResult tell the map picker's answer apart from any other
     * result.
     */
    private static final int PICK_LOCATION_REQUEST = 555;
    /**
     * Request code that onRequestPermissionsResult checks before it retries reading the current
     * location.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 556;

    private OrderEntity orderEntity;
    private GoogleApiClient apiClient;
    private ProgressBar progressBar;
    /**
     * The adapter is given this exact list, so loadFavorites clears and refills it in place rather
     * than replacing it. A new list would leave the adapter showing the old one.
     */
    private final ArrayList<LocationEntity> favorites = new ArrayList<>();
    private ArrayAdapter<LocationEntity> favoritesAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderEntity = getArguments().getParcelable("order_entity");
        }
        // Built only here, so onStart and onStop always act on the same client.
        apiClient = new GoogleApiClient.Builder(requireContext())
                .addApi(LocationServices.API)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buyer_delivery_location, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView orderText = view.findViewById(R.id.deliveryLocationOrderText);
        Button currentButton = view.findViewById(R.id.deliveryLocationCurrentButton);
        Button mapButton = view.findViewById(R.id.deliveryLocationMapButton);
        Button closeButton = view.findViewById(R.id.deliveryLocationCloseButton);
        ListView favoritesList = view.findViewById(R.id.deliveryLocationFavoritesList);
        progressBar = view.findViewById(R.id.deliveryLocationProgressBar);

        // Without an order, or without a sender name, the text keeps whatever the layout gives it.
        if (orderEntity != null && orderEntity.getSenderName() != null) {
            orderText.setText(orderEntity.getSenderName());
        }

        // LocationEntity.toString() is its title, which is what each row shows.
        favoritesAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, favorites);
        favoritesList.setAdapter(favoritesAdapter);
        favoritesList.setOnItemClickListener((parent, itemView, position, id) -> {
            // The row position indexes favorites directly, because the adapter shows that list in
            // the same order.
            LocationEntity favorite = favorites.get(position);
            saveLocation(favorite.getLocation(), favorite.getObjectId());
        });

        currentButton.setOnClickListener(v -> shareCurrentLocation());
        mapButton.setOnClickListener(v ->
                startActivityForResult(new Intent(getActivity(), LocationPickerMapActivity.class), PICK_LOCATION_REQUEST));
        closeButton.setOnClickListener(v -> dismiss());

        // Called last because the callback uses progressBar and favoritesAdapter, which must
        // already be assigned.
        loadFavorites();
    }

    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    /**
     * Lists the saved locations that have coordinates and a title, newest first.
     */
    private void loadFavorites() {
        progressBar.setVisibility(View.VISIBLE);
        ParseCloud.callFunctionInBackground("getMyFavoriteLocation", new HashMap<String, Object>(), new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // A null activity means the fragment is no longer attached. Returning here avoids
                // touching views and context after the dialog has gone.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (e != null) {
                    ParseErrors.showError(getActivity(), e);
                    return;
                }
                favorites.clear();
                // The function's result is taken to be a list of ParseObject; each entry must
                // carry "geolocation" and "locationtitle" to be listed.
                ArrayList<ParseObject> results = (ArrayList<ParseObject>) object;
                // Walking from the end reverses the server order. For example, results [A, B, C]
                // become favorites [C, B, A].
                for (int i = results.size() - 1; i >= 0; i--) {
                    ParseObject favorite = results.get(i);
                    ParseGeoPoint geoPoint = favorite.getParseGeoPoint("geolocation");
                    // An entry without a point or a title is skipped. A missing description is
                    // allowed and is stored as null.
                    if (geoPoint == null || favorite.getString("locationtitle") == null) {
                        continue;
                    }
                    LocationEntity location = new LocationEntity();
                    location.setObjectId(favorite.getObjectId());
                    location.setTitle(favorite.getString("locationtitle"));
                    location.setDescription(favorite.getString("locationdescription"));
                    location.setLocation(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                    favorites.add(location);
                }
                favoritesAdapter.notifyDataSetChanged();
            }
        });
    }

    private void shareCurrentLocation() {
        // Holding either fine or coarse permission is enough to continue. Only when both are
        // missing is fine permission requested, and onRequestPermissionsResult then retries.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            return;
        }
        // This reads only the last cached fix. It is null when the client is not yet connected or
        // no fix is cached, and in both cases the toast below is shown.
        Location location = apiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(apiClient) : null;
        if (location == null) {
            Toast.makeText(getActivity(), "Your current location is not available", Toast.LENGTH_SHORT).show();
            return;
        }
        // A point from the device belongs to no favourite, so no favourite id is sent.
        saveLocation(new LatLng(location.getLatitude(), location.getLongitude()), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the first permission in the request triggers the retry. A denial, or a
        // cancelled request with empty results, does nothing further.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareCurrentLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without data, is ignored and the dialog stays open.
        if (requestCode == PICK_LOCATION_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            LocationEntity picked = data.getParcelableExtra("location_result");
            if (picked != null && picked.getLocation() != null) {
                saveLocation(picked.getLocation(), picked.getObjectId());
            }
        }
    }

    /**
     * Stores the point (and the favourite it came from, if any) on the order, then reads the order
     * back and hands it on.
     */
    private void saveLocation(LatLng location, String favoriteId) {
        // Without an order there is no id to send. The favourite path can pass a null point, and
        // that is dropped here too.
        if (orderEntity == null || location == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectid", orderEntity.getOrderId());
        params.put("location", new ParseGeoPoint(location.latitude, location.longitude));
        // "favlocation" is sent only when the point came from a favourite, either a list row or a
        // picker result that carries an object id.
        if (favoriteId != null) {
            params.put("favlocation", favoriteId);
        }
        ParseCloud.callFunctionInBackground("setOrderDeliveryLocation", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the chain stops, so this callback hides the progress bar. On success
                // it stays visible until getUpdatedOrder's callback hides it.
                if (e != null) {
                    progressBar.setVisibility(View.GONE);
                    ParseErrors.showError(getActivity(), e);
                    Toast.makeText(getActivity(), "Could not save the location", Toast.LENGTH_SHORT).show();
                    return;
                }
                getUpdatedOrder();
            }
        });
    }

    /**
     * Reached only from saveLocation after its guard, so orderEntity is not null here.
     */
    private void getUpdatedOrder() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectid", orderEntity.getOrderId());
        ParseCloud.callFunctionInBackground("getOrderByID", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (e == null && result != null) {
                    // The local order is replaced by the server copy, so the target fragment
                    // receives the delivery location that was just stored.
                    orderEntity = OrderUtils.initOrder((ParseObject) result);
                    Fragment target = getTargetFragment();
                    if (target != null) {
                        Intent intent = new Intent();
                        intent.putExtra("order_entity", orderEntity);
                        // The target's onActivityResult is called directly with RESULT_OK, because
                        // this dialog is not an activity that could return a result.
                        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                    Toast.makeText(getActivity(), "Location shared", Toast.LENGTH_SHORT).show();
                    // dismiss() leads to onDismiss, which notifies the host activity.
                    dismiss();
                } else {
                    // On any failure the dialog stays open, so the buyer can choose a location
                    // again.
                    ParseErrors.showError(getActivity(), e);
                }
            }
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // A finishing activity is not notified, because it is already going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only these two host activities are told. Any other host gets no dismissal call.
        if (activity instanceof ShareLocationActivity) {
            ((ShareLocationActivity) activity).dialogDismissed();
        } else if (activity instanceof TrackOrderActivity) {
            ((TrackOrderActivity) activity).dialogDismissed();
        }
    }
}

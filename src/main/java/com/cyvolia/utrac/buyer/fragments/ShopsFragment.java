/*
 * Shows a list of shops fetched from a Parse cloud function and handles taps on them. onCreateView
 * inflates the layout, sets up the RecyclerView with an empty ShopAdapter and then starts the
 * fetch. The fetch shows a progress dialog, and when the callback returns it hides the dialog and
 * hands the mapped ShopItem list to the adapter. The adapter is given this fragment, and
 * shopPressed handles a tapped item by opening a link, the menu screen or the dialer, depending on
 * what the item holds.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.MenuActivity;
import com.cyvolia.utrac.buyer.adapters.ShopAdapter;
import com.cyvolia.utrac.buyer.entities.PlaceEntity;
import com.cyvolia.utrac.buyer.entities.ShopItem;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopsFragment extends Fragment {

    /**
     * Created on first show and reused after that. hideProgressDialog depends on
     * showProgressDialog having run first.
     */
    private ProgressDialog pd;
    private ShopAdapter adapter;
    private RecyclerView recyclerView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shops, container, false);
        initViews(view);
        getData();
        return view;
    }

    private void initViews(View view) {

        recyclerView = view.findViewById(R.id.shopsRecycler);
        // Starts empty; the list is filled only when the cloud call succeeds.
        adapter = new ShopAdapter(this, new ArrayList<>());

        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
    }

    private void getData() {
        // Shown before the asynchronous call, so the dialog stays up until the callback runs.
        // Passing null selects the default loading text.
        showProgressDialog(null);
        Map<String, String> params = new HashMap<>();
        // Called with an empty parameter map. On success the result is a list of ParseObject; on
        // failure the error is shown and the list stays empty.
        ParseCloud.callFunctionInBackground("getShops", params, (FunctionCallback<Object>) (result, e) -> {
            // Hidden first, so the dialog closes on both success and error.
            hideProgressDialog();
            if (e != null) {
                ParseErrors.showError(getActivity(), e);
                return;
            }

            ArrayList<ParseObject> objectArrayList = (ArrayList<ParseObject>) result;

            ArrayList<ShopItem> shopItemArrayList = new ArrayList<>();
            // Each server object becomes one ShopItem. The delivery value comes from the shop
            // object itself, while location, id, image, title, link, phone, menu flag and category
            // come from its linked market.
            for (ParseObject object : objectArrayList) {
                ShopItem shopItem = new ShopItem();
                shopItem.setObjectId(object.getObjectId());
                shopItem.setDelivery(object.getDouble("delivery"));
                ParseObject marketObject = object.getParseObject("market");
                // Without a market, the item keeps only its object id and delivery value and is
                // still added to the list.
                if (marketObject != null) {
                    ParseGeoPoint parseGeoPoint = marketObject.getParseGeoPoint("locationmap");
                    // A missing map point leaves the market location unset on the item.
                    if (parseGeoPoint != null) {
                        shopItem.setMarketLocation(new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude()));
                    }
                    shopItem.setMarketId(marketObject.getObjectId());
                    shopItem.setImage(marketObject.getString("icon"));
                    shopItem.setTitle(marketObject.getString("alternative_name"));
                    shopItem.setLink(marketObject.getString("link"));
                    shopItem.setPhone(marketObject.getString("phone"));
                    shopItem.setHasMenu(marketObject.getBoolean("has_menu"));

                    ParseObject subcategoryObject = marketObject.getParseObject("shopsubcategory");
                    if (subcategoryObject != null) {
                        shopItem.setCategory(subcategoryObject.getString("subcategory"));
                    }
                }

                shopItemArrayList.add(shopItem);
            }

            // Replaces the adapter's whole list with the new items.
            adapter.setList(shopItemArrayList);
        });
    }

    /**
     * Reuses one dialog across calls, and touches outside the dialog do not dismiss it.
     */
    private void showProgressDialog(String message) {
        if (null == pd) {
            pd = new ProgressDialog(getActivity());
            pd.setCanceledOnTouchOutside(false);
        }

        if (message == null) {
            pd.setMessage("loading");
        } else {
            pd.setMessage(message);
        }
        pd.show();
    }

    private void hideProgressDialog() {
        pd.dismiss();
    }

    /**
     * Picks one action in a fixed order: a link comes before a menu, and a menu comes before a
     * phone number. An item with none of these does nothing. For example, an item with both a link
     * and has_menu true opens the link.
     */
    public void shopPressed(ShopItem shopItem) {
        if (shopItem.getLink() != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shopItem.getLink())));
            } catch (ActivityNotFoundException ignored) {
                // No app can open this link; the tap is ignored.
            }
        } else if (shopItem.isHasMenu()) {
            // Passes the market's location, id and title to the menu screen as the place_entity
            // extra.
            PlaceEntity placeEntity = new PlaceEntity();
            placeEntity.setMarketLocation(shopItem.getMarketLocation());
            placeEntity.setPlaceId(shopItem.getMarketId());
            placeEntity.setTitleText(shopItem.getTitle());
            Intent intent = new Intent(getActivity(), MenuActivity.class);
            intent.putExtra("place_entity", placeEntity);
            startActivity(intent);
        } else if (shopItem.getPhone() != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only fills the number into the dialer; the user still has to place the
            // call.
            intent.setData(Uri.parse("tel:" + shopItem.getPhone()));

            // Starts the dialer only when some app can handle the intent, so on a device without
            // one the tap does nothing instead of throwing.
            if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }
}

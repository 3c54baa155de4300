/*
 * Lists one market's items, loaded through the getMarketItems Parse cloud function for the place
 * passed in the intent, and lets the buyer set quantities, search by title and check out.
 * myDataset holds every loaded item and filteredDataSet the subset the adapter shows. Both hold
 * the same MarketItem objects, so a quantity changed while a search is active carries over to the
 * full list. updateTotalPrice recomputes the total from myDataset after each change, and checkout
 * opens ConfirmMenuOrderFragment with the items whose quantity is above zero.
 */
package com.cyvolia.utrac.buyer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.adapters.MarketItemAdapter;
import com.cyvolia.utrac.buyer.entities.MarketItem;
import com.cyvolia.utrac.buyer.entities.PlaceEntity;
import com.cyvolia.utrac.buyer.fragments.ConfirmMenuOrderFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MenuActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    private MarketItemAdapter adapter;
    private LatLng marketLocation;
    private PlaceEntity placeEntity;

    private TextView totalPrice;
    private Button checkoutButton;
    /**
     * The sum of price times quantity over myDataset, recomputed only in updateTotalPrice;
     * checkout needs it above zero.
     */
    double total = 0;

    private ProgressDialog pd;
    /**
     * Every item loaded for the market, whatever the current search.
     */
    private ArrayList<MarketItem> myDataset = new ArrayList<>();
    /**
     * The items matching the current search; this list is handed to the adapter.
     */
    private ArrayList<MarketItem> filteredDataSet = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // initViews must run before initData, because the load callback calls adapter.setList.
        initViews();
        initData();
        setToolbar();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.menuRecycler);
        adapter = new MarketItemAdapter(this, new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        totalPrice = findViewById(R.id.textView176);
        checkoutButton = findViewById(R.id.confirmOrderButton);
        checkoutButton.setOnClickListener(view -> {

            checkoutButtonPressed();

        });

    }


    private void initData() {

        // Without a place_entity extra nothing is loaded and the title stays unchanged.
        this.placeEntity = getIntent().getParcelableExtra("place_entity");

        if (this.placeEntity != null) {
            setTitle(placeEntity.getTitleText());
            this.marketLocation = placeEntity.getMarketLocation();

            Log.d("marketLoc", marketLocation.toString());

            // The dialog is dismissed first thing in the callback, on both success and failure.
            showProgressDialog(null);

            HashMap<String, Object> params = new HashMap<>();
            params.put("market_id", placeEntity.getPlaceId());

            ParseCloud.callFunctionInBackground("getMarketItems", params, (FunctionCallback<Object>) (object, e) -> {
                hideProgressDialog();

                // On error a message is shown and the list stays empty.
                if (e != null) {
                    Toast.makeText(MenuActivity.this, "Failed to load items", Toast.LENGTH_SHORT).show();
                    return;
                }

                ArrayList<ParseObject> list = (ArrayList<ParseObject>) object;

                ArrayList<MarketItem> items = new ArrayList<>();

                for (ParseObject parseObject : list) {
                    MarketItem marketItem = new MarketItem();

                    marketItem.setObjectId(parseObject.getObjectId());
                    marketItem.setPrice(parseObject.getDouble("price"));
                    Log.d("MenuOrderApi", "initData: " + parseObject.getDouble("price"));
                    // Every loaded item starts at quantity 0, so the total starts at 0 as well.
                    marketItem.setQuantity(0);
                    marketItem.setTitle(parseObject.getString("title"));
                    marketItem.setDescription(parseObject.getString("description"));
                    marketItem.setImage(parseObject.getString("image"));
                    marketItem.setWeight(parseObject.getString("weight"));

                    items.add(marketItem);

                }

                // Both lists are replaced wholesale, so a reload clears any search filter and
                // earlier quantities.
                myDataset.clear();
                myDataset.addAll(items);

                filteredDataSet.clear();
                filteredDataSet.addAll(items);

                adapter.setList(filteredDataSet);

            });
        }

    }

    /**
     * Shows a toast when nothing is in the cart; otherwise builds the arguments for the
     * confirmation dialog.
     */
    private void checkoutButtonPressed() {
        if (total > 0) {
            try {

                ConfirmMenuOrderFragment confirmMenuOrderFragment = new ConfirmMenuOrderFragment();

                Bundle bundle = new Bundle();

                ArrayList<MarketItem> items = new ArrayList<>();
                // Items are collected from myDataset rather than the filtered list, so items
                // hidden by the current search are still ordered.
                for (MarketItem item : myDataset) {
                    if (item.getQuantity() > 0) {
                        items.add(item);
                    }
                }

                bundle.putParcelable("marketLocation", this.marketLocation);
                bundle.putParcelableArrayList("items", items);
                bundle.putString("placeId", placeEntity.getPlaceId());
                // The fragment receives the total already computed, not a fresh sum of the items.
                bundle.putDouble("orderTotal", total);

                confirmMenuOrderFragment.setArguments(bundle);

                FragmentManager fm = getSupportFragmentManager();

                confirmMenuOrderFragment.show(fm, "dialog");

            } catch (IllegalStateException ise) {
                //ignore
            }

        } else {
            Toast.makeText(this, "Please add items to your cart", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkout() {
    }

    /**
     * Creates a single dialog on first use and reuses it afterwards; a null text shows "loading".
     */
    private void showProgressDialog(String text) {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
        }
        if (text == null) {
            pd.setMessage("loading");
        } else {
            pd.setMessage(text);
        }
        pd.show();
    }

    /**
     * Must only be called after showProgressDialog, because pd is created there.
     */
    private void hideProgressDialog() {
        pd.dismiss();
    }

    /**
     * Changes the item's quantity by one and recomputes the total. A minus tap at quantity 0
     * returns early with nothing changed. Example: prices 1.5 × 2 and 0.25 × 1 give 3.25, shown as
     * "3.250 JD".
     */
    public void updateTotalPrice(int position, MarketItem item, boolean isPlus) {
        if (isPlus) {
            item.setQuantity(item.getQuantity() + 1);
        } else {
            if (item.getQuantity() > 0) {
                item.setQuantity(item.getQuantity() - 1);
            } else {
                return;
            }
        }
        // Entries are matched by objectId in both lists, so every item needs a non-null objectId.
        for (int i = 0; i < myDataset.size(); i++) {
            if (myDataset.get(i).getObjectId().equals(item.getObjectId())) {
                myDataset.set(i, item);
            }
        }
        for (int i = 0; i < filteredDataSet.size(); i++) {
            if (filteredDataSet.get(i).getObjectId().equals(item.getObjectId())) {
                filteredDataSet.set(i, item);
            }
        }
        adapter.updateItem(position, item);
        // The total is recomputed from scratch, so it never drifts from the quantities.
        total = 0;
        for (MarketItem marketItem : myDataset) {
            total = total + (marketItem.getPrice() * marketItem.getQuantity());
        }
        // Locale.ENGLISH keeps the decimal point a dot whatever the device locale.
        totalPrice.setText(String.format(Locale.ENGLISH, "%.3f", total) + " JD");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shop_menu_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
              return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Matching is a case-insensitive substring test on the title, so "mil" matches
                // "Milk". An empty query restores the full list.
                if (text != null && !text.isEmpty()) {
                    filteredDataSet.clear();
                    for (MarketItem item : myDataset) {
                        if (item.getTitle().toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                            filteredDataSet.add(item);
                        }
                    }
                    adapter.setList(filteredDataSet);
                } else {
                    filteredDataSet.clear();
                    filteredDataSet.addAll(myDataset);
                    adapter.setList(filteredDataSet);
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item is consumed here so its action view handles it.
        if (id == R.id.action_search) {
            return true;
        }

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void setToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Opens the full image screen for one item, passing its image and title.
     */
    public void showImage(MarketItem marketItem) {
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("image", marketItem.getImage());
        intent.putExtra("title", marketItem.getTitle());
        startActivity(intent);
    }
}

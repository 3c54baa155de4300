/*
 * Runs the buyer's shops screen with a bottom navigation bar of four labelled items plus a centre
 * button, routing taps to other screens. onCreate builds the bar from the saved bundle, and
 * onSaveInstanceState writes the bar's own state into that bundle, so the two calls must stay
 * paired. The action bar's home and up actions leave the screen. Twelve public lists, each
 * starting empty, are held as fields.
 */
package com.cyvolia.utrac.buyer.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.CartItem;
import com.cyvolia.utrac.buyer.entities.CategoriesEntity;
import com.cyvolia.utrac.buyer.entities.Order2Entity;
import com.cyvolia.utrac.buyer.entities.PastOrdersEntity;
import com.cyvolia.utrac.buyer.entities.PopularShopsEntity;
import com.cyvolia.utrac.buyer.entities.ShopCategoriesEntity;
import com.cyvolia.utrac.buyer.entities.ShopMenuEntity;
import com.cyvolia.utrac.buyer.entities.ShopSubCategoryEntity;
import com.cyvolia.utrac.buyer.p2p.CreateOrderActivity;
import com.cyvolia.utrac.buyer.spaceView.SpaceItem;
import com.cyvolia.utrac.buyer.spaceView.SpaceNavigationView;
import com.cyvolia.utrac.buyer.spaceView.SpaceOnClickListener;

import java.util.ArrayList;

public class ShopsActivity extends AppCompatActivity {

    private static final String TAG = "ShopsActivity";

    private SpaceNavigationView spaceNavigationView;
    /**
     * Public and mutable, so any holder of this activity can change these lists directly; their
     * contents are not written to the saved bundle and start empty again when the activity is
     * recreated.
     */
    public ArrayList<CategoriesEntity> categories = new ArrayList<>();
    public ArrayList<PopularShopsEntity> popularShops = new ArrayList<>();
    public ArrayList<PastOrdersEntity> pastOrders = new ArrayList<>();
    public ArrayList<String> subCategories = new ArrayList<>();
    public ArrayList<String> subIDs = new ArrayList<>();
    public ArrayList<ShopSubCategoryEntity> shops = new ArrayList<>();
    public ArrayList<ShopCategoriesEntity> shopCategories = new ArrayList<>();
    public ArrayList<ShopMenuEntity> shopMenuList = new ArrayList<>();
    public ArrayList<CartItem> cartItems = new ArrayList<>();
    public ArrayList<Order2Entity> recentOrders = new ArrayList<>();
    public ArrayList<ShopMenuEntity> filteredMenu = new ArrayList<>();
    public ArrayList<CartItem> checkoutCartItems = new ArrayList<>();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the nav view store its state in the bundle that onCreate later passes to
        // initWithSaveInstanceState.
        spaceNavigationView.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops);
        setToolbar();
        spaceNavigationView = findViewById(R.id.space);
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
        spaceNavigationView.showIconOnly(false);
        // Items are indexed in the order they are added: 0 Home, 1 Plate Up, 2 Orders, 3 Basket;
        // the click handlers below rely on these positions.
        spaceNavigationView.addSpaceItem(new SpaceItem("Home", R.drawable.ic_icon_awesome_home));
        spaceNavigationView.addSpaceItem(new SpaceItem("Plate Up", R.drawable.ic_plate_up));
        spaceNavigationView.addSpaceItem(new SpaceItem("Orders", R.drawable.ic_orders_oglivy));
        spaceNavigationView.addSpaceItem(new SpaceItem("Basket", R.drawable.ic_basket));
        spaceNavigationView.setCentreButtonIcon(R.drawable.ic_deliver_anything);
        spaceNavigationView.shouldShowFullBadgeText(true);
        spaceNavigationView.setCentreButtonIconColorFilterEnabled(false);

        // Only index 0 and index 2 open a screen; taps on Plate Up (1) or Basket (3) do nothing
        // here.
        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                Intent intent = new Intent(ShopsActivity.this, CreateOrderActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                if (itemIndex == 0) {
                    try {
                        // Home launches ShopsActivity anew through an intent; any exception while
                        // starting it is logged instead of crashing the screen.
                        Intent intent = new Intent(ShopsActivity.this, ShopsActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick: " + e.getMessage());
                    }
                } else if (itemIndex == 2) {
                    try {
                        Intent intent = new Intent(ShopsActivity.this, OrdersActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick: " + e.getMessage());
                    }
                }
            }

            // Reselecting an item repeats exactly the navigation of a first tap.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {
                if (itemIndex == 0) {
                    try {
                        Intent intent = new Intent(ShopsActivity.this, ShopsActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick: " + e.getMessage());
                    }
                } else if (itemIndex == 2) {
                    try {
                        Intent intent = new Intent(ShopsActivity.this, OrdersActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick: " + e.getMessage());
                    }
                }
            }
        });

        // Set after the bar is built; it tints the system navigation bar, not the in-app one.
        getWindow().setNavigationBarColor(Color.parseColor("#3fa7f3"));
    }


    /**
     * The action bar's home button finishes this activity directly.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setToolbar() {
        // The action bar exists only if the theme supplies one; without it no up arrow is shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Runs the standard back handling first, which pops a fragment or finishes the activity, then
     * queues one more asynchronous pop of the fragment back stack; returning true marks the
     * navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}

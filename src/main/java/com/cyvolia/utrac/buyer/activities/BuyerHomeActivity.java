package com.cyvolia.utrac.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.fragments.PlacesFragment;
import com.cyvolia.utrac.buyer.fragments.ShopsFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The legacy buyer home. Its toolbar holds the search view that PlacesFragment filters on, and two
 * tabs switch between the places list and the shops list.
 */
public class BuyerHomeActivity extends AppCompatActivity {

    SearchView searchView;
    TabLayout tabLayout;
    /**
     * False when the user skipped registration; the profile link is then hidden.
     */
    boolean registered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_home);
        registered = getIntent().getBooleanExtra("registered", true);

        searchView = findViewById(R.id.searchView);
        TextView profileButton = findViewById(R.id.profileButton);
        profileButton.setVisibility(registered ? View.VISIBLE : View.GONE);
        profileButton.setOnClickListener(v -> startActivity(new Intent(this, BuyerProfileActivity.class)));

        tabLayout = findViewById(R.id.homeTabs);
        if (savedInstanceState != null
                && getSupportFragmentManager().findFragmentById(R.id.homeContainer) instanceof ShopsFragment) {
            // Match the tab and search view to the restored fragment before the listener is added.
            tabLayout.getTabAt(1).select();
            searchView.setVisibility(View.GONE);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    /**
     * Tab 0 shows the places, tab 1 the shops. The search view only filters the places.
     */
    private void showTab(int position) {
        searchView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        Fragment fragment = position == 0 ? new PlacesFragment() : new ShopsFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.homeContainer, fragment)
                .commit();
    }

    public SearchView getSearchView() {
        return searchView;
    }
}

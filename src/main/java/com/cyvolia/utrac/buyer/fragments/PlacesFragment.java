/*
 * Shows a paged, filterable list of places that a Parse cloud function returns, with a row of
 * category tabs and the host activity's search box as filters. Categories come from stored config
 * or, if none are stored, from another cloud function, and setupTabs then builds an "All" tab plus
 * one tab per category, tagged with its id. Choosing a tab, submitting a search or clearing it
 * restarts from page one through getData(true), and scrolling near the end asks for the next page
 * through getData(false). The fields isLoading, hasPagination, count and requestGeneration tie the
 * scroll listener to the responses. The adapter's callbacks dial a place's phone or open its
 * details.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.BuyerHomeActivity;
import com.cyvolia.utrac.buyer.activities.MoreInfoActivity;
import com.cyvolia.utrac.buyer.adapters.PlaceAdapter;
import com.cyvolia.utrac.buyer.entities.PlaceEntity;
import com.cyvolia.utrac.buyer.views.CustomTab;
import com.cyvolia.utrac.buyer.views.RippleViewCreator;
import com.cyvolia.utrac.main.data.User;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.cyvolia.utrac.main.helpers.MainCategory;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.cyvolia.utrac.main.utils.TimeUtils;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlacesFragment extends Fragment implements PlaceAdapter.OnCardClicked, PlaceAdapter.OnOrderNowClicked, PlaceAdapter.OnMoreInfoClicked {
    public TabLayout tabLayout;
    RecyclerView recyclerView;
    ImageView emptyViewImage;
    TextView emptyViewText, emptyViewText2;
    /**
     * The scroll listener asks for a new page once the last visible position is within
     * visibleThreshold of the item count. For example, with 10 items and last visible position 8,
     * 10 <= 8 + 2 holds, so a load starts.
     */
    private int visibleThreshold = 2, lastVisibleItem, totalItemCount;
    LinearLayoutManager cardLayoutManager;
    PlaceAdapter adapter;
    /**
     * isLoading is true from the start of a request until its matching response arrives, which
     * keeps the scroll listener from asking for the same page twice. hasPagination is true while
     * the list ends with a pagination placeholder entry.
     */
    private boolean isLoading, hasPagination;
    // Bumped on every first-page load so that responses to older requests are dropped.
    private int requestGeneration;
    /**
     * An empty searchText means the "shopname" filter is not sent.
     */
    private String searchText = "";
    ConstraintLayout constraintLayout;
    // dynamic tabs
    List<MainCategory> mainCategories;
    CustomTab customTab1;
    /**
     * count holds the total number of matches reported in the latest response, not the number of
     * rows loaded so far.
     */
    int count = 0;
    ProgressBar progressBar;
    SearchView searchView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.fragment_places, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        tabLayout = v.findViewById(R.id.tabs);
        recyclerView = v.findViewById(R.id.recyclerView);
        emptyViewText = v.findViewById(R.id.empty_view);
        emptyViewText2 = v.findViewById(R.id.textView118);
        emptyViewImage = v.findViewById(R.id.imageView54);
        progressBar = v.findViewById(R.id.progressBar2);
        constraintLayout = v.findViewById(R.id.constraintLayout);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When categories are stored, the tabs are built now. Otherwise they are built later in
        // the loadMainCatgory callback, so the first getData call below may run with no tabs yet.
        mainCategories = ConfigPreferences.getMainCategories(ConfigPreferences.getPreferences(getActivity()), "MAIN_CATEGORIES");
        if(mainCategories==null || mainCategories.isEmpty()){
            mainCategories = new ArrayList<>();
            loadMainCatgory();
        }
        else {
            setupTabs();
        }

        // The adapter is created in setupRecyclerView and searchView is set in setupSearchView,
        // and getData and setTabSelected use both, so this order must hold.
        setupRecyclerView();
        setupSearchView();
        // If the tabs are not built yet, getSelectedTabPosition returns -1 and getTabAt returns
        // null, so the first page is requested with no category filter.
        getData(true);
    }



    /**
     * Calls "getMainCategories" with no parameters and expects a list of ParseObjects. Each one
     * becomes a MainCategory made from its objectId and its "category" string, appended to
     * mainCategories, and the tabs are then built once the list is complete.
     */
    public void loadMainCatgory(){
        HashMap<String, String> categories = new HashMap<>();
       ParseCloud.callFunctionInBackground("getMainCategories",categories, new FunctionCallback<Object>() {
           @Override
           public void done(Object object, ParseException e) {
               if(e==null){
                   ArrayList<ParseObject> responses= (ArrayList<ParseObject>) object;
                   for (int i = 0; i < responses.size(); i++) {
                       String id=responses.get(i).getObjectId();
                       String value=responses.get(i).getString("category");
                       MainCategory mainCategory=new MainCategory(id,value);
                       mainCategories.add(mainCategory);

                   }
                   setupTabs();
               }else{
                   ParseErrors.showWelcomeError(getActivity(), e);
                   // On an invalid session token the user is logged out and logged in again in the
                   // background with the stored credentials. If no complete stored credentials
                   // exist, the stored user is removed.
                   if(e.getCode()==ParseException.INVALID_SESSION_TOKEN){
                       // invalid session, log out
                       if(ParseUser.getCurrentUser()!=null){
                           ParseUser.logOut();
                           User user = UserPreferences.getLoggedInUser(getActivity());
                           if(user!= null && user.getUsername()!=null && user.getPassword()!=null) {
                               ParseUser.logInInBackground(user.getUsername(), user.getPassword(), new LogInCallback() {
                                   @Override
                                   public void done(ParseUser user, ParseException e) {

                                   }
                               });
                           }
                           else UserPreferences.removeLoggedInUser(getActivity());
                       }

                   }
               }

           }
       });

    }


    /**
     * With isFirstTime true, this clears the list, drops any placeholder and starts a new request
     * generation. With isFirstTime false, it appends the next page after the rows already loaded.
     */
    private void getData(boolean isFirstTime) {
        isLoading = true;
        if (isFirstTime) startProgressBar();
        hideEmptyViews();
        if (isFirstTime) {
            adapter.entities.clear();
            adapter.notifyDataSetChanged();
            hasPagination = false;
            // Bumping the generation makes any response still in flight for the old filter fail
            // the check in the callback, so it cannot add rows to the new list.
            requestGeneration++;
        }
        final int generation = requestGeneration;

        Map<String, Object> params = new HashMap<>();
        // Tab 0 is the "All" tab and sends no category. Any other tab sends the category id that
        // setupTabs stored as its custom view's tag.
        if (tabLayout.getSelectedTabPosition() != 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            if (null != tab && null != tab.getCustomView()) {
                View view = tab.getCustomView();
                if (view != null) {
                    params.put("maincategory", (String) view.getTag());

                }
            }
        }
        if(searchText!=null && !searchText.equals("")){
            params.put("shopname", searchText);

        }
        if (!isFirstTime) {
            // The loaded list ends with the pagination placeholder, so one is subtracted to skip
            // only real places. For example, 10 places plus the placeholder give 11 items and skip
            // = 10. An empty adapter gives -1, which is clamped to 0.
            int skip = adapter.getItemCount() - 1;
            params.put("skip", skip >= 0 ? skip : 0);
        }
        ParseCloud.callFunctionInBackground("testGetListOfShops2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // A response from an older generation returns early, and isLoading stays as the
                // newer request set it.
                if (generation != requestGeneration) return;
                isLoading = false;
               if(e==null){
                   // Before a later page is appended, the trailing placeholder is removed so new
                   // rows follow the real places. A null list or an out-of-bounds lookup is
                   // caught, and the page is still added.
                   if(!isFirstTime) {
                       try{
                           PlaceEntity entity = adapter.entities.get(adapter.getItemCount() - 1);
                           if (entity.isPagination()) {
                               adapter.entities.remove(adapter.getItemCount() - 1);
                               adapter.notifyDataSetChanged();
                               hasPagination = false;
                           }
                       }catch (NullPointerException ex){

                       }catch (ArrayIndexOutOfBoundsException ex){

                       }
                   }

                   // The response is a map: "count" is the total number of matches and "results"
                   // holds only this page's shop objects.
                   HashMap<String, Object> responses= (HashMap<String, Object>) object;
                   count = (int) responses.get("count");
                   ArrayList<ParseObject> results= (ArrayList<ParseObject>) responses.get("results");
                   for (int i = 0; i < results.size(); i++) {

                       ParseObject shopposition=results.get(i);
                       PlaceEntity entity= new PlaceEntity();
                       entity.setPlaceId(shopposition.getObjectId());
                       // "maincategory" must be a numeric string, because Integer.parseInt throws
                       // on anything else.
                       entity.setPlaceType(Integer.parseInt(shopposition.getString("maincategory")));
                       entity.setTitleText(shopposition.getString("shop"));
                       // The subcategory pointer and its text may both be missing; either case
                       // falls back to an empty type text.
                       ParseObject subCategory=shopposition.getParseObject("shopsubcategory");
                       String subcategiry="";
                       if(subCategory!=null){
                           subcategiry=subCategory.getString("subcategory");
                           if(subcategiry==null) subcategiry="";
                       }
                       entity.setTypeText(subcategiry);
                       // The same "hours" JSON gives both today's opening-hours text and the
                       // open-now flag.
                       JSONObject hours=shopposition.getJSONObject("hours");
                       entity.setOpeningHours(TimeUtils.getTodayHoursFromJson(hours));
                       entity.setOpen(TimeUtils.isOpenNow(hours));
                       entity.setPhoneNumber(shopposition.getString("phone"));
                       entity.setIconImage(shopposition.getString("icon"));
                       entity.setBackgroundImage(shopposition.getString("background_photo"));
                       String area=shopposition.getString("locationarea");
                       entity.setArea(area);
                       entity.setFullAddress(shopposition.getString("locationaddress"));
                       // MenuActivity and its order dialog price the delivery from the place's location.
                       ParseGeoPoint location = shopposition.getParseGeoPoint("location");
                       // Without a stored location, the entity's market location is left unset.
                       if (location != null) entity.setMarketLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                       entity.setDescription(shopposition.getString("description"));
                       // hasPromotion is set only when a promotion string exists, so entities
                       // without one keep the entity's default.
                       String promotion = shopposition.getString("promotion");
                       if (promotion != null) {
                           entity.setHasPromotion(true);
                           entity.setPromotion(promotion);
                       }

                       // Social links are kept as a JSON string on the entity.
                       JSONObject socialLinks = shopposition.getJSONObject("sociallinks");
                       if (socialLinks!=null){
                           entity.setSocialLinks(socialLinks.toString());
                       }

                       entity.setImages((ArrayList<String>) shopposition.<String>getList("otherimages"));
                       entity.setHasMenu(shopposition.getBoolean("has_menu"));
                       adapter.entities.add(entity);
                       // Each row is announced as it is inserted, and the progress bar is hidden
                       // once the first row arrives.
                       adapter.notifyItemInserted(adapter.getItemCount() - 1);
                       adapter.notifyItemRangeChanged(i, 1);
                       stopProgressBar();
                   }

                    // A placeholder is appended only when the server reports more matches than are
                    // loaded and at least one is loaded. For example, count 25 with 10 rows gives
                    // a placeholder, 11 items and hasPagination true.
                    if (count > adapter.getItemCount() && adapter.getItemCount() > 0) {
                        PlaceEntity entity = new PlaceEntity("pagination");
                        adapter.entities.add(entity);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);
                        hasPagination = true;
                    }
                    // An empty first page shows the empty-state views instead of the list.
                    if (adapter.entities.size() == 0) {
                        stopProgressBar();
                        showEmptyViews();
                        adapter.notifyDataSetChanged();
                    }

                }else{
                   // On an error, the empty views appear only when nothing is loaded, so a failed
                   // later page keeps the rows already shown.
                   ParseErrors.showError(getActivity(), e);
                   stopProgressBar();
                   if (adapter.entities.size() == 0) showEmptyViews();
               }
            }
        });
    }




     private void hideEmptyViews() {
        emptyViewText.setVisibility(View.GONE);
        emptyViewText2.setVisibility(View.GONE);
        emptyViewImage.setVisibility(View.GONE);
    }

    private void showEmptyViews() {
        emptyViewText.setVisibility(View.VISIBLE);
        emptyViewText2.setVisibility(View.VISIBLE);
        emptyViewImage.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the "All" tab first at index 0, then one tab per category at index i + 1. Clicks on a
     * tab's button or view select it only while the progress bar is hidden, which ignores taps
     * during a first-page load.
     */
    private void setupTabs() {
        customTab1 = new CustomTab(getActivity());
        customTab1.setText(getString(R.string.all_tab));
        customTab1.setPressed();
        LinearLayout tabView1 = customTab1.getView();
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView1));

        RippleViewCreator.addRippleToView(customTab1.getButton());
        RippleViewCreator.addRippleToView(customTab1.getView());

        customTab1.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                    tabLayout.getTabAt(0).select();
                }
            }
        });

        tabView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                    tabLayout.getTabAt(0).select();
                }
            }
        });

        if(mainCategories!=null) {
            for (int i = 0; i < mainCategories.size(); i++) {
                CustomTab customTab = new CustomTab(getActivity());
                customTab.setText((mainCategories.get(i)).getValue());
                LinearLayout tabView2 = customTab.getView();
                // The tag carries the category id that getData sends as "maincategory".
                tabView2.setTag(mainCategories.get(i).getId());
                tabLayout.addTab(tabLayout.newTab().setCustomView(tabView2));

                RippleViewCreator.addRippleToView(customTab.getButton());
                RippleViewCreator.addRippleToView(customTab.getView());
                final int finalI = i;
                customTab.getButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                            tabLayout.getTabAt((finalI + 1)).select();
                        }
                    }
                });
                tabView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                            tabLayout.getTabAt((finalI + 1)).select();
                        }
                    }
                });

            }

        }

        // The listener is added after the tabs, so TabLayout's automatic selection of the first
        // added tab does not start a load.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // An unselected tab gets back its normal background.
                LinearLayout linearLayout = (LinearLayout) tab.getCustomView();
                linearLayout.setBackgroundResource(R.drawable.rounder_corner_button);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab reloads it too, and clears any search.
                setTabSelected(tab);
            }
        });

    }


    /**
     * This is skipped while a first-page load shows the progress bar. Otherwise it marks the tab
     * pressed, drops the search text, collapses the search view and reloads page one, so a tab
     * filter and a search never mix.
     */
    private void setTabSelected( TabLayout.Tab tab) {
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            LinearLayout linearLayout = (LinearLayout) tab.getCustomView();
            linearLayout.setBackgroundResource(R.drawable.rounder_corner_button_pressed);
            searchText = "";
            searchView.onActionViewCollapsed();
            getData(true);
        }
    }

    private void setupRecyclerView() {
        cardLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(cardLayoutManager);

        // The item view cache and the drawing cache settings trade memory for smoother scrolling.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.setHasFixedSize(true);
        adapter = new PlaceAdapter(getActivity(), this);

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(onScrollListener);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // Insertions and removals animate over 1000 ms each.
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(animator);
    }

    /**
     * The host must be BuyerHomeActivity, because the cast throws otherwise. The fragment uses
     * that activity's SearchView.
     */
    private void setupSearchView() {
        BuyerHomeActivity buyerHomeActivity = (BuyerHomeActivity) getActivity();
        searchView = buyerHomeActivity.getSearchView();

        try {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A submit during a load returns true and is ignored. Otherwise the query
                    // becomes the shop-name filter for a fresh page one, and false lets the
                    // SearchView run its default handling.
                    if (PlacesFragment.this.progressBar != null && PlacesFragment.this.progressBar.getVisibility() == View.GONE) {
                        PlacesFragment.this.searchText = query;
                        PlacesFragment.this.getData(true);
                        searchView.clearFocus();
                        return false;
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    return false;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close button clears the filter and reloads even when a load is already running, and
        // collapses the view only if it is expanded.
        searchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText = "";
                getData(true);
                if (!searchView.isIconified()) {
                    searchView.onActionViewCollapsed();
                }
            }
        });
        // Each time the fragment's view is set up, it starts with no search and a collapsed search
        // view.
        searchText = "";
        searchView.onActionViewCollapsed();
    }

    private void startProgressBar() {
        if (progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A hidden progress bar also tells the tab and search handlers that no first-page load is
     * running.
     */
    private void stopProgressBar() {
        if (progressBar!=null)
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
    }

    /**
     * Loads the next page when the user scrolls near the end, nothing is in flight, and count is
     * larger than the loaded rows, with the placeholder left out of the row count. For example,
     * count 25 with 10 rows plus the placeholder compares 25 > 10 and loads.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            totalItemCount = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                int itemCount = adapter.getItemCount();
                if (hasPagination) itemCount = itemCount - 1;
                if (count > itemCount) {
                    getData(false);
                }

            }
        }
    };

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. The call
     * is logged and the dialer started only if some activity can handle the intent.
     */
    @Override
    public void OnOrderNowClicked(PlaceEntity entity,View v) {
        animate(v);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + entity.getPhoneNumber()));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            callOrderNowApi(entity);
            startActivity(intent);
        }
    }

    @Override
    public void OnCardClicked(PlaceEntity entity) {
    }

    /**
     * The activity, not the fragment, starts MoreInfoActivity with request code 1, so the result
     * goes to the activity's onActivityResult.
     */
    @Override
    public void OnMoreInfoClicked(PlaceEntity entity, View v) {
        animate(v);
        if(getActivity() != null) {
            Intent intent = new Intent(getActivity(), MoreInfoActivity.class);
            intent.putExtra("place_entity", entity);
            getActivity().startActivityForResult(intent,1);
        }
    }

    /**
     * Sends a fire-and-forget "logBuyerCall" with no callback. The shop name, shop id and buyer
     * fields are added only when they are present, while shopphone is always put. The logged-in
     * user's username is sent as the buyer's phone.
     */
    private void callOrderNowApi(PlaceEntity entity) {
        Map<String, Object> params = new HashMap<>();
        if(entity.getTitleText()!=null) {
            params.put("shopname", entity.getTitleText());
        }

        ParseUser parseUser=ParseUser.getCurrentUser();
        if (parseUser != null) {
            params.put("buyerid",parseUser.getObjectId());
            String nickname = parseUser.getString("nickname");
            if (nickname != null) {
                params.put("buyername", nickname);

            }
            String phoneNumber = parseUser.getUsername();
            if (phoneNumber != null) {
                params.put("buyerphone", phoneNumber);
            }
        }

        params.put("shopphone", entity.getPhoneNumber());

        if(entity.getPlaceId()!=null) {
            params.put("shopid",entity.getPlaceId());
        }
        ParseCloud.callFunctionInBackground("logBuyerCall", params);
    }

    /**
     * Starts an alpha animation from full opacity to 80% on the tapped view.
     */
    private void animate(View v){
        AlphaAnimation alphaAnimation=new AlphaAnimation(1.0f,0.80f);
        v.startAnimation(alphaAnimation);
    }


}

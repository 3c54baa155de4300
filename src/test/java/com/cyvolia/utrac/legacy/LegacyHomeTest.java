/*
 * Runs the legacy buyer home against the test server, with places, categories, shops and menu
 * items already stored there. The places test walks from the full list through search and a
 * category tab, into the info screen and its links, and then through an order-now tap whose call
 * log it reads back from the server. The shops tests switch to the second home tab and check that
 * its list opens a shop's menu, and that an unreachable server shows an error dialog and leaves
 * the list empty. The row and rows helpers are also used by MenuOrderTest.
 */
package com.cyvolia.utrac.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.BuyerHomeActivity;
import com.cyvolia.utrac.buyer.activities.ImagesActivity;
import com.cyvolia.utrac.buyer.activities.MenuActivity;
import com.cyvolia.utrac.buyer.activities.MoreInfoActivity;
import com.cyvolia.utrac.buyer.adapters.PlaceAdapter;
import com.cyvolia.utrac.buyer.entities.PlaceEntity;
import com.cyvolia.utrac.buyer.fragments.PlacesFragment;
import com.cyvolia.utrac.buyer.fragments.ShopsFragment;
import com.cyvolia.utrac.buyer.views.ClickableViewPager;
import com.google.android.material.tabs.TabLayout;
import com.parse.Parse;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The legacy home lists places by category and search, shows a place and logs calls; its shops tab routes taps. */
@RunWith(RobolectricTestRunner.class)
public class LegacyHomeTest extends ServerTestSupport {

    /** Lays the list out and returns the row view at that position. */
    static View row(RecyclerView list, int position) {
        // The list is measured and laid out at an exact 1080 by 6000 pixel size so it binds rows
        // without a window. findViewHolderForAdapterPosition returns null for a position that was
        // not laid out, so a row below that height would throw a NullPointerException here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter's current entities. They reflect whatever search or
        // category filter was last applied, not only the rows on screen.
        for (PlaceEntity place : ((PlaceAdapter) list.getAdapter()).entities) {
            titles.add(place.getTitleText());
        }
        return titles;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A raw down and up pair at (20, 20), 10 ms apart, goes through the view's touch handling.
        // performClick calls the click listener directly and skips that handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    @Test
    public void placesByCategoryAndSearchShowInfoAndLogTheCall() throws Exception {
        ParseUser buyer = signedInBuyer();
        BuyerHomeActivity home = Robolectric.buildActivity(BuyerHomeActivity.class).setup().get();
        Fragment places = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        assertEquals(PlacesFragment.class, places.getClass());
        RecyclerView list = places.requireView().findViewById(R.id.recyclerView);
        TabLayout tabs = places.requireView().findViewById(R.id.tabs);
        // Loading is asynchronous, so the test polls until both the three places and the five
        // category tabs have arrived before it checks their order.
        waitFor("places and category tabs", () -> titles(list).size() == 3 && tabs.getTabCount() == 5);
        assertEquals(Arrays.asList("Cafe Amman", "City Pharmacy", "Corner Grocery"), titles(list));

        // Submitting "cafe" must leave only "Cafe Amman", so the search matches regardless of
        // letter case.
        home.getSearchView().setQuery("cafe", true);
        waitFor("search", () -> titles(list).equals(Arrays.asList("Cafe Amman")));

        // a category tab clears the search and lists that category only
        String pharmacies = find("Category", new JSONObject().put("category", "Pharmacies"))
                .getJSONArray("results").getJSONObject(0).getString("objectId");
        // Tab 0 is the all-places tab that is selected again below. Every other tab's custom view
        // carries its category's objectId as a tag, and it is matched against the Pharmacies row
        // fetched from the server.
        for (int i = 1; i < tabs.getTabCount(); i++) {
            if (pharmacies.equals(tabs.getTabAt(i).getCustomView().getTag())) {
                tabs.getTabAt(i).select();
            }
        }
        waitFor("category", () -> titles(list).equals(Arrays.asList("City Pharmacy")));
        // Going back to tab 0 must restore all three places.
        tabs.getTabAt(0).select();
        waitFor("all places", () -> titles(list).size() == 3);

        // more info: details, promotion, social link and the image gallery
        row(list, 0).findViewById(R.id.relativeLayout3).performClick();
        // The info click only records a started intent. The test builds MoreInfoActivity from that
        // intent and makes it visible so its views are laid out.
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(MoreInfoActivity.class.getName(), info.getComponent().getClassName());
        MoreInfoActivity more = Robolectric.buildActivity(MoreInfoActivity.class, info).setup().visible().get();
        assertEquals("Cafe Amman", ((TextView) more.findViewById(R.id.textView134)).getText().toString());
        assertEquals("Abdali", ((TextView) more.findViewById(R.id.textView141)).getText().toString());
        assertEquals("10% off this week", ((TextView) more.findViewById(R.id.textView143)).getText().toString());
        assertEquals(View.VISIBLE, more.findViewById(R.id.textView143).getVisibility());
        View social = more.findViewById(R.id.imageView69);
        assertEquals(View.VISIBLE, social.getVisibility());
        // The social icon opens an ACTION_VIEW intent on the place's page address.
        social.performClick();
        Intent link = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:1337/pages/about.html", link.getDataString());

        // The pager is tapped with raw touch events, and the tap must start the image gallery. The
        // gallery is then built from that intent and must hold exactly one image.
        tap((ClickableViewPager) more.findViewById(R.id.pager));
        Intent gallery = shadowOf(more).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), gallery.getComponent().getClassName());
        ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class, gallery).setup().get();
        assertEquals(1, ((RecyclerView) images.findViewById(R.id.imagesRecycler)).getAdapter().getItemCount());

        // The floating button on the info screen starts the menu screen for this place.
        more.findViewById(R.id.floatingActionButton4).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

        // order now: the dialer opens and the server logs the call
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        // The shadow package manager is given an activity with an ACTION_DIAL filter for the tel
        // scheme, so the order-now dial intent has a matching activity on the test device.
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        packages.addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        packages.addIntentFilterForActivity(dialer, dial);
        // The order-now area of the first row starts the dial intent with the place's phone and
        // also writes a BuyerCall row on the server.
        row(list, 0).findViewById(R.id.relativeLayout2).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+962790000301", call.getDataString());
        JSONObject byBuyer = new JSONObject().put("buyerid", buyer.getObjectId());
        // The call log arrives on its own schedule, so the test polls through rows. rows treats a
        // class that does not exist yet as having no rows.
        waitFor("call log", () -> rows("BuyerCall", byBuyer).length() == 1);
        JSONObject logged = rows("BuyerCall", byBuyer).getJSONObject(0);
        assertEquals("Cafe Amman", logged.getString("shopname"));
        assertEquals("+962790000301", logged.getString("shopphone"));
        assertEquals(buyer.getUsername(), logged.getString("buyerphone"));
        // The logged shop id must equal the adapter's place id for row 0, tying the log to the
        // tapped place.
        assertEquals(((PlaceAdapter) list.getAdapter()).getItem(0).getPlaceId(), logged.getString("shopid"));
    }

    @Test
    public void shopsTabListsShopsAndOpensTheMenu() throws Exception {
        signedInBuyer();
        BuyerHomeActivity home = Robolectric.buildActivity(BuyerHomeActivity.class).setup().get();
        // the places tab has loaded, as a user sees before switching tabs
        View placesView = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer).requireView();
        // The places fragment must have its five category tabs before the home tabs are switched.
        waitFor("category tabs", () -> ((TabLayout) placesView.findViewById(R.id.tabs)).getTabCount() == 5);
        ((TabLayout) home.findViewById(R.id.homeTabs)).getTabAt(1).select();
        settle(50);
        Fragment shops = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        assertEquals(ShopsFragment.class, shops.getClass());
        // The search view is hidden while the shops tab is shown.
        assertEquals(View.GONE, home.getSearchView().getVisibility());
        RecyclerView list = shops.requireView().findViewById(R.id.shopsRecycler);
        waitFor("shops", () -> list.getAdapter().getItemCount() == 2);
        // Position 1 holds the Fresh Market row, out of the two items counted above.
        View first = row(list, 1);
        assertEquals("Fresh Market", ((TextView) first.findViewById(R.id.titleText)).getText().toString());

        first.performClick();
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The shop travels as a parcelable under "place_entity". Its place id must be the Market
        // row's objectId, and it must carry a market location.
        PlaceEntity shop = menu.getParcelableExtra("place_entity");
        String market = find("Market", new JSONObject().put("shop", "Fresh Market"))
                .getJSONArray("results").getJSONObject(0).getString("objectId");
        assertEquals(market, shop.getPlaceId());
        assertNotNull(shop.getMarketLocation());
        MenuActivity items = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
        RecyclerView itemList = items.findViewById(R.id.menuRecycler);
        // MenuActivity loads the shop's items itself: two are expected, with Tomatoes first.
        waitFor("the shop's items", () -> itemList.getAdapter().getItemCount() == 2);
        assertEquals("Tomatoes", ((TextView) row(itemList, 0).findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void shopsTabWithTheServerDownShowsTheError() {
        // as WelcomeActivityTest does: a server address where nothing listens
        Parse.initialize(new Parse.Configuration.Builder(context())
                .applicationId("utrac").clientKey("utrac-client-key")
                .server("http://127.0.0.1:9/parse/").maxRetries(0).build());
        BuyerHomeActivity home = Robolectric.buildActivity(BuyerHomeActivity.class).setup().get();
        // Dialogs left over from setup are cleared, so the AlertDialog the test waits for can only
        // come from selecting the shops tab.
        ShadowDialog.reset();
        ((TabLayout) home.findViewById(R.id.homeTabs)).getTabAt(1).select();
        waitFor("error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("No internet connection or the server is offline",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        RecyclerView list = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer).requireView().findViewById(R.id.shopsRecycler);
        // The failed load leaves the shops adapter with no items.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Queries the server and returns its results array, or an empty array when the answer has no
     * results field. Any exception becomes an AssertionError, an unchecked error, so it can be
     * called from a waitFor condition or a helper without a throws clause.
     */
    static JSONArray rows(String className, JSONObject where) {
        try {
            // a class the server has not created yet answers with an error, not with rows
            JSONObject found = find(className, where);
            return found.has("results") ? found.getJSONArray("results") : new JSONArray();
        } catch (Exception e) {
            // The cause is kept, so the original server or JSON error appears in the test failure.
            throw new AssertionError(e);
        }
    }
}

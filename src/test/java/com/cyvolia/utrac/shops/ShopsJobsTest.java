/*
 * Drives the buyer's shopping screens end to end under Robolectric against a live backend, using
 * helpers inherited from ServerTestSupport such as master, find, waitFor, settle and
 * signedInBuyer. Each test signs a buyer in, adds backend records through fixture, whose paths are
 * kept in fixtures and deleted in restore, and routes through WelcomeActivity to ShopsActivity
 * with home. It then clicks views found by their text and checks the activity's public lists and
 * TextViews. The device time zone is moved so that shop opening hours are judged at a known local
 * time, and restored after each test. The views are measured and laid out by hand so that
 * RecyclerViews create the rows that row, menuCard and findText search.
 */
package com.cyvolia.utrac.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.OrdersActivity;
import com.cyvolia.utrac.buyer.activities.ShopsActivity;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.buyer.entities.PopularShopsEntity;
import com.cyvolia.utrac.buyer.fragments.SearchFragment;
import com.cyvolia.utrac.signup.activities.WelcomeActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.parse.ParseCloud;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** The buyer's home, a category's shops, search, a shop's menu and basket, reorder and checkout. */
@RunWith(RobolectricTestRunner.class)
public class ShopsJobsTest extends ServerTestSupport {

    /**
     * Default zone as it was before useLocalHour changed it; restore puts it back so one test's
     * clock does not reach the next test.
     */
    private TimeZone savedZone;
    /**
     * REST paths ("classes/<Class>/<id>") of the records made through fixture, in creation order;
     * restore deletes each one with the master key.
     */
    private final List<String> fixtures = new ArrayList<>();

    /**
     * The zone must be saved before useLocalHour is called, since that call replaces the default
     * zone that savedZone records.
     */
    @Before
    public void fixLocalHour() {
        // the shops' hours are read against the device clock: a fixed local time keeps the results
        // independent of when the suite runs
        savedZone = TimeZone.getDefault();
        // Local 12:30: useLocalHour always lands on half past the given hour.
        useLocalHour(12);
    }

    /**
     * Runs after every test, passed or failed, so the backend goes back to its seeded shops and
     * the JVM's default zone to its earlier value.
     */
    @After
    public void restore() throws Exception {
        TimeZone.setDefault(savedZone);
        // Only records made through fixture are deleted here; an order placed through the
        // checkoutV2 cloud function is not in this list.
        for (String path : fixtures) {
            master("DELETE", path, null);
        }
    }

    // ---------------------------------------------------------------- home

    @Test
    public void homeShowsCategoriesShopsRecentAndActiveOrderAndClosedShopAnswersWithDialog() throws Exception {
        // The buyer's username is what the home shows in its phone field.
        ParseUser buyer = signedInBuyer();
        JSONObject pharmacy = market("Night Pharmacy");
        // A PopularShop row pointing at the pharmacy's Market puts that shop in the home's popular
        // list.
        fixture("PopularShop", new JSONObject().put("market", pointer("Market", pharmacy.getString("objectId"))));
        // Two Chocolate Cakes at the item's stored price give the buyer one past order and one
        // open menu order.
        placeOrder("Chocolate Cake", 2);

        ShopsActivity a = home();
        // Polls until all three home lists have loaded: the four categories, the added popular
        // shop and the single past order.
        waitFor("home data", () -> a.categories.size() >= 4 && popular(a, "Night Pharmacy") != null && a.pastOrders.size() == 1);
        List<String> names = new ArrayList<>();
        a.categories.forEach(c -> names.add(c.getCategory()));
        assertTrue(names.containsAll(List.of("Restaurants", "Groceries", "Pharmacies", "Sweets")));
        // At the fixed 12:30 local time Burger Town is open and the pharmacy is closed.
        assertFalse(popular(a, "Burger Town").getIsClosed());
        assertTrue(popular(a, "Night Pharmacy").getIsClosed());
        assertEquals("Test Buyer", text(a, R.id.nickname));
        assertEquals(buyer.getUsername(), text(a, R.id.phone));
        // the recent order adds up its lines
        assertEquals("Sweet Corner", a.pastOrders.get(0).getShop());
        // 2 × 2.5 = 5.0: the recent order's total is the count times the line price.
        assertEquals(5.0, a.pastOrders.get(0).getTotalPrice(), 0.001);
        assertEquals(2, a.pastOrders.get(0).getQuantity());

        // active-order card: the open menu order with its delivery fee
        JSONObject stored = find("MenuOrder", new JSONObject().put("user", pointer("_User", buyer.getObjectId())))
                .getJSONArray("results").getJSONObject(0);
        // Waits on the card's shop name, since the active-order card fills in after its own query
        // answers.
        waitFor("active order card", () -> "Sweet Corner".contentEquals(((TextView) a.findViewById(R.id.shop_name)).getText()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activeOrder).getVisibility());
        assertEquals("5.00 JD", text(a, R.id.order_price));
        // Total shown is order price plus stored delivery, at two decimals: a stored fee of 1.5
        // would give "6.50 JD".
        assertEquals(String.format(Locale.ENGLISH, "%.2f JD", 5.0 + stored.getDouble("delivery")), text(a, R.id.total_price));

        // a closed shop answers a tap with its closed dialog and stays on the home
        ShadowDialog.reset();
        row(a, R.id.shops_recyclerview, "Night Pharmacy").performClick();
        Dialog closed = ShadowDialog.getLatestDialog();
        assertNotNull(closed);
        assertTrue(closed.isShowing());
        assertNotNull(findText(closed.getWindow().getDecorView(), "This shop is not taking orders at the moment"));
        // The tap does not navigate: the nav graph stays on the home destination.
        assertEquals(R.id.shopsMainFragment, nav(a).getCurrentDestination().getId());
        // Advancing the main looper 1.1 s runs the delayed dismiss, so the closed dialog is gone
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(closed.isShowing());

        // the bottom bar's Home opens the home, as the selected item and after another
        View bar = a.findViewById(R.id.space);
        // Empties the started-activity queue so that it holds only the three starts made by the
        // loop below, read back in order.
        shadowOf(a).clearNextStartedActivities();
        // Home is tapped both while already selected and again after Orders; each tap is expected
        // to start an activity.
        for (String item : new String[]{"Home", "Orders", "Home"}) {
            ((View) findText(bar, item).getParent()).performClick();
        }
        // getNextStartedActivity pops starts oldest first, so the order of these asserts matches
        // the order of the taps.
        assertEquals(ShopsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(OrdersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ShopsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- category, search (category and all shops)

    @Test
    public void categoryListsItsShopsWithSubCategoryTabsAndPages() throws Exception {
        // The buyer's session is needed even though the returned user is not used here.
        signedInBuyer();
        // Restaurants now holds 12 shops named Burger Town…, enough for a second page.
        elevenMoreBurgerTowns();
        ShopsActivity a = home();
        waitFor("categories", () -> a.categories.size() > 0);
        // The row is found by its visible text, so the home's categories list must be laid out
        // first, which row does.
        row(a, R.id.categories_recyclerview, "Restaurants").performClick();
        assertEquals(R.id.listOfShopsFragment, nav(a).getCurrentDestination().getId());

        // 12 shops arrive in two pages of at most 10 as the list is scrolled to its end
        waitFor("all pages", () -> {
            // The list is looked up on each poll because the fragment's view can be replaced while
            // it loads.
            scrollToEnd(a, a.findViewById(R.id.list_recycler));
            return a.shops.size() == 12;
        });
        // A pause after the 12th shop arrives lets any extra page turn up before the exact count
        // is checked, so duplicates would be caught.
        settle(300);
        assertEquals(12, a.shops.size());
        assertEquals("Burger Town", a.shops.get(0).getShopName());
        // Two-digit numbering keeps the copies in name order, so the last of them sorts last.
        assertEquals("Burger Town 11", a.shops.get(11).getShopName());

        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // Tabs are "All" followed by the category's sub-categories.
        assertEquals(List.of("All", "Burgers", "Pizza"), tabTexts(tabs));
        tabs.getTabAt(2).select();
        // No shop in Pizza: the list empties and the empty-state view appears.
        waitFor("pizza shops", () -> a.shops.isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_shops).getVisibility());
        tabs.getTabAt(1).select();
        // Only the first page of 10 arrives for Burgers, since nothing scrolls the list here.
        waitFor("burger shops", () -> a.shops.size() == 10);
        assertEquals(View.GONE, a.findViewById(R.id.no_shops).getVisibility());

        // a shop opens its menu
        row(a, R.id.list_recycler, "Burger Town").performClick();
        assertEquals(R.id.shopsMenuFragment, nav(a).getCurrentDestination().getId());
        // Burger Town's menu has four items.
        waitFor("menu", () -> a.shopMenuList.size() == 4);
    }

    @Test
    public void aShopWithNoHoursForTodayIsShownClosedOnTheHomeAndInItsCategory() throws Exception {
        signedInBuyer();
        JSONObject dayOff = market("Burger Town");
        // Drops today's weekday name from the copied hours. SimpleDateFormat uses the default zone
        // already set to 12:30, so the day named here is the app's local day.
        dayOff.getJSONObject("hours").remove(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()));
        // Server-managed fields are removed so that the JSON can be posted as a new Market.
        dayOff.remove("objectId");
        dayOff.remove("createdAt");
        dayOff.remove("updatedAt");
        // The copy differs from Burger Town only by name and the missing day.
        String id = fixture("Market", dayOff.put("shop", "Day Off Burgers"));
        fixture("PopularShop", new JSONObject().put("market", pointer("Market", id)));
        // Listing the copy in Burger Town's category makes it the second shop of Restaurants.
        fixture("CategoryShop", new JSONObject().put("name", "Day Off Burgers").put("market", pointer("Market", id))
                .put("category", dayOff.getJSONObject("category")));
        ShopsActivity a = home();
        waitFor("popular shops", () -> popular(a, "Day Off Burgers") != null);
        assertTrue(popular(a, "Day Off Burgers").getIsClosed());
        assertFalse(popular(a, "Burger Town").getIsClosed());

        row(a, R.id.categories_recyclerview, "Restaurants").performClick();
        waitFor("shops", () -> a.shops.size() == 2);
        // Laid out so that both rows exist as child views for the closed-label checks.
        layout(a);
        assertEquals(View.VISIBLE, row(a, R.id.list_recycler, "Day Off Burgers").findViewById(R.id.closedLay).getVisibility());
        assertEquals(View.GONE, row(a, R.id.list_recycler, "Burger Town").findViewById(R.id.closedLay).getVisibility());
    }

    @Test
    public void searchFindsShopsByPartOfTheirName() throws Exception {
        signedInBuyer();
        JSONObject sweets = market("Sweet Corner");
        // The Restaurants category id, taken from Burger Town's market.
        String food = market("Burger Town").getJSONObject("category").getString("objectId");
        // Lists Sweet Corner under Restaurants too, so the category holds a shop that "TOWN" does
        // not match.
        fixture("CategoryShop", new JSONObject().put("name", "Sweet Corner")
                .put("market", pointer("Market", sweets.getString("objectId"))).put("category", pointer("Category", food)));
        ShopsActivity a = home();
        waitFor("categories", () -> a.categories.size() > 0);
        row(a, R.id.categories_recyclerview, "Restaurants").performClick();
        waitFor("shops", () -> a.shops.size() == 2);

        a.findViewById(R.id.searchIcon).performClick();
        SearchView search = a.findViewById(R.id.searchView);
        // Upper case on purpose: the match ignores case and accepts part of a name.
        search.setQuery("TOWN", true);
        waitFor("search result", () -> a.shops.size() == 1);
        assertEquals("Burger Town", a.shops.get(0).getShopName());
        // Nothing in this category contains "pharm", so the empty-state view shows.
        search.setQuery("pharm", true);
        waitFor("no result", () -> a.shops.isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_shops).getVisibility());

        // clearing the query brings the whole category back
        search.setQuery("", false);
        waitFor("whole list", () -> a.shops.size() == 2);
    }

    @Test
    public void searchPagesOnlyThroughMatchingShops() throws Exception {
        signedInBuyer();
        // Restaurants then holds 13 shops: Burger Town, its 11 numbered copies and Sweet Corner.
        String food = elevenMoreBurgerTowns();
        fixture("CategoryShop", new JSONObject().put("name", "Sweet Corner")
                .put("market", pointer("Market", market("Sweet Corner").getString("objectId"))).put("category", pointer("Category", food)));
        ShopsActivity a = home();
        waitFor("categories", () -> a.categories.size() > 0);
        row(a, R.id.categories_recyclerview, "Restaurants").performClick();
        // The first page stops at 10 shops before any scrolling.
        waitFor("shops", () -> a.shops.size() == 10);

        // "town" matches 12 of the 13 shops: the second page holds the last two matches only
        a.findViewById(R.id.searchIcon).performClick();
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("town", true);
        // Scrolls on every poll so the search asks for its next page of matches.
        waitFor("both pages", () -> {
            scrollToEnd(a, a.findViewById(R.id.list_recycler));
            return a.shops.size() >= 12;
        });
        // Settling, scrolling once more and settling again checks that no third page or repeated
        // page is added after the 12 matches.
        settle(500);
        scrollToEnd(a, a.findViewById(R.id.list_recycler));
        settle(500);
        assertEquals(12, a.shops.size());
        assertEquals("Burger Town 11", a.shops.get(11).getShopName());
        // The shop's name is the assert message, so a stray shop in the list names itself.
        a.shops.forEach(shop -> assertTrue(shop.getShopName(), shop.getShopName().startsWith("Burger Town")));
    }

    @Test
    public void homeSearchFindsShopsAcrossCategoriesAndOpensTheMenu() throws Exception {
        signedInBuyer();
        ShopsActivity a = home();
        // Opens the search over all categories instead of a single category's list.
        a.findViewById(R.id.searchShops).performClick();
        settle(100);
        assertEquals(R.id.searchFragment, nav(a).getCurrentDestination().getId());
        SearchFragment search = (SearchFragment) current(a);
        // At least the four shops of the four categories arrive before a query is typed.
        waitFor("all shops", () -> search.getShops().size() >= 4);

        ((TextView) a.findViewById(R.id.editTextSearch)).setText("ER");
        // The query runs on a tap of this icon, not while the text changes.
        a.findViewById(R.id.imageView120).performClick();
        // allMatch is also true for an empty list, which is why containsAll below checks that both
        // expected shops were actually found.
        waitFor("search result", () -> search.getShops().stream().allMatch(s -> s.getShopName().toLowerCase().contains("er")));
        List<String> found = new ArrayList<>();
        search.getShops().forEach(s -> found.add(s.getShopName()));
        // a restaurant and a sweets shop
        assertTrue(found.containsAll(List.of("Burger Town", "Sweet Corner")));

        row(a, R.id.list_recyclerSearch, "Burger Town").performClick();
        assertEquals(R.id.shopsMenuFragment, nav(a).getCurrentDestination().getId());
        waitFor("menu", () -> a.shopMenuList.size() == 4);
    }

    @Test
    public void homeSearchPagesThroughExactlyItsMatches() throws Exception {
        signedInBuyer();
        elevenMoreBurgerTowns();
        ShopsActivity a = home();
        a.findViewById(R.id.searchShops).performClick();
        settle(100);
        SearchFragment search = (SearchFragment) current(a);
        RecyclerView list = a.findViewById(R.id.list_recyclerSearch);
        // 15 = the 11 numbered copies plus the four other shops; each poll scrolls so later pages
        // load.
        waitFor("all 15 shops", () -> {
            scrollToEnd(a, list);
            return search.getShops().size() == 15;
        });

        // 12 shops match "town", beyond the first page of 10. The list is drawn, all ten rows on
        // screen, as soon as a page is handled, as the next frame would. A phone draws far faster
        // than the network answers, so an answer that arrives while the list is drawn here waits
        // until the drawing is done. Then the list is scrolled to its end until no more pages
        // arrive.
        Handler main = new Handler(Looper.getMainLooper());
        // Runs whenever the adapter reports a full data change, which is when a page has been
        // handled.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // postAtFrontOfQueue makes the layout run before any other message already queued,
                // such as the next page's answer.
                main.postAtFrontOfQueue(() -> {
                    // Holding the MessageQueue's own lock means other threads posting into the
                    // queue block until this layout ends.
                    synchronized (Looper.getMainLooper().getQueue()) {
                        layout(a);
                    }
                });
            }
        });
        ((TextView) a.findViewById(R.id.editTextSearch)).setText("town");
        a.findViewById(R.id.imageView120).performClick();
        int shown;
        // Scrolls and waits in rounds until a round adds no shop; e.g. 10 shown, scroll, 12 shown,
        // scroll, still 12, stop.
        do {
            shown = search.getShops().size();
            scrollToEnd(a, list);
            settle(500);
        } while (search.getShops().size() != shown);
        List<String> names = new ArrayList<>();
        search.getShops().forEach(s -> names.add(s.getShopName()));
        assertEquals(12, names.size());
        // The set being the same size as the list means no shop was added twice.
        assertEquals(12, new java.util.HashSet<>(names).size());
        names.forEach(name -> assertTrue(name, name.startsWith("Burger Town")));
    }

    @Test
    public void openingHoursMarkShopsClosedOnHomeAndListAcrossMidnight() throws Exception {
        // Local time 01:30.
        useLocalHour(1);
        signedInBuyer();
        ShopsActivity a = home();
        waitFor("home data", () -> popular(a, "Sweet Corner") != null);
        // Sweet Corner's hours run past midnight, so 01:30 falls inside them.
        assertFalse(popular(a, "Sweet Corner").getIsClosed());   // 10:00-02:00
        assertTrue(popular(a, "Fresh Market").getIsClosed());    // 08:00-22:00
        assertFalse(popular(a, "Burger Town").getIsClosed());    // 00:00-23:59

        row(a, R.id.categories_recyclerview, "Sweets").performClick();
        waitFor("sweets", () -> a.shops.size() == 1);
        assertFalse(a.shops.get(0).getIsClosed());
        // Back to the home so that a second category can be opened.
        a.findViewById(R.id.backButton).performClick();
        settle(300);
        row(a, R.id.categories_recyclerview, "Pharmacies").performClick();
        waitFor("pharmacies", () -> a.shops.size() == 1);
        assertTrue(a.shops.get(0).getIsClosed());
        RecyclerView list = a.findViewById(R.id.list_recycler);
        layout(a);
        // Child 0 is the only pharmacy row; its closed label shows.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.closedLay).getVisibility());

        // minutes count: a shop open until 23:59 still takes orders at 23:30
        useLocalHour(23);
        ShopsActivity late = home();
        waitFor("home data", () -> popular(late, "Burger Town") != null);
        // Closing at 23:59 is later than 23:30 once minutes are compared and not only hours.
        assertFalse(popular(late, "Burger Town").getIsClosed());
        // Fresh Market closes at 22:00, so it is closed at 23:30.
        assertTrue(popular(late, "Fresh Market").getIsClosed());
    }

    // ---------------------------------------------------------------- menu and basket

    @Test
    public void menuAddsItemsAndAnItemWithAMandatoryOptionOnlyOnceChosen() throws Exception {
        signedInBuyer();
        ShopsActivity a = openBurgerTown();
        // Menu tabs are "All" followed by the menu's sections.
        assertEquals(List.of("All", "Burgers", "Drinks"), tabTexts(a.findViewById(R.id.tabLayout)));

        // Classic Burger: Size (mandatory) Single 0 / Double 1.5 replaces 3.5; Extras (optional) Cheese 0.5
        menuCard(a, "Classic Burger").findViewById(R.id.addBtn).performClick();
        View sheet = sheet(a);
        // Done without a size is refused: nothing is added and a toast names the option.
        sheet.findViewById(R.id.doneBtn).performClick();
        settle(200);
        assertTrue("added without a size", a.cartItems.isEmpty());
        assertEquals("Please choose Size", ShadowToast.getTextOfLatestToast());

        // The same sheet is still showing and is looked up and laid out again.
        sheet = sheet(a);
        sheet.findViewById(R.id.addBtn).performClick();                 // 2 pieces
        ((TextView) findText(sheet, "Double")).performClick();
        ((TextView) findText(sheet, "Cheese")).performClick();
        // Per piece: Double 1.5 replaces the base 3.5, plus Cheese 0.5 = 2.0; two pieces = 4.000.
        assertEquals("4.000 JD", String.valueOf(((TextView) sheet.findViewById(R.id.totalPriceWithAdds)).getText()));
        ((TextView) findText(sheet, "Cheese")).performClick();
        ((TextView) findText(sheet, "Cheese")).performClick();
        sheet.findViewById(R.id.doneBtn).performClick();
        settle(200);
        layout(a);
        assertEquals(1, a.cartItems.size());
        // The basket bar shows three decimals.
        assertEquals("4.000 JD", text(a, R.id.totalPrice));
        assertEquals("2", text(a, R.id.numOfItems));

        // a plain item: + adds, the counter's + and - move the basket total
        View chicken = menuCard(a, "Chicken Burger");
        // Chicken Burger costs 3.0: 4.0 + 3.0 = 7.000.
        chicken.findViewById(R.id.addBtn).performClick();
        assertEquals("7.000 JD", text(a, R.id.totalPrice));
        // Laid out again so that the card, now showing its counter, is found in its redrawn state.
        layout(a);
        menuCard(a, "Chicken Burger").findViewById(R.id.add2Btn).performClick();
        // The counter's + adds one more Chicken Burger: 7 + 3 = 10, with 2 + 2 = 4 pieces.
        assertEquals("10.000 JD", text(a, R.id.totalPrice));
        assertEquals("4", text(a, R.id.numOfItems));
        layout(a);
        menuCard(a, "Chicken Burger").findViewById(R.id.subBtn).performClick();
        assertEquals("7.000 JD", text(a, R.id.totalPrice));
        layout(a);
        // Minus from one takes the line out of the basket, leaving only the burger line.
        menuCard(a, "Chicken Burger").findViewById(R.id.subBtn).performClick();
        assertEquals("4.000 JD", text(a, R.id.totalPrice));
        assertEquals(1, a.cartItems.size());
    }

    @Test
    public void menuSearchAndBackFromCheckoutKeepTheBasket() throws Exception {
        signedInBuyer();
        ShopsActivity a = openBurgerTown();
        menuCard(a, "Chicken Burger").findViewById(R.id.addBtn).performClick();
        menuCard(a, "Cola").findViewById(R.id.addBtn).performClick();
        // 3.0 + Cola 0.75 = 3.750.
        assertEquals("3.750 JD", text(a, R.id.totalPrice));

        EditText box = a.findViewById(R.id.menuSearchView);
        // Typed one letter at a time with a pause after each, so that each text change is handled
        // in turn as when a person types.
        for (char c : "jui".toCharArray()) {
            box.append(String.valueOf(c));
            settle(100);
        }
        // Only Orange Juice contains "jui".
        waitFor("search result", () -> a.shopMenuList.size() == 1);
        settle(500);
        assertEquals("Orange Juice", a.shopMenuList.get(0).getTitle());
        // Searching filters items but leaves the section tabs as they were.
        assertEquals(List.of("All", "Burgers", "Drinks"), tabTexts(a.findViewById(R.id.tabLayout)));
        // The basket is unchanged by the search.
        assertEquals(2, a.cartItems.size());
        box.setText("");
        waitFor("whole menu", () -> a.shopMenuList.size() == 4);
        settle(500);

        // The checkout page shows the same basket price.
        openCheckout(a);
        assertEquals("3.750 JD", text(a, R.id.checkoutOrderPrice));
        // System back returns from the checkout to the menu.
        a.getOnBackPressedDispatcher().onBackPressed();
        waitFor("menu again", () -> nav(a).getCurrentDestination().getId() == R.id.shopsMenuFragment);
        // Waits for the menu to rebuild before checking that the basket and tabs survived.
        settle(1000);
        layout(a);
        assertEquals(2, a.cartItems.size());
        // The basket bar is shown because the basket is not empty.
        assertEquals(View.VISIBLE, a.findViewById(R.id.floutingLayout).getVisibility());
        assertEquals("3.750 JD", text(a, R.id.totalPrice));
        assertEquals(List.of("All", "Burgers", "Drinks"), tabTexts(a.findViewById(R.id.tabLayout)));
    }

    @Test
    public void menuCardsShowTheBasketCountsAfterASearch() throws Exception {
        signedInBuyer();
        ShopsActivity a = openBurgerTown();
        menuCard(a, "Chicken Burger").findViewById(R.id.addBtn).performClick();
        layout(a);
        menuCard(a, "Chicken Burger").findViewById(R.id.add2Btn).performClick();
        menuCard(a, "Orange Juice").findViewById(R.id.addBtn).performClick();
        // Two Chicken Burgers at 3.0 plus one Orange Juice at 1.25 = 7.250.
        assertEquals("7.250 JD", text(a, R.id.totalPrice));

        EditText box = a.findViewById(R.id.menuSearchView);
        box.setText("jui");
        waitFor("search result", () -> a.shopMenuList.size() == 1);
        settle(500);
        // Clearing the search brings the whole menu back; its cards must show the basket counts
        // again.
        box.setText("");
        waitFor("whole menu", () -> a.shopMenuList.size() == 4);
        settle(500);
        layout(a);
        View chicken = menuCard(a, "Chicken Burger");
        // A card with items in the basket shows its counter.
        assertEquals(View.VISIBLE, chicken.findViewById(R.id.countLayout).getVisibility());
        assertEquals("2", String.valueOf(((TextView) chicken.findViewById(R.id.numOfOrders)).getText()));
        assertEquals("1", String.valueOf(((TextView) menuCard(a, "Orange Juice").findViewById(R.id.numOfOrders)).getText()));
        chicken.findViewById(R.id.add2Btn).performClick();
        assertEquals("4", text(a, R.id.numOfItems));
        // One more Chicken Burger: 7.25 + 3 = 10.250, and 3 + 1 = 4 pieces.
        assertEquals("10.250 JD", text(a, R.id.totalPrice));
    }

    @Test
    public void optionPricesFollowTheChoiceInAnyOrderUpToTheStoredOrder() throws Exception {
        ParseUser buyer = signedInBuyer();
        ShopsActivity a = openBurgerTown();
        // optional extras add to the size's price; going back to the unpriced size returns to the
        // item's own price (3.5 + 0.75)
        menuCard(a, "Classic Burger").findViewById(R.id.addBtn).performClick();
        View sheet = sheet(a);
        ((TextView) findText(sheet, "Onion rings")).performClick();
        ((TextView) findText(sheet, "Double")).performClick();
        ((TextView) findText(sheet, "Single")).performClick();
        // Single has no price of its own, so the item's 3.5 returns: 3.5 + 0.75 = 4.25.
        assertEquals("4.250 JD", String.valueOf(((TextView) sheet.findViewById(R.id.totalPriceWithAdds)).getText()));
        sheet.findViewById(R.id.doneBtn).performClick();
        settle(200);
        layout(a);
        assertEquals("4.250 JD", text(a, R.id.totalPrice));

        // The fee the checkout shows is kept to compare with the stored order.
        double fee = openCheckout(a);
        assertEquals("4.250 JD", text(a, R.id.checkoutOrderPrice));
        a.findViewById(R.id.checkoutButton).performClick();
        confirmAndWaitForOrders(a);
        JSONObject stored = storedOrder(buyer);
        // The server stores the same order price the screens showed.
        assertEquals(4.25, stored.getDouble("order_price"), 0.001);
        assertEquals(fee, stored.getDouble("delivery"), 0.001);
    }

    // ---------------------------------------------------------------- reorder

    @Test
    public void recentOrderReopensTheMenuWithItsItemsInTheBasket() throws Exception {
        signedInBuyer();
        placeOrder("Chocolate Cake", 2);
        ShopsActivity a = home();
        waitFor("recent orders", () -> a.pastOrders.size() == 1);
        // A null text takes the first row: the buyer has only the one past order.
        row(a, R.id.recent_recyclerview, null).performClick();
        // Sweet Corner's menu has one item, the Chocolate Cake.
        waitFor("menu", () -> nav(a).getCurrentDestination().getId() == R.id.shopsMenuFragment && a.shopMenuList.size() == 1);
        settle(300);
        layout(a);
        assertEquals(1, a.cartItems.size());
        assertEquals("Chocolate Cake", a.cartItems.get(0).getItem().getTitle());
        assertEquals(2, a.cartItems.get(0).getNumOfItems());
        // 2 × 2.5 = 5.000.
        assertEquals("5.000 JD", text(a, R.id.totalPrice));
        assertEquals("2", text(a, R.id.numOfItems));
    }

    @Test
    public void reorderOfAnItemWithOptionsIsStored() throws Exception {
        ParseUser buyer = signedInBuyer();
        // The past line is priced 1.5 and carries Size: Double, as the sheet would record it.
        placeOrder("Classic Burger", 2, Map.of("price", 1.5,
                "options", List.of(Map.of("name", "Size", "options", List.of("Double")))));
        ShopsActivity a = home();
        waitFor("recent orders", () -> a.pastOrders.size() == 1);
        row(a, R.id.recent_recyclerview, null).performClick();
        // The reorder opens Burger Town's menu of four items with the line already in the basket.
        waitFor("menu", () -> nav(a).getCurrentDestination().getId() == R.id.shopsMenuFragment && a.shopMenuList.size() == 4);
        settle(300);
        layout(a);
        openCheckout(a);
        // 2 × 1.5 = 3.000: the reordered line keeps its option price instead of the item's own
        // 3.5.
        assertEquals("3.000 JD", text(a, R.id.checkoutOrderPrice));
        a.findViewById(R.id.checkoutButton).performClick();
        confirmAndWaitForOrders(a);

        // The order that the checkout just stored, the only MenuOrder of this buyer.
        JSONObject stored = find("MenuOrder", new JSONObject().put("user", pointer("_User", buyer.getObjectId())))
                .getJSONArray("results").getJSONObject(0);
        JSONArray lines = stored.getJSONArray("order");
        assertEquals(1, lines.length());
        assertEquals("Classic Burger", lines.getJSONObject(0).getString("title"));
        assertEquals(2, lines.getJSONObject(0).getInt("quantity"));
        assertEquals(3.0, stored.getDouble("order_price"), 0.001);
    }

    // ---------------------------------------------------------------- checkout

    @Test
    public void checkoutShowsFeeAndTotalAndStoresTheOrder() throws Exception {
        ParseUser buyer = signedInBuyer();
        ShopsActivity a = openBurgerTown();
        menuCard(a, "Chicken Burger").findViewById(R.id.addBtn).performClick();
        double feeValue = openCheckout(a);
        // A positive fee makes the total below differ from the order price.
        assertTrue(feeValue > 0);
        assertEquals("3.000 JD", text(a, R.id.checkoutOrderPrice));

        // the basket's + and - move the order price and the total
        layout(a);
        RecyclerView basket = a.findViewById(R.id.basketRecycler);
        // 1 → 2 → 3 → 2 Chicken Burgers: 2 × 3.0 = 6.000.
        basket.getChildAt(0).findViewById(R.id.basketAddBtn).performClick();
        basket.getChildAt(0).findViewById(R.id.basketAddBtn).performClick();
        basket.getChildAt(0).findViewById(R.id.basketSubBtn).performClick();
        assertEquals("6.000 JD", text(a, R.id.checkoutOrderPrice));
        // The checkout total is the order price plus the fee, at three decimals.
        assertEquals(String.format(Locale.ENGLISH, "%.3f JD", 6 + feeValue), text(a, R.id.checkoutTotal));
        // a note redraws the row: its line total still follows the count
        basket.getChildAt(0).findViewById(R.id.addNote).performClick();
        // The note dialog is the latest one shown.
        Dialog note = ShadowDialog.getLatestDialog();
        ((TextView) note.findViewById(R.id.addNote2)).setText("no onions");
        note.findViewById(R.id.doneBtn2).performClick();
        layout(a);
        // The row's line total shows two decimals and still reads 2 × 3.0 after the row is
        // redrawn.
        assertEquals("6.00 JD", String.valueOf(((TextView) basket.getChildAt(0).findViewById(R.id.itemsTotal)).getText()));

        a.findViewById(R.id.checkoutButton).performClick();
        settle(300);
        DialogFragment confirm = confirmDialog(a);
        // The confirm dialog's total uses "JDs" with three decimals.
        assertEquals(String.format(Locale.ENGLISH, "%.3f JDs", 6 + feeValue),
                String.valueOf(((TextView) confirm.getView().findViewById(R.id.totalAmount)).getText()));
        // a second tap while the order is being sent places no second order
        settle(300);
        // Real touch events instead of performClick: a button disabled by the first tap ignores
        // the second.
        tap(confirm.getView().findViewById(R.id.confirm));
        tap(confirm.getView().findViewById(R.id.confirm));
        // storedOrder then checks that exactly one order was stored.
        waitForOrders(a);

        JSONObject stored = storedOrder(buyer);
        assertEquals(6.0, stored.getDouble("order_price"), 0.001);
        assertEquals(feeValue, stored.getDouble("delivery"), 0.001);
        JSONObject item = stored.getJSONArray("order").getJSONObject(0);
        assertEquals("Chicken Burger", item.getString("title"));
        assertEquals(2, item.getInt("quantity"));
        assertEquals("no onions", item.getString("note"));
    }

    @Test
    public void basketMinusToZeroOnAnItemWithOptionsTakesOffItsUnitPrice() throws Exception {
        signedInBuyer();
        ShopsActivity a = openBurgerTown();
        // Double (1.5) plus Onion rings (0.75) = 2.25 a piece.
        menuCard(a, "Classic Burger").findViewById(R.id.addBtn).performClick();
        View sheet = sheet(a);
        ((TextView) findText(sheet, "Double")).performClick();
        ((TextView) findText(sheet, "Onion rings")).performClick();
        sheet.findViewById(R.id.doneBtn).performClick();
        settle(200);
        layout(a);
        menuCard(a, "Cola").findViewById(R.id.addBtn).performClick();
        openCheckout(a);
        // 2.25 + Cola 0.75 = 3.000.
        assertEquals("3.000 JD", text(a, R.id.checkoutOrderPrice));

        layout(a);
        RecyclerView basket = a.findViewById(R.id.basketRecycler);
        // Row 0 is the burger; minus from one removes it and subtracts its 2.25, leaving 0.750.
        basket.getChildAt(0).findViewById(R.id.basketSubBtn).performClick();
        assertEquals("0.750 JD", text(a, R.id.checkoutOrderPrice));
        layout(a);
        // The Cola has moved up to row 0; minus empties the basket.
        basket.getChildAt(0).findViewById(R.id.basketSubBtn).performClick();
        assertEquals("0.000 JD", text(a, R.id.checkoutOrderPrice));
        assertTrue(a.checkoutCartItems.isEmpty());
    }

    @Test
    public void basketEditDialogPricesTheRowItOpensFor() throws Exception {
        signedInBuyer();
        ShopsActivity a = openBurgerTown();
        menuCard(a, "Chicken Burger").findViewById(R.id.addBtn).performClick();
        menuCard(a, "Cola").findViewById(R.id.addBtn).performClick();
        menuCard(a, "Classic Burger").findViewById(R.id.addBtn).performClick();
        View sheet = sheet(a);
        ((TextView) findText(sheet, "Single")).performClick();
        sheet.findViewById(R.id.doneBtn).performClick();
        settle(200);
        layout(a);
        openCheckout(a);
        // Chicken 3.0 + Cola 0.75 + Classic Burger Single 3.5 = 7.250.
        assertEquals("7.250 JD", text(a, R.id.checkoutOrderPrice));
        layout(a);
        RecyclerView basket = a.findViewById(R.id.basketRecycler);
        // Removes the Chicken Burger, so Cola moves to position 0 and the burger to position 1.
        basket.getChildAt(0).findViewById(R.id.basketSubBtn).performClick();

        // the last row, moved up: an extra, then the priced size (1.5 + 0.75)
        View edit = editDialog(a, basket, 1);
        ((TextView) findText(edit, "Onion rings")).performClick();
        ((TextView) findText(edit, "Double")).performClick();
        edit.findViewById(R.id.doneBtn2).performClick();
        // Cola 0.75 + Double 1.5 + Onion rings 0.75 = 3.000.
        assertEquals("3.000 JD", text(a, R.id.checkoutOrderPrice));

        // a plain item keeps its line total for the count set in the dialog
        edit = editDialog(a, basket, 0);
        // The Cola's count goes from 1 to 2 in the dialog.
        edit.findViewById(R.id.addBtn2).performClick();
        edit.findViewById(R.id.doneBtn2).performClick();
        layout(a);
        // The row is found by adapter position, since child order need not follow it; 2 × 0.75 =
        // 1.50.
        assertEquals("1.50 JD", String.valueOf(((TextView) basket.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemsTotal)).getText()));
        // 1.50 + 2.25 = 3.750.
        assertEquals("3.750 JD", text(a, R.id.checkoutOrderPrice));

        // taking a row to zero in the dialog removes it; done then leaves the other rows alone
        edit = editDialog(a, basket, 0);
        // Two minuses take the Cola from 2 to 0, which removes the row.
        edit.findViewById(R.id.subBtn2).performClick();
        edit.findViewById(R.id.subBtn2).performClick();
        edit.findViewById(R.id.doneBtn2).performClick();
        // Only the burger's 2.25 is left.
        assertEquals("2.250 JD", text(a, R.id.checkoutOrderPrice));
    }

    @Test
    public void checkoutWithoutDeliveryLocationIsRefused() throws Exception {
        signedInBuyer();
        ShopsActivity a = openBurgerTown();
        // The stored location is wiped after home() wrote it, so the checkout opened below finds
        // none.
        context().getSharedPreferences("locationPref", Context.MODE_PRIVATE).edit().clear().commit();
        menuCard(a, "Cola").findViewById(R.id.addBtn).performClick();
        // Tapping the basket bar opens the checkout; openCheckout is not used as it waits for a
        // fee.
        a.findViewById(R.id.floutingLayout).performClick();
        settle(500);
        assertEquals("No Location", text(a, R.id.checkoutLocation));
        a.findViewById(R.id.checkoutButton).performClick();
        settle(300);
        assertEquals("Please choose delivery location", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the buyer on the checkout page.
        assertEquals(R.id.checkoutFragment, nav(a).getCurrentDestination().getId());
    }

    // ---------------------------------------------------------------- helpers

    /** Sets the device's time zone so that the local time is half past that hour. */
    private static void useLocalHour(int hour) {
        // Current UTC time in minutes since midnight, e.g. 10:00 gives 600.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // Minutes to add to UTC to reach hh:30, wrapped into 0..1439; Java's % can be negative,
        // hence adding 1440 and taking % again. UTC 22:00 (1320) with hour 1: 90 − 1320 = −1230 →
        // 210, i.e. +03:30.
        int offset = ((hour * 60 + 30 - now) % 1440 + 1440) % 1440;
        // Offsets above 12 hours are taken the other way round: UTC 01:00 with hour 23 gives 1350,
        // used as −90, i.e. −01:30. The local date can then differ from the UTC date.
        if (offset > 720) {
            offset -= 1440;
        }
        // Builds a custom zone ID such as "GMT+02:30" from the sign, hours and minutes.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The home the launcher opens, with a delivery location chosen in Amman. */
    private static ShopsActivity home() {
        // A saved delivery location is written before launch, so the screens that read
        // locationPref find one.
        LocationEntity loc = new LocationEntity();
        loc.setTitle("Home");
        loc.setDescription("Rainbow Street, Amman");
        loc.setLocation(new LatLng(31.955, 35.905));
        // commit writes synchronously, so the value is stored before WelcomeActivity starts.
        context().getSharedPreferences("locationPref", Context.MODE_PRIVATE).edit()
                .putString("UserLocation", new Gson().toJson(loc)).commit();
        // Starts at the launcher so that the buyer is routed as the app would route them.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Polls until the launcher has started its next screen.
        waitFor("the launcher to route", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ShopsActivity.class.getName(), next.getComponent().getClassName());
        // ShopsActivity is built from the launcher's own intent so that any extras it set are
        // passed on.
        ShopsActivity a = Robolectric.buildActivity(ShopsActivity.class, next).setup().get();
        // Laid out at once so that the home's lists create rows to search.
        layout(a);
        return a;
    }

    private static ShopsActivity openBurgerTown() {
        // Opens Burger Town from the popular shops and waits for its four menu items.
        ShopsActivity a = home();
        waitFor("popular shops", () -> popular(a, "Burger Town") != null);
        row(a, R.id.shops_recyclerview, "Burger Town").performClick();
        waitFor("menu", () -> a.shopMenuList.size() == 4);
        // A pause and a layout so that the menu cards exist for menuCard.
        settle(300);
        layout(a);
        return a;
    }

    /** Opens the checkout from the menu's basket bar; returns the delivery fee it shows. */
    private static double openCheckout(ShopsActivity a) {
        // Tapping the basket bar navigates to the checkout at once.
        a.findViewById(R.id.floutingLayout).performClick();
        assertEquals(R.id.checkoutFragment, nav(a).getCurrentDestination().getId());
        // Waits until the fee query is done: the progress view exists and is hidden, and the fee
        // text ends in " JD".
        waitFor("delivery fee", () -> a.findViewById(R.id.checkoutProgress) != null
                && a.findViewById(R.id.checkoutProgress).getVisibility() != View.VISIBLE
                && text(a, R.id.checkoutDeliveryFee).endsWith(" JD"));
        settle(1000);
        // "1.500 JD" would give 1.5.
        return Double.parseDouble(text(a, R.id.checkoutDeliveryFee).replace(" JD", ""));
    }

    /** Confirms the order in ConfirmOrderFragment; the app then opens the orders screen. */
    private static void confirmAndWaitForOrders(ShopsActivity a) {
        // A pause lets the confirm dialog be added before it is looked up.
        settle(300);
        confirmDialog(a).getView().findViewById(R.id.confirm).performClick();
        waitForOrders(a);
    }

    private static void waitForOrders(ShopsActivity a) {
        // Each poll advances the main looper 100 ms so posted work runs until the app starts its
        // next screen.
        waitFor("orders screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), next.getComponent().getClassName());
        // The orders screen is opened with go_to_orders set.
        assertTrue(next.getBooleanExtra("go_to_orders", false));
    }

    private static JSONObject storedOrder(ParseUser buyer) throws Exception {
        // The buyer's stored menu orders; exactly one must exist, so a doubled order fails here.
        JSONArray rows = find("MenuOrder", new JSONObject().put("user", pointer("_User", buyer.getObjectId()))).getJSONArray("results");
        assertEquals(1, rows.length());
        return rows.getJSONObject(0);
    }

    private void placeOrder(String title, int quantity) throws Exception {
        // No extra fields: the line keeps the item's own price.
        placeOrder(title, quantity, Map.of());
    }

    /** A past order of one line; extra replaces or adds line fields (price, options). */
    private void placeOrder(String title, int quantity, Map<String, Object> extra) throws Exception {
        // The first MenuItem with that title supplies the id, the price and the shop.
        JSONObject item = find("MenuItem", new JSONObject().put("title", title)).getJSONArray("results").getJSONObject(0);
        Map<String, Object> line = new HashMap<>();
        line.put("item_id", item.getString("objectId"));
        line.put("quantity", quantity);
        line.put("price", item.getDouble("price"));
        line.put("title", title);
        // Applied last, so keys in extra such as price override the item's values.
        line.putAll(extra);
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", item.getJSONObject("market").getString("objectId"));
        // A single-line order for the item's own shop.
        params.put("order", Collections.singletonList(line));
        // The same coordinates that home() saves as the delivery location.
        params.put("location", new ParseGeoPoint(31.955, 35.905));
        // Places the order through the checkoutV2 cloud function; callFunction blocks until the
        // server answers.
        ParseCloud.callFunction("checkoutV2", params);
    }

    private String fixture(String className, JSONObject body) throws Exception {
        // Created with the master key and recorded so that restore deletes it.
        String id = master("POST", "classes/" + className, body).getString("objectId");
        fixtures.add("classes/" + className + "/" + id);
        return id;
    }

    /** Adds 11 more restaurants ("Burger Town 01".."11", fixtures); returns the Restaurants category id. */
    private String elevenMoreBurgerTowns() throws Exception {
        // The copies all point at Burger Town's market, so each opens its menu.
        JSONObject burger = market("Burger Town");
        String food = burger.getJSONObject("category").getString("objectId");
        for (int i = 1; i <= 11; i++) {
            // "%02d" gives "Burger Town 01" to "Burger Town 11".
            fixture("CategoryShop", new JSONObject().put("name", String.format("Burger Town %02d", i))
                    .put("market", pointer("Market", burger.getString("objectId"))).put("category", pointer("Category", food)));
        }
        return food;
    }

    private static JSONObject market(String name) throws Exception {
        // First Market whose shop field equals the name; an empty result makes getJSONObject(0)
        // throw a JSONException.
        return find("Market", new JSONObject().put("shop", name)).getJSONArray("results").getJSONObject(0);
    }

    private static JSONObject pointer(String className, String id) throws Exception {
        // A Parse pointer in its REST JSON form, for relation fields in queries and posted
        // records.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    /**
     * Linear search of the home's popular shops; returns null while the shop has not loaded, which
     * the waitFor conditions rely on.
     */
    private static PopularShopsEntity popular(ShopsActivity a, String name) {
        for (PopularShopsEntity shop : a.popularShops) {
            if (name.equals(shop.getShop())) {
                return shop;
            }
        }
        return null;
    }

    private static NavController nav(ShopsActivity a) {
        // NavController of the nav host that holds all of this activity's destinations.
        return ((NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.shops_nav_host_fragment)).getNavController();
    }

    /**
     * The primary navigation fragment of the nav host, i.e. the destination now shown.
     */
    private static Fragment current(ShopsActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.shops_nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static DialogFragment confirmDialog(ShopsActivity a) {
        // Looks among the nav host's child fragments for a DialogFragment whose simple class name
        // is ConfirmOrderFragment.
        for (Fragment f : a.getSupportFragmentManager().findFragmentById(R.id.shops_nav_host_fragment).getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getClass().getSimpleName().equals("ConfirmOrderFragment")) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no confirm dialog");
    }

    /** The edit dialog that a tap on the basket row at that position opens. */
    private static View editDialog(ShopsActivity a, RecyclerView basket, int position) {
        // Laid out so the row at that adapter position has a bound view holder.
        layout(a);
        basket.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView14).performClick();
        // The dialog's window root, laid out so findText can reach its views.
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layout(edit);
        return edit;
    }

    /** The item details sheet the menu opened. */
    private static View sheet(ShopsActivity a) {
        // A pause so that the sheet added by the tap is attached.
        settle(300);
        // The sheet is found by its "item details" tag in the manager that holds the current
        // destination.
        DialogFragment sheet = (DialogFragment) current(a).getParentFragmentManager().findFragmentByTag("item details");
        assertNotNull("item details sheet", sheet);
        View view = sheet.getView();
        layout(view);
        return view;
    }

    private static void layout(ShopsActivity a) {
        layout(a.getWindow().getDecorView());
    }

    /**
     * Exact 1080 × 4000 px: the height is tall enough for all rows of these short lists to be
     * created, e.g. all ten rows of a page.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    private static void scrollToEnd(ShopsActivity a, RecyclerView list) {
        // A layout first so the adapter's rows exist before scrolling.
        layout(a);
        // An empty or not yet attached list is left alone, since the last position would be −1.
        if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        // A second layout applies the scroll and binds the rows near the end.
        layout(a);
    }

    /** A finger's tap, which a disabled view ignores. */
    private static void tap(View v) {
        // Down and up at (1,1) at time 0, inside the view's bounds.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idles the main looper so the click that the view posts on ACTION_UP runs before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ShopsActivity a, int id) {
        // String.valueOf turns the CharSequence, which may be styled, into a plain String.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static List<String> tabTexts(TabLayout tabs) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // A tab's text is read as shown, in tab order.
            texts.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return texts;
    }

    /** The row of a list showing that text (any row when text is null). */
    private static View row(ShopsActivity a, int listId, String text) {
        layout(a);
        RecyclerView list = a.findViewById(listId);
        // Only rows that are currently child views are searched, not every adapter item, so the
        // row must be laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            // A null text accepts the first child.
            if (text == null || findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The menu card of an item. */
    private static View menuCard(ShopsActivity a, String title) {
        View v = findText(a.getWindow().getDecorView(), title);
        assertNotNull(title, v);
        // Climbs from the text to its ancestor with id cv, the card holding that item's buttons.
        while (v.getId() != R.id.cv) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View findText(View v, String text) {
        // Exact text match on a view that is shown, so hidden copies of the same text are passed
        // over.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Depth-first in child order; the first match found wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

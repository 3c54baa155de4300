/*
 * Drives the buyer's order screens under Robolectric against a live backend. Each test signs a
 * buyer in and writes orders and related rows straight to the server. It then opens an activity
 * through an ActivityController and waits until the UI or the stored data shows the expected
 * result. Every created row's path goes into fixtures and every opened controller into opened, and
 * cleanUp tears both down after each test. The position constants put the driver, sender and
 * receiver on one meridian, so distances, routes and marker checks come down to latitude
 * comparisons.
 */
package com.cyvolia.utrac.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.OrdersActivity;
import com.cyvolia.utrac.buyer.activities.ShareLocationActivity;
import com.cyvolia.utrac.buyer.activities.TrackOrderActivity;
import com.cyvolia.utrac.buyer.adapters.OrderAdapter;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.main.utils.OrderUtils;
import com.cyvolia.utrac.signup.activities.WelcomeActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The buyer's orders list, tracking an order, rating the driver and sharing the delivery location. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest extends ServerTestSupport {

    // a straight line north: driver, then sender (pick-up), then receiver (drop-off), 0.05 degrees apart
    private static final double LNG = 35.90;
    /**
     * One step of 0.05 degrees of latitude is about 5.56 km, since one degree is about 111.2 km.
     * The ETA assertions below are built from these gaps.
     */
    private static final double DRIVER_LAT = 31.90;
    private static final double SENDER_LAT = 31.95;
    private static final double RECEIVER_LAT = 32.00;

    /**
     * Holds the REST paths of rows created through create, plus Rating rows found in
     * assertRatingStored, for cleanUp to delete. It is an instance field, so each test starts with
     * an empty list.
     */
    private final List<String> fixtures = new ArrayList<>();
    /**
     * Holds the controllers of activities opened through the open helpers, so cleanUp can drive
     * each one through pause, stop and destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void cleanUp() throws Exception {
        // Screens are shut down before their fixtures are deleted. Each controller is handled on
        // its own, so one that fails does not stop the others or the deletions that follow.
        for (ActivityController<?> controller : opened) {
            try {
                // Throws when the activity already finished itself, for example after a rating
                // restarts the list. The catch lets cleanup carry on.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        for (String path : fixtures) {
            // Sends a DELETE with no body for each path, in the order the rows were created.
            master("DELETE", path, null);
        }
    }

    // ---------------------------------------------------------------- orders list

    @Test
    public void listShowsTheButtonsEachStatusAllowsAndTrackOpensTracking() throws Exception {
        // Each order gets a different sender name, because rows() keys its views by sender name
        // and the assertions look them up that way.
        ParseUser buyer = startApp();
        order(orderJson(buyer, "person", "created", "P2P created"));
        order(orderJson(buyer, "shop", "created", "Shop created"));
        String pending = order(orderJson(buyer, "shop", "pending pickup", "Pending"));
        order(orderJson(buyer, "shop", "picked", "Picked"));
        order(orderJson(buyer, "shop", "completed", "Completed"));
        order(orderJson(buyer, "shop", "completed", "Rated").put("isshoprated", true));
        order(orderJson(buyer, "person", "canceled", "Canceled"));

        // rows waits for exactly seven adapter items, so any extra row would make it time out.
        OrdersActivity a = openOrders();
        Map<String, View> rows = rows(a, 7);
        // A created person order offers cancel. The created shop order shows the bar but no
        // button, so it gives an empty string rather than "none".
        assertEquals("cancel", buttons(rows.get("P2P created")));
        assertEquals("", buttons(rows.get("Shop created")));
        assertEquals("track", buttons(rows.get("Pending")));
        assertEquals("track", buttons(rows.get("Picked")));
        assertEquals("rate", buttons(rows.get("Completed")));
        // Setting isshoprated on a completed order must turn the rate button into the rated
        // marker.
        assertEquals("rated", buttons(rows.get("Rated")));
        assertEquals("none", buttons(rows.get("Canceled")));

        // Robolectric records the activity start instead of running it, and getNextStartedActivity
        // takes that intent off the queue.
        rows.get("Pending").findViewById(R.id.trackBtn).performClick();
        Intent track = shadowOf(a).getNextStartedActivity();
        assertEquals(TrackOrderActivity.class.getName(), track.getComponent().getClassName());
        // The parcelled entity must carry the server id and status of the clicked row, so the
        // tracking screen starts from that order.
        OrderEntity passed = track.getParcelableExtra("order_entity");
        assertEquals(pending, passed.getOrderId());
        assertEquals("pending pickup", passed.getOrderStatus());
    }

    @Test
    public void cancelOnACreatedPersonOrderCancelsItOnTheServerAndTheListFollowsLiveChanges() throws Exception {
        ParseUser buyer = startApp();
        String id = order(orderJson(buyer, "person", "created", "To cancel"));
        OrdersActivity a = openOrders();
        View row = rows(a, 1).get("To cancel");
        settle(1000); // the list's live query connects meanwhile
        // For a created person row the cancel control is otherStatusImage, and it asks for
        // confirmation before canceling.
        row.findViewById(R.id.otherStatusImage).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yesBtn).performClick();
        // The toast comes only after the server answered, so the stored status is read after it.
        waitFor("the answer", () -> "Order Has been canceled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("canceled", stored(id).getString("status"));
        // the live query brings the new status into the row, and a new order to the top of the list
        waitFor("the row to show canceled", () -> "none".equals(buttons(rows(a, 1).get("To cancel"))));
        // This order is written directly to the server while the screen is open, which checks that
        // the list picks it up without being reopened.
        order(orderJson(buyer, "person", "created", "New order"));
        assertEquals("cancel", buttons(rows(a, 2).get("New order")));
        // The rows map has no order, so position is checked on the adapter: index 0 must be the
        // newest order.
        OrderAdapter adapter = (OrderAdapter) ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
        assertEquals("New order", ((OrderEntity) adapter.getItem(0)).getSenderName());
    }

    @Test
    public void emptyStateWithoutOrdersAndPagingLoadsTheRest() throws Exception {
        ParseUser buyer = startApp();
        // Opened before this buyer has any orders, so the first load returns nothing.
        OrdersActivity empty = openOrders();
        waitFor("the empty state", () -> empty.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        // Twelve orders are more than one page of ten, which forces a second page.
        for (int i = 0; i < 12; i++) {
            order(orderJson(buyer, "shop", "completed", "Order " + i));
        }
        // A MenuOrder for the same buyer, so the list shows one row that is not a
        // ShopRelatedOrders row.
        create("MenuOrder", new JSONObject().put("user", pointer("_User", buyer.getObjectId()))
                .put("order", new JSONArray().put(new JSONObject().put("item_id", "x").put("title", "Cola").put("quantity", 1)))
                .put("order_price", 0.75).put("approved", true).put("denied", false).put("delivery", 1.5));
        OrdersActivity a = openOrders();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // a page holds 10 orders (the menu order comes with the first); a placeholder row stands for the rest
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        // Lays the window out at 1080 by 20000 px, so the list has child views and can be
        // scrolled.
        layout(a);
        // Scrolls far past the end of the list to reach the placeholder and request the next page.
        list.scrollBy(0, 20000);
        // The second page gives 13 items: the twelve orders plus the menu order, with the
        // placeholder gone.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 13);
        Map<String, View> rows = rows(a, 13);
        // Every sender name must be present, which confirms the second page brought the remaining
        // two orders.
        for (int i = 0; i < 12; i++) {
            assertNotNull("Order " + i, rows.get("Order " + i));
        }
    }

    @Test
    public void callFromTheListDialsTheDriversNumber() throws Exception {
        ParseUser buyer = startApp();
        order(orderJson(buyer, "shop", "pending pickup", "To call"));
        OrdersActivity a = openOrders();
        // callImage opens a chooser dialog, and linearLayout38 in it is the option that dials.
        rows(a, 1).get("To call").findViewById(R.id.callImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout38).performClick();
        // The number dialled matches the username that driverId() searches for, so it comes from
        // the order's driver.
        assertEquals("tel:+962790000201", shadowOf(a).getNextStartedActivity().getDataString());
    }

    // ---------------------------------------------------------------- rating from the list

    @Test
    public void rateFromTheListRefusesNoStarsAndStoresTheRating() throws Exception {
        ParseUser buyer = startApp();
        String id = order(orderJson(buyer, "shop", "completed", "To rate"));
        OrdersActivity a = openOrders();
        rows(a, 1).get("To rate").findViewById(R.id.rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // With the bar still at zero stars, a submit must only show a toast.
        dialog.findViewById(R.id.button15).performClick();
        assertEquals("Please rate the driver!", ShadowToast.getTextOfLatestToast());
        // Gives any request the click might have sent time to reach the server before checking
        // that the flag is still unset.
        settle(300);
        assertFalse(stored(id).optBoolean("isbuyerrated"));

        ((RatingBar) dialog.findViewById(R.id.ratingBar2)).setRating(4);
        // With four stars the list saves the rating and restarts itself: it finishes and starts a
        // new OrdersActivity.
        dialog.findViewById(R.id.button15).performClick();
        waitFor("the list to restart", () -> a.isFinishing());
        assertEquals(OrdersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertRatingStored(id, 4);
    }

    // ---------------------------------------------------------------- tracking, rating from the popup

    @Test
    public void trackingFollowsTheDriverAndDeliveryEndsInTheArrivedPopupAndRating() throws Exception {
        ParseUser buyer = startApp();
        String id = order(orderJson(buyer, "shop", "pending pickup", "Tracked"));
        // Stores the driver's last known position before the screen opens.
        trackRow(id, DRIVER_LAT);
        // The entity is built through the same cloud function the app uses, not from the JSON
        // written above.
        TrackOrderActivity a = openTracking(new Intent(context(), TrackOrderActivity.class)
                .putExtra("order_entity", entity(id)));
        GoogleMap map = map(a);

        // driver card from the driver's profile: "Toyota - Corolla - White - 12 34567"
        assertEquals("Sami", text(a, R.id.driverName));
        // Only the first dash-separated part of the car description should reach carType. The
        // plate may carry surrounding spaces, hence the trim.
        assertEquals("Toyota", text(a, R.id.carType));
        assertEquals("12 34567", text(a, R.id.plates).trim());

        // Reads the mapNavigation field directly. The marker reaches the stored position only
        // after the first TrackOrder row has been read.
        waitFor("the driver's last position", () -> at(a.mapNavigation.getMarker(), DRIVER_LAT));
        // 5.56 km to the sender and 5.56 km on to the receiver at the server's 30 km/h
        waitFor("the ETA", () -> "22 min".equals(text(a, R.id.estimateTime)));
        // The 22 minutes come from about 11.1 km (0.10 degrees of latitude) at 30 km/h, which is
        // 22.2 minutes shown as a whole number. The route drawn must run from the driver to the
        // sender.
        waitFor("the route to the sender", () -> route(map, DRIVER_LAT, SENDER_LAT) != null);

        driverMovesTo(a, id, 31.92);
        // After the move, exactly one marker titled Driver may exist, so the marker is moved
        // rather than added again.
        assertEquals(1, map.getMarkers().stream().filter(m -> "Driver".equals(m.getTitle())).count());

        // The status change is written with the master key, and it must reach the open screen with
        // no user action.
        master("PUT", "classes/ShopRelatedOrders/" + id, new JSONObject().put("status", "completed"));
        waitFor("the arrived popup", () -> a.getSupportFragmentManager().findFragmentByTag("pop up window") != null);
        DialogFragment popup = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("pop up window");
        // Gives the popup's dialog time to build its views before they are read.
        settle(100);
        // The arrived text must begin with the driver's first name followed by a space.
        assertTrue(((TextView) popup.getDialog().findViewById(R.id.textView12)).getText().toString().startsWith("Sami "));

        // button25 leads from the arrived popup to the rating dialog.
        popup.getDialog().findViewById(R.id.button25).performClick();
        waitFor("the rating", () -> a.getSupportFragmentManager().findFragmentByTag("rate window") != null);
        Dialog rating = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("rate window")).getDialog();
        rating.findViewById(R.id.button15).performClick();
        assertEquals("Please rate the driver!", ShadowToast.getTextOfLatestToast());

        ((RatingBar) rating.findViewById(R.id.ratingBar2)).setRating(5);
        rating.findViewById(R.id.button15).performClick();
        // The screen reports back through its result intent: the entity in it must be flagged
        // rated and the code must be RESULT_OK.
        waitFor("the rated result", () -> shadowOf(a).getResultIntent() != null
                && ((OrderEntity) shadowOf(a).getResultIntent().getParcelableExtra("order_entity")).isRated());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertRatingStored(id, 5);
    }

    @Test
    public void pickedWhileTrackingReopensOnTheWayToTheReceiverAndCanceledCloses() throws Exception {
        ParseUser buyer = startApp();
        String id = order(orderJson(buyer, "shop", "pending pickup", "Picked up"));
        trackRow(id, DRIVER_LAT);
        TrackOrderActivity pending = openTracking(new Intent(context(), TrackOrderActivity.class)
                .putExtra("order_entity", entity(id)));
        waitFor("the driver's last position", () -> at(pending.mapNavigation.getMarker(), DRIVER_LAT));
        // Moves the driver first, so the restarted screen must start from 31.92 and not from the
        // first row.
        driverMovesTo(pending, id, 31.92);

        // Switching the status to picked must make the screen finish and start itself again with
        // the type extra set to picked.
        master("PUT", "classes/ShopRelatedOrders/" + id, new JSONObject().put("status", "picked"));
        waitFor("the screen to restart", pending::isFinishing);
        Intent again = shadowOf(pending).getNextStartedActivity();
        assertEquals("picked", again.getStringExtra("type"));
        assertEquals("picked", ((OrderEntity) again.getParcelableExtra("order_entity")).getOrderStatus());

        // Robolectric only recorded the restart, so the captured intent is opened by hand.
        TrackOrderActivity picked = openTracking(again);
        GoogleMap map = map(picked);
        assertEquals("picked", text(picked, R.id.orderStatus));
        // from the driver's last position straight to the receiver: 8.9 km at 30 km/h
        waitFor("the ETA to the receiver", () -> "18 min".equals(text(picked, R.id.estimateTime)));
        // From 31.92 to 32.00 is 0.08 degrees, about 8.9 km. At 30 km/h that is 17.8 minutes,
        // shown as 18. The new route must begin at the driver's last position.
        waitFor("the route to the receiver", () -> route(map, 31.92, RECEIVER_LAT) != null);
        driverMovesTo(picked, id, 31.96);

        // A canceled status must close the screen and show the cancel toast.
        master("PUT", "classes/ShopRelatedOrders/" + id, new JSONObject().put("status", "canceled"));
        waitFor("the screen to close", picked::isFinishing);
        assertEquals("Order was Canceled!", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- share location

    @Test
    public void shareLocationStoresTheCurrentLocationOnTheOrder() throws Exception {
        ParseUser buyer = startApp();
        JSONObject json = orderJson(buyer, "shop", "pending pickup", "No location");
        // Removing buyercurrlocation shows that any value found later was written by the screen.
        json.remove("buyercurrlocation");
        String id = order(json);
        // Sets the device fix that the current-location choice is expected to send.
        deviceAt(31.97, 35.93);

        ShareLocationActivity a = openShareLocation(id);
        dialog(a).findViewById(R.id.deliveryLocationCurrentButton).performClick();
        waitFor("the dialog to close", a::isFinishing);
        assertEquals("Location shared", ShadowToast.getTextOfLatestToast());
        JSONObject point = stored(id).getJSONObject("buyercurrlocation");
        // A tolerance of 1e-6 allows for the double values passing through JSON.
        assertEquals(31.97, point.getDouble("latitude"), 1e-6);
        assertEquals(35.93, point.getDouble("longitude"), 1e-6);
    }

    @Test
    public void aSavedLocationIsStoredWithItsFavouriteAndAClosedOrderIsRefused() throws Exception {
        ParseUser buyer = startApp();
        JSONObject json = orderJson(buyer, "shop", "created", "No location");
        json.remove("buyercurrlocation");
        String id = order(json);
        // A saved location that is neither default nor deleted, and the only one for this buyer,
        // so the list should show exactly one entry.
        String home = create("FavLocation", new JSONObject().put("user", pointer("_User", buyer.getObjectId()))
                .put("locationtitle", "Home").put("locationdescription", "Home street").put("locationarea", "Amman")
                .put("geolocation", geo(31.99, 35.87)).put("default", false).put("deleted", false));

        ShareLocationActivity a = openShareLocation(id);
        ListView favourites = dialog(a).findViewById(R.id.deliveryLocationFavoritesList);
        waitFor("the saved locations", () -> favourites.getAdapter().getCount() == 1);
        // The adapter item's toString gives the location title.
        assertEquals("Home", favourites.getAdapter().getItem(0).toString());
        // Clicks the first entry using a freshly built row view, with position 0 and id 0.
        favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0, 0);
        waitFor("the dialog to close", a::isFinishing);
        JSONObject order = stored(id);
        assertEquals(31.99, order.getJSONObject("buyercurrlocation").getDouble("latitude"), 1e-6);
        // Besides the point itself, the order must keep a pointer to the chosen favourite.
        assertEquals(home, order.getJSONObject("buyerfavlocation").getString("objectId"));

        // a delivered order takes no new location: the dialog stays with a message
        JSONObject closedJson = orderJson(buyer, "shop", "completed", "Closed");
        // Same setup as the first screen, but the order is completed, so saving the location must
        // be refused.
        closedJson.remove("buyercurrlocation");
        String closed = order(closedJson);
        deviceAt(31.97, 35.93);
        ShareLocationActivity b = openShareLocation(closed);
        // Clears earlier toasts, so the refusal check cannot match a message left from the first
        // screen.
        ShadowToast.reset();
        dialog(b).findViewById(R.id.deliveryLocationCurrentButton).performClick();
        waitFor("the refusal", () -> "Could not save the location".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the dialog stays open and the order still has no location.
        assertFalse(b.isFinishing());
        assertFalse(stored(closed).has("buyercurrlocation"));
    }

    // ---------------------------------------------------------------- helpers

    /** Signs a buyer in and starts the app at its launcher, which stores the server's config (country, route drawing). */
    private ParseUser startApp() throws Exception {
        // signedInBuyer comes from ServerTestSupport, and its user owns every order this test
        // creates.
        ParseUser buyer = signedInBuyer();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // peekNextStartedActivity checks for the launcher's routing intent without taking it off
        // the queue.
        waitFor("the launcher to route", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        return buyer;
    }

    private OrdersActivity openOrders() {
        ActivityController<OrdersActivity> controller = Robolectric.buildActivity(OrdersActivity.class);
        // Registered before setup, so cleanUp still finds the controller even if setup throws.
        opened.add(controller);
        return controller.setup().get();
    }

    private TrackOrderActivity openTracking(Intent intent) {
        ActivityController<TrackOrderActivity> controller = Robolectric.buildActivity(TrackOrderActivity.class, intent);
        // Registered before setup for the same reason as in openOrders.
        opened.add(controller);
        return controller.setup().get();
    }

    private ShareLocationActivity openShareLocation(String orderId) throws Exception {
        ActivityController<ShareLocationActivity> controller = Robolectric.buildActivity(ShareLocationActivity.class,
                new Intent(context(), ShareLocationActivity.class).putExtra("order_entity", entity(orderId)));
        opened.add(controller);
        ShareLocationActivity a = controller.setup().get();
        // Gives the screen time after setup before dialog() looks up its fragment.
        settle(200);
        return a;
    }

    /**
     * The cast and getDialog fail unless a fragment tagged "dialog" has already been added, which
     * is why openShareLocation waits first.
     */
    private static Dialog dialog(ShareLocationActivity a) {
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** The order as the app builds it from the server's answer (push receiver, Welcome). */
    private static OrderEntity entity(String orderId) throws Exception {
        // getOrderByID takes the order id under the key objectid. OrderUtils.initOrder turns the
        // returned ParseObject into an entity.
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectid", orderId);
        return OrderUtils.initOrder((ParseObject) ParseCloud.callFunction("getOrderByID", params));
    }

    /** The list's order rows by sender name, once it shows count rows. */
    private static Map<String, View> rows(OrdersActivity a, int count) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The item count must equal count exactly, so placeholder and non-order rows are included
        // in it.
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Without a layout pass the RecyclerView has no child views to read.
        layout(a);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only children tagged with an OrderEntity are kept. If two rows share a sender name,
            // the later one wins.
            if (row.getTag() instanceof OrderEntity) {
                rows.put(((OrderEntity) row.getTag()).getSenderName(), row);
            }
        }
        return rows;
    }

    /** The action buttons a row shows: "none" when the whole button bar is hidden. */
    private static String buttons(View row) {
        if (row.findViewById(R.id.buttonsContainer).getVisibility() != View.VISIBLE) {
            return "none";
        }
        List<String> shown = new ArrayList<>();
        // ids and names are parallel arrays. For example, a row showing track and rate gives
        // "track,rate". If the bar is visible but no button is, the result is an empty string.
        int[] ids = {R.id.otherStatusImage, R.id.trackBtn, R.id.rate, R.id.ratedImg};
        String[] names = {"cancel", "track", "rate", "rated"};
        for (int i = 0; i < ids.length; i++) {
            if (row.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                shown.add(names[i]);
            }
        }
        return String.join(",", shown);
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // A window 20000 px tall lets the list lay out many rows at once, so rows() sees all of
        // them as children.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        // Runs the main-thread work queued by the layout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(TrackOrderActivity a) {
        // A one-element array lets the lambda store the map it is given.
        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map_navigation_map);
        // The callback may run later, so the result is polled until it is set.
        fragment.getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    private static boolean at(Marker marker, double lat) {
        // A null marker counts as not there. Latitude is compared with lat and longitude with LNG,
        // both within 1e-6 degrees.
        return marker != null && Math.abs(marker.getPosition().latitude - lat) < 1e-6
                && Math.abs(marker.getPosition().longitude - LNG) < 1e-6;
    }

    /** A drawn polyline running from one latitude to another on the test's line. */
    private static Polyline route(GoogleMap map, double fromLat, double toLat) {
        for (Polyline line : map.getPolylines()) {
            List<LatLng> points = line.getPoints();
            // Only the latitudes of the first and last points are compared, within 1e-4 degrees
            // (about 11 m). Longitude and the points in between are ignored.
            if (points.size() > 1 && Math.abs(points.get(0).latitude - fromLat) < 1e-4
                    && Math.abs(points.get(points.size() - 1).latitude - toLat) < 1e-4) {
                return line;
            }
        }
        return null;
    }

    /**
     * The driver app posts new positions as TrackOrder rows until the marker shows the new one (the
     * first row may come before the live subscription is up). The marker glides there in 200 ms.
     */
    private void driverMovesTo(TrackOrderActivity a, String orderId, double lat) throws Exception {
        // An overall deadline of 20 s. Each pass of the outer loop posts one more TrackOrder row.
        long end = System.currentTimeMillis() + 20000;
        while (!at(a.mapNavigation.getMarker(), lat)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the driver marker did not move");
            }
            trackRow(orderId, lat);
            // Each inner round waits 25 ms and advances the main looper by 100 ms. Up to 40 rounds
            // give the 200 ms glide time to finish before the next row is posted.
            for (int i = 0; i < 40 && !at(a.mapNavigation.getMarker(), lat); i++) {
                settle(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
    }

    private static void deviceAt(double lat, double lng) {
        // Location permissions are granted before the fix is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamps the fix with the current time.
        location.setTime(System.currentTimeMillis());
        // The provider is enabled before simulateLocation hands the fix to the manager.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    private void assertRatingStored(String orderId, int stars) throws Exception {
        JSONObject order = stored(orderId);
        // The order must carry both the rated flag and the star value, stored as a number compared
        // with a tolerance of 0.0001.
        assertTrue(order.getBoolean("isbuyerrated"));
        assertEquals(stars, order.getDouble("buyerrating"), 0.0001);
        JSONArray ratings = find("Rating", new JSONObject().put("order", pointer("ShopRelatedOrders", orderId)))
                .getJSONArray("results");
        // Exactly one Rating row per order, so a second save would fail here.
        assertEquals(1, ratings.length());
        // The app creates the Rating row, not create, so its path is queued for deletion here.
        fixtures.add("classes/Rating/" + ratings.getJSONObject(0).getString("objectId"));
        assertEquals(stars, ratings.getJSONObject(0).getDouble("rating"), 0.0001);
        // The rating must point at the same driver that every test order is assigned to.
        assertEquals(driverId(), ratings.getJSONObject(0).getJSONObject("driver").getString("objectId"));
    }

    // ---------------------------------------------------------------- fixtures (master key)

    private static String driverId;

    /**
     * The lookup is cached in the static field for the life of the test process. The driver user
     * must already exist, or getJSONObject(0) throws.
     */
    private static String driverId() throws Exception {
        if (driverId == null) {
            driverId = find("_User", new JSONObject().put("username", "+962790000201"))
                    .getJSONArray("results").getJSONObject(0).getString("objectId");
        }
        return driverId;
    }

    /**
     * Builds an order owned by buyer and assigned to the driver. Callers may add or remove fields
     * before order() writes it.
     */
    private static JSONObject orderJson(ParseUser buyer, String type, String status, String sender) throws Exception {
        // The ordernumber is taken from nanoTime modulo 100000000, so it has at most eight digits.
        return new JSONObject()
                .put("buyer", pointer("_User", buyer.getObjectId()))
                .put("driver", pointer("_User", driverId()))
                .put("type", type).put("status", status)
                .put("sendername", sender).put("senderphone", "+962791112244")
                .put("buyername", "Test Buyer").put("buyerphone", buyer.getUsername())
                .put("paymentmethod", "Cash").put("orderprice", 3.0).put("deliveryfee", 1.5)
                .put("ordernumber", String.valueOf(System.nanoTime() % 100000000))
                .put("senderlocation", new JSONObject().put("latitude", SENDER_LAT).put("longitude", LNG))
                .put("buyercurrlocation", geo(RECEIVER_LAT, LNG));
    }

    private String order(JSONObject json) throws Exception {
        // Goes through create, so every order is queued for deletion.
        return create("ShopRelatedOrders", json);
    }

    private void trackRow(String orderId, double lat) throws Exception {
        // Each call adds a new TrackOrder row rather than updating one, and every row is queued
        // for deletion.
        create("TrackOrder", new JSONObject().put("orderid", orderId).put("driverid", driverId())
                .put("location", geo(lat, LNG)));
    }

    private String create(String className, JSONObject json) throws Exception {
        // The path is recorded only after the POST returned an objectId. A failed POST therefore
        // leaves nothing to delete.
        String id = master("POST", "classes/" + className, json).getString("objectId");
        fixtures.add("classes/" + className + "/" + id);
        return id;
    }

    private static JSONObject stored(String orderId) {
        try {
            // Checked exceptions are rethrown as AssertionError, so callers need no throws clause
            // and a failed read counts as a test failure.
            return master("GET", "classes/ShopRelatedOrders/" + orderId, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject pointer(String className, String id) throws Exception {
        // Builds a pointer in the REST form, with __type, className and objectId.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    private static JSONObject geo(double lat, double lng) throws Exception {
        // Builds a geo point in the REST form, with __type set to GeoPoint and plain latitude and
        // longitude.
        return new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", lng);
    }
}

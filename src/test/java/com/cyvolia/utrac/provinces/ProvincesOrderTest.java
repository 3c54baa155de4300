/*
 * Robolectric tests cover inter-city orders against a live server. The @Before method shifts the
 * default time zone so the device reads 09:58 local time and looks up the trips' driver. trip
 * creates DriverTrip rows and records their ids, so the @After method can delete them and restore
 * the zone. Tests open StatesActivity, pick the city from the provinces list, wait for its trips,
 * and open the checkout fragment from a trip row. Stored orders are checked by querying
 * ShopRelatedOrders for the signed-in buyer. The shadowed Geocoder resolves only Amman.
 */
package com.cyvolia.utrac.provinces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.fragments.statesUi.StatesActivity;
import com.cyvolia.utrac.buyer.fragments.statesUi.checkOut;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Inter-city orders: provinces, a city's trips from the driver API, the trip's checkout (single and multiple). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProvincesOrderTest.DeviceGeocoder.class)
public class ProvincesOrderTest extends ServerTestSupport {

    /**
     * Destination city of every trip the tests create, and the province row they click.
     */
    private static final String CITY = "Madaba";
    private TimeZone savedZone;
    private final List<String> trips = new ArrayList<>();
    private String driverId;

    /** The device's geocoding service: it knows where the trips' cities are. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if ("Amman".equalsIgnoreCase(name)) {
                Address amman = new Address(Locale.ENGLISH);
                amman.setLocality("Amman");
                amman.setLatitude(31.9539);
                amman.setLongitude(35.9106);
                found.add(amman);
            }
            return found;
        }
    }

    @Before
    public void deviceAtTwoMinutesToTen() throws Exception {
        // the trips' times are read against the device clock; a fixed local time (09:58) keeps the
        // results independent of when the suite runs, and puts a trip 5 minutes ahead in the next hour
        savedZone = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Current UTC time in minutes since midnight, from which the offset that makes local time
        // 09:58 (598 minutes) is derived.
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // Java's % can be negative, so the difference is wrapped twice into 0..1439. Example: at
        // 14:30 UTC, now is 870, 598 - 870 = -272, which wraps to 1168.
        int offset = ((9 * 60 + 58 - now) % 1440 + 1440) % 1440;
        // Offsets over 12 hours are folded to their negative equivalent, so 1168 becomes -272 and
        // the zone is GMT-04:32, putting local time at 09:58.
        if (offset > 720) {
            offset -= 1440;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60)));
        // The first user with this username is taken as the driver of every created trip; the
        // tests later compare each order's driver with this id.
        driverId = find("_User", new JSONObject().put("username", "+962790000201"))
                .getJSONArray("results").getJSONObject(0).getString("objectId");
    }

    @After
    public void restore() throws Exception {
        // The zone is restored before the trips are deleted, so a failed delete cannot leave the
        // suite on the shifted clock.
        TimeZone.setDefault(savedZone);
        for (String id : trips) {
            master("DELETE", "classes/DriverTrip/" + id, null);
        }
    }

    /** A trip from Amman to the city leaving that many minutes from now, as the seed's rows are. */
    private String trip(int minutes) throws Exception {
        // Now truncated to the whole minute plus the given minutes. For example, 09:58:37 local
        // and 5 minutes give 10:03:00.
        Date leaves = new Date(System.currentTimeMillis() / 60000 * 60000 + minutes * 60000L);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // leaving_time is formatted in the shifted default zone, for example "10:03 AM", while
        // schedule_date is sent as UTC ISO. The returned text is what the trip rows show.
        String time = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(leaves);
        trips.add(master("POST", "classes/DriverTrip", new JSONObject()
                .put("driver", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", driverId))
                .put("from_city", "Amman").put("to_city", CITY).put("wallet", 25).put("leaving_time", time)
                .put("schedule_date", new JSONObject().put("__type", "Date").put("iso", iso.format(leaves))))
                .getString("objectId"));
        return time;
    }

    private static View row(RecyclerView list, int textId, String text) {
        // A detached RecyclerView has no children until it is measured and laid out. The
        // 6000-pixel height lets all rows of these short lists be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        // Returns the first laid-out row whose textId view shows exactly the text, and fails the
        // test if no row matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private static Fragment shown(StatesActivity activity) {
        // The nav host's primary navigation fragment is the destination currently shown, such as
        // the checkout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.states_nav_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The provinces screen as the p2p form's provinces button opens it, with the city's trips listed. */
    private static RecyclerView tripsOfTheCity(StatesActivity activity, int count) {
        RecyclerView cities = activity.findViewById(R.id.citiesRec);
        // The provinces list is expected to hold 13 entries before a city is picked.
        assertEquals(13, cities.getAdapter().getItemCount());
        row(cities, R.id.cityName, CITY).findViewById(R.id.cityName).performClick();
        // The trips list may not exist or have an adapter until the city's trips arrive, so null
        // is checked before the count.
        waitFor("trips", () -> {
            RecyclerView d = activity.findViewById(R.id.driversRec);
            return d != null && d.getAdapter() != null && d.getAdapter().getItemCount() == count;
        });
        return activity.findViewById(R.id.driversRec);
    }

    private static StatesActivity open() {
        // The cast makes the null pickup location select putExtra's Parcelable overload, as a bare
        // null would be ambiguous.
        return Robolectric.buildActivity(StatesActivity.class, new Intent(context(), StatesActivity.class)
                .putExtra("pickup_location", (Parcelable) null)).setup().get();
    }

    private static void fill(View form, String phone, String name, String price) {
        ((EditText) form.findViewById(R.id.recipentPhone)).setText(phone);
        ((EditText) form.findViewById(R.id.recipentName)).setText(name);
        ((EditText) form.findViewById(R.id.orderPrice)).setText(price);
    }

    private static CharSequence error(View form, int id) {
        // The form marks a missing field with setError, so the error text is read back from the
        // field.
        return ((EditText) form.findViewById(id)).getError();
    }

    private JSONArray myOrders(ParseUser me) throws Exception {
        // Orders are found by a pointer to the signed-in buyer, so only this test's orders count.
        return find("ShopRelatedOrders", new JSONObject().put("buyer", new JSONObject().put("__type", "Pointer")
                .put("className", "_User").put("objectId", me.getObjectId()))).getJSONArray("results");
    }

    private int ordersCount(ParseUser me) {
        // The checked exception is rethrown as an AssertionError so the count can be polled from
        // waitFor's lambda.
        try {
            return myOrders(me).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTripListTheAppCannotReadIsReportedAsAnError() throws Exception {
        signedInBuyer();
        trip(60);
        // Removing leaving_time from the only trip gives the app a trip list it cannot read, which
        // must end in the "something went wrong" toast.
        master("PUT", "classes/DriverTrip/" + trips.get(0),
                new JSONObject().put("leaving_time", new JSONObject().put("__op", "Delete")));
        ShadowToast.reset();
        StatesActivity activity = open();
        row(activity.findViewById(R.id.citiesRec), R.id.cityName, CITY).findViewById(R.id.cityName).performClick();
        waitFor("the error", () -> "something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tripOpensCheckoutWhichChecksTheFormAndStoresTheOrder() throws Exception {
        ParseUser me = signedInBuyer();
        // With local time 09:58, these trips leave at 09:43, 10:03 and 11:58, which cover gone,
        // too soon and bookable.
        String gone = trip(-15);
        String soon = trip(5);
        String later = trip(120);
        StatesActivity activity = open();
        RecyclerView list = tripsOfTheCity(activity, 3);

        // a trip leaving within 10 minutes, or gone already, does not take orders
        ShadowToast.reset();
        row(list, R.id.leaving, soon).findViewById(R.id.cv).performClick();
        settle(100);
        assertEquals("driver will be leaving soon", ShadowToast.getTextOfLatestToast());
        row(list, R.id.leaving, gone).findViewById(R.id.cv).performClick();
        settle(100);
        assertEquals("driver has already left", ShadowToast.getTextOfLatestToast());

        row(list, R.id.leaving, later).findViewById(R.id.cv).performClick();
        waitFor("checkout", () -> shown(activity) instanceof checkOut);
        View form = shown(activity).requireView();
        // The checkout shows the trip's leaving time and prefills the sender phone with the full
        // username, including "+962".
        assertEquals(later, ((TextView) form.findViewById(R.id.leavingTime)).getText().toString());
        assertEquals(me.getUsername(), ((EditText) form.findViewById(R.id.senderPhone)).getText().toString());

        // phone, name and price are required, the first empty one is marked
        form.findViewById(R.id.submit).performClick();
        // Each submit marks only the first empty field, in the order phone, name, price.
        assertEquals("required", error(form, R.id.recipentPhone));
        fill(form, "791112233", "", "");
        form.findViewById(R.id.submit).performClick();
        assertEquals("required", error(form, R.id.recipentName));
        fill(form, "791112233", "Rana", "");
        form.findViewById(R.id.submit).performClick();
        assertEquals("required", error(form, R.id.orderPrice));
        // Failed submits open no confirmation dialog and store no order.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, myOrders(me).length());

        fill(form, "791112233", "Rana", "12.5");
        form.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Rana", ((TextView) confirm.findViewById(R.id.recipentName2)).getText().toString());
        // The confirmation's pickup address is "Amman", the trip's from city.
        assertEquals("Amman", ((TextView) confirm.findViewById(R.id.pickUpAddress2)).getText().toString());
        confirm.findViewById(R.id.cardView102).performClick();
        waitFor("order placed", () -> ordersCount(me) == 1);
        settle(300);
        // Finishing happens after a delay, so the shadow clock is moved three seconds before
        // checking that the activity finishes with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        JSONArray orders = myOrders(me);
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        assertEquals("person", order.getString("type"));
        assertEquals("created", order.getString("status"));
        assertTrue(order.getBoolean("isState"));
        assertEquals(driverId, order.getJSONObject("driver").getString("objectId"));
        assertEquals("+962791112233", order.getString("buyerphone"));
        assertEquals(12.5, order.getDouble("orderprice"), 0.001);
        // The pickup latitude equals the geocoder's Amman value. The drop-off latitude 31.715318
        // does not come from the geocoder, which knows only Amman.
        assertEquals(31.9539, order.getJSONObject("senderlocation").getDouble("latitude"), 1e-6);
        assertEquals(31.715318, order.getJSONObject("buyercurrlocation").getDouble("latitude"), 1e-6);
        // the fee the screen shows, from the zone the checkout sends
        assertEquals(5.0, order.getDouble("deliveryfee"), 0.001);
    }

    @Test
    public void severalOrdersForOneTripAreSentOneAfterAnother() throws Exception {
        ParseUser me = signedInBuyer();
        String later = trip(120);
        StatesActivity activity = open();
        row(tripsOfTheCity(activity, 1), R.id.leaving, later).findViewById(R.id.cv).performClick();
        waitFor("checkout", () -> shown(activity) instanceof checkOut);
        View form = shown(activity).requireView();

        fill(form, "791112233", "Rana", "10");
        // Adding more orders keeps the filled order, shows "Order : 1" and clears the form for the
        // next recipient.
        form.findViewById(R.id.addMoreOrders).performClick();
        assertEquals("Order : 1", ((TextView) form.findViewById(R.id.textView116)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.recipentName)).getText().toString());
        fill(form, "791112244", "Omar", "12.5");
        form.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cardView102).performClick();
        // The total dialog sums the prices of both orders: 10 + 12.5 = 22.5.
        Dialog total = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.total_price) + " : 22.5",
                ((TextView) total.findViewById(R.id.totalPriceStates)).getText().toString());
        total.findViewById(R.id.cardView10).performClick();
        // The orders are sent one after another. The clock is moved three seconds after the first
        // appears before the second is awaited, and the activity finishes only after both.
        waitFor("first order", () -> ordersCount(me) == 1);
        settle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("second order", () -> ordersCount(me) == 2);
        settle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());

        JSONArray orders = myOrders(me);   // newest first
        assertEquals("Omar", orders.getJSONObject(0).getString("buyername"));
        assertEquals("Rana", orders.getJSONObject(1).getString("buyername"));
        for (int i = 0; i < 2; i++) {
            JSONObject order = orders.getJSONObject(i);
            assertTrue(order.getBoolean("isState"));
            // Orders sent from the multiple-order flow are stored with type "shop", while the
            // single checkout above stores "person".
            assertEquals("shop", order.getString("type"));
            assertEquals(5.0, order.getDouble("deliveryfee"), 0.001);
            assertEquals(driverId, order.getJSONObject("driver").getString("objectId"));
            assertEquals("Amman", order.getString("sender_full_address"));
        }
    }
}

/*
 * Robolectric tests that drive the buyer home screen through choosing a delivery location, either
 * the device's current position or a saved address read from the server. They check the header
 * text and the LocationEntity that the app keeps in shared preferences. The helpers seed
 * FavLocation rows through master, fake the device's last GPS fix, and lay out a RecyclerView so
 * that its rows exist. DeviceGeocoder's static list is shared by every Geocoder, so a test fills
 * it before it builds the activity. Robolectric calls its @Resetter between tests, so one test's
 * addresses do not carry into the next.
 */
package com.cyvolia.utrac.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.ShopsActivity;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.buyer.fragments.NewLocationBottomSheet;
import com.cyvolia.utrac.signup.activities.WelcomeActivity;
import com.google.gson.Gson;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** From the home header, the device's current location or a saved address becomes the delivery location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeliveryLocationTest.DeviceGeocoder.class)
public class DeliveryLocationTest extends ServerTestSupport {

    /**
     * The device's geocoding service: every Geocoder answers with the addresses given here (Robolectric's
     * own ShadowGeocoder keeps its answers per instance, and the sheet makes a new Geocoder per lookup).
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The list is static so that the new Geocoder the sheet makes for each lookup sees the
         * same answers. Tests add to it directly.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns a copy of the first maxResults entries. One stored address with maxResults 1
            // gives that address, and an empty list gives an empty answer, which the second test
            // uses as "no address here". The copy keeps callers from changing the shared list.
            return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
        }

        @Resetter
        public static void reset() {
            addresses = new ArrayList<>();
        }
    }

    /**
     * Posts a FavLocation owned by the user through a _User pointer and returns the new objectId.
     * The description is the title plus " street", so "Work" becomes "Work street". A 0,0
     * geolocation marks an address without a position, which the lists are expected to leave out.
     */
    static String favLocation(ParseUser user, String title, double lat, double lng, boolean primary) throws Exception {
        return master("POST", "classes/FavLocation", new JSONObject()
                .put("user", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", user.getObjectId()))
                .put("locationtitle", title).put("locationdescription", title + " street").put("locationarea", "Amman")
                .put("locationnote", "")
                .put("geolocation", new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", lng))
                .put("default", primary).put("deleted", false)).getString("objectId");
    }

    /** The device reports this position as its last fix, with the location permission granted. */
    public static void deviceAt(double lat, double lng) {
        // Grants the permission before the fix is set, so code that checks the permission can read
        // the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 4000 pixels so that view holders get
     * bound. Without this, findViewHolderForAdapterPosition returns null and the call fails. A
     * position that does not fit in 4000 pixels fails the same way.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowTitle(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    static LocationEntity storedLocation() {
        // Reads the JSON stored under "UserLocation" in "locationPref". Gson returns null for a
        // null string, so an empty store gives null, as the second test asserts.
        String json = context().getSharedPreferences("locationPref", Context.MODE_PRIVATE).getString("UserLocation", null);
        return new Gson().fromJson(json, LocationEntity.class);
    }

    @Test
    public void currentLocationOrASavedAddressBecomesTheDeliveryLocation() throws Exception {
        ParseUser buyer = signedInBuyer();
        // Order of creation matters. Gym is the oldest and Nowhere has no position, so the sheet
        // is expected to show Home, then Work.
        favLocation(buyer, "Gym", 31.90, 35.85, false);
        String work = favLocation(buyer, "Work", 31.97, 35.88, false);
        favLocation(buyer, "Home", 31.95, 35.91, true);
        favLocation(buyer, "Nowhere", 0, 0, false);
        // The fix and the geocoded street share coordinates, so the stored latitude and longitude
        // can be checked against one pair.
        deviceAt(31.9566, 35.9457);
        Address street = new Address(Locale.getDefault());
        street.setFeatureName("Rainbow Street");
        street.setAddressLine(0, "Rainbow Street, Amman");
        street.setAdminArea("Amman");
        street.setLatitude(31.9566);
        street.setLongitude(35.9457);
        DeviceGeocoder.addresses.add(street);

        ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class).setup().get();
        settle(200);
        TextView header = shops.findViewById(R.id.locationTitle);
        assertEquals("No Location", header.getText().toString());

        shops.findViewById(R.id.selectLocation).performClick();
        settle(100);
        NewLocationBottomSheet sheet = (NewLocationBottomSheet) shops.getSupportFragmentManager().findFragmentByTag("newAddressLocation");
        RecyclerView saved = sheet.requireView().findViewById(R.id.rec);
        // the two newest saved addresses with a position
        waitFor("saved addresses", () -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 2);
        assertEquals("Home", rowTitle(saved, 0));
        assertEquals("Work", rowTitle(saved, 1));

        sheet.requireView().findViewById(R.id.deliverToCurrentLocation).performClick();
        // The header is polled because it changes only after the lookup finishes, not within the
        // click.
        waitFor("current location", () -> header.getText().toString().equals("Rainbow Street"));
        LocationEntity current = storedLocation();
        assertEquals("Rainbow Street", current.getTitle());
        assertEquals("Rainbow Street, Amman", current.getDescription());
        assertEquals(31.9566, current.getLocation().latitude, 0.00001);
        assertEquals(35.9457, current.getLocation().longitude, 0.00001);

        // Row 1 is Work. Choosing it replaces the current location and closes the sheet, as the
        // checks below assert.
        row(saved, 1).findViewById(R.id.addressCard).performClick();
        settle(100);
        assertEquals("Work", header.getText().toString());
        assertEquals(work, storedLocation().getObjectId());
        assertEquals(31.97, storedLocation().getLocation().latitude, 0.00001);
        assertNull(shops.getSupportFragmentManager().findFragmentByTag("newAddressLocation"));

        // the home shows the stored delivery location when it opens again
        ShopsActivity again = Robolectric.buildActivity(ShopsActivity.class).setup().get();
        settle(100);
        assertEquals("Work", ((TextView) again.findViewById(R.id.locationTitle)).getText().toString());
    }

    @Test
    public void aCurrentPlaceWithNoAddressIsReportedAndLeavesTheDeliveryLocation() throws Exception {
        signedInBuyer();
        deviceAt(31.9566, 35.9457);
        // With no addresses, the geocoder answers with an empty list.
        DeviceGeocoder.reset();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("the launcher to route", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        // The home is built from the intent the launcher started, so it runs with whatever the
        // launcher routed.
        ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        settle(200);
        shops.findViewById(R.id.selectLocation).performClick();
        settle(100);
        NewLocationBottomSheet sheet = (NewLocationBottomSheet) shops.getSupportFragmentManager().findFragmentByTag("newAddressLocation");
        sheet.requireView().findViewById(R.id.deliverToCurrentLocation).performClick();
        waitFor("the report", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(shops.getString(R.string.please_choose_a_location), ShadowToast.getTextOfLatestToast());
        assertEquals("No Location", ((TextView) shops.findViewById(R.id.locationTitle)).getText().toString());
        // Nothing was stored, so storedLocation gives null.
        assertNull(storedLocation());
    }
}

/*
 * Robolectric tests for saved addresses. They cover adding one from the map picker, deleting and
 * choosing one in the settings list, starring and unstarring search results, and the manage
 * screen's primary, delete and add flow with its input checks. They reuse the DeliveryLocationTest
 * helpers to seed favourites, fake the fix, bind rows and read the stored location. Server state
 * is checked by querying FavLocation through find. Server writes happen after the clicks return,
 * so most checks poll with waitFor rather than assert at once. Local helpers press dialog buttons,
 * star a result row, and pick one started-for-result intent out of the queue.
 */
package com.cyvolia.utrac.locations;

import static com.cyvolia.utrac.locations.DeliveryLocationTest.deviceAt;
import static com.cyvolia.utrac.locations.DeliveryLocationTest.favLocation;
import static com.cyvolia.utrac.locations.DeliveryLocationTest.row;
import static com.cyvolia.utrac.locations.DeliveryLocationTest.rowTitle;
import static com.cyvolia.utrac.locations.DeliveryLocationTest.storedLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.AddNewAddress1;
import com.cyvolia.utrac.buyer.activities.AddNewAddress2;
import com.cyvolia.utrac.buyer.activities.LocationPickerMapActivity2;
import com.cyvolia.utrac.buyer.activities.LocationPickerSearchActivity;
import com.cyvolia.utrac.buyer.activities.ManageAddressLocationsActivity;
import com.cyvolia.utrac.buyer.activities.ShopsActivity;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.buyer.fragments.NewLocationBottomSheet;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.net.GeocoderPlacesClient;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/** Saved addresses: add on the map, star a search result, set primary, delete, and the input checks. */
@RunWith(RobolectricTestRunner.class)
public class SavedAddressesTest extends ServerTestSupport {

    /**
     * Queries every FavLocation whose user pointer matches. Any failure is rethrown as
     * AssertionError, so callers such as the waitFor lambdas need no checked-exception handling.
     */
    private static JSONArray favourites(ParseUser user) {
        try {
            JSONObject found = find("FavLocation", new JSONObject().put("user", new JSONObject()
                    .put("__type", "Pointer").put("className", "_User").put("objectId", user.getObjectId())));
            // A reply without "results" counts as no addresses.
            return found.has("results") ? found.getJSONArray("results") : new JSONArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The user's saved address with that title on the server, or null. */
    private static JSONObject favourite(ParseUser user, String title) {
        // The query has no filter on "deleted", so soft-deleted rows still come back. The tests
        // rely on this to read their "deleted" flag. With duplicate titles, the first row in
        // server order wins.
        JSONArray all = favourites(user);
        for (int i = 0; i < all.length(); i++) {
            if (title.equals(all.optJSONObject(i).optString("locationtitle"))) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * `which` is a DialogInterface button constant. The latest dialog may be an AppCompat or a
     * platform AlertDialog, so both are handled. Any other dialog type fails the cast. The short
     * settle lets the click's work run.
     */
    private static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle(50);
    }

    /** The next activity this one started for a result, if it is of that class (other starts are passed over). */
    private static Intent startedFor(Activity activity, Class<?> screen) {
        // Each call consumes the next queued intent. Intents for other screens, or with no
        // component, are dropped for good. When the queue is empty it returns null, so a waitFor
        // around it retries.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
             (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
                return next.intent;
            }
        }
        return null;
    }

    /**
     * Taps the row's star and, when a title is given, types it into the dialog before confirming.
     * A null title confirms with the field left as the dialog shows it, which exercises the title
     * check.
     */
    private static void star(RecyclerView results, int position, String title) {
        row(results, position).findViewById(R.id.favouriteImage).performClick();
        if (title != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.titleText)).setText(title);
        }
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addressPickedOnTheMapIsSavedListedAndChosen() throws Exception {
        ParseUser buyer = signedInBuyer();
        // The saved geolocation is expected to equal this fix, since nothing on the map is moved.
        deviceAt(31.956, 35.915);
        ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class).setup().get();
        settle(200);
        shops.findViewById(R.id.selectLocation).performClick();
        settle(100);
        NewLocationBottomSheet sheet = (NewLocationBottomSheet) shops.getSupportFragmentManager().findFragmentByTag("newAddressLocation");
        RecyclerView saved = sheet.requireView().findViewById(R.id.rec);
        waitFor("no saved addresses yet", () -> saved.getAdapter() != null);
        assertEquals(0, saved.getAdapter().getItemCount());

        sheet.requireView().findViewById(R.id.newAddress).performClick();
        Intent pick = shadowOf(shops).getNextStartedActivityForResult().intent;
        assertEquals(LocationPickerMapActivity2.class.getName(), pick.getComponent().getClassName());
        LocationPickerMapActivity2 map = Robolectric.buildActivity(LocationPickerMapActivity2.class, pick).setup().get();
        settle(300);
        // The first confirm only reveals the details form, as asserted next. The second confirm
        // saves.
        map.findViewById(R.id.confirmLocationButton).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.locDetails).getVisibility());
        ((EditText) map.findViewById(R.id.title_edit)).setText("Work");
        ((EditText) map.findViewById(R.id.building_edit2)).setText("Tower 5");
        map.findViewById(R.id.confirmLocationButton).performClick();
        waitFor("saved on the map", map::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

        JSONObject work = favourite(buyer, "Work");
        assertNotNull(work);
        assertEquals("Tower 5", work.getString("building"));
        assertEquals(31.956, work.getJSONObject("geolocation").getDouble("latitude"), 0.00001);
        assertEquals(35.915, work.getJSONObject("geolocation").getDouble("longitude"), 0.00001);
        // An address added this way is not primary.
        assertFalse(work.getBoolean("default"));

        // Hands the picker's result back to the home as if it were returning. The header and the
        // stored location are asserted right away, but the list refresh is polled.
        shadowOf(shops).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("Work", ((TextView) shops.findViewById(R.id.locationTitle)).getText().toString());
        assertEquals(work.getString("objectId"), storedLocation().getObjectId());
        waitFor("listed", () -> saved.getAdapter().getItemCount() == 1);
        assertEquals("Work", rowTitle(saved, 0));
    }

    @Test
    public void savedLocationsScreenDeletesAndChoosesAnAddress() throws Exception {
        ParseUser buyer = signedInBuyer();
        String home = favLocation(buyer, "Home", 31.95, 35.91, true);
        favLocation(buyer, "Work", 31.97, 35.88, false);
        // At 0,0 this address is expected to be left out of the list.
        favLocation(buyer, "Nowhere", 0, 0, false);
        ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class).setup().get();
        NavHostFragment host = (NavHostFragment) shops.getSupportFragmentManager().findFragmentById(R.id.shops_nav_host_fragment);
        NavController nav = host.getNavController();
        settle(200);
        nav.navigate(R.id.action_shopsMainFragment_to_settings);
        settle(100);
        // The host's primary navigation fragment is the screen on display, here the settings
        // screen.
        host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(R.id.SavedAddress).performClick();
        settle(200);
        RecyclerView list = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(R.id.recAddresses);
        // newest first; an address without a position is left out
        waitFor("saved addresses", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Work", rowTitle(list, 0));
        assertEquals("Home", rowTitle(list, 1));

        // Delete asks for confirmation first. The row is soft-deleted through the "deleted" flag
        // rather than removed from the server.
        row(list, 0).findViewById(R.id.removeLay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesLay).performClick();
        waitFor("deleted", () -> favourite(buyer, "Work").optBoolean("deleted"));
        waitFor("row removed", () -> list.getAdapter().getItemCount() == 1);

        // After Work is deleted, Home is the only row. Choosing it returns to the main destination
        // and makes it the delivery location.
        row(list, 0).findViewById(R.id.addressCard).performClick();
        settle(200);
        assertEquals(R.id.shopsMainFragment, nav.getCurrentDestination().getId());
        assertEquals(home, storedLocation().getObjectId());
        assertEquals("Home", ((TextView) shops.findViewById(R.id.locationTitle)).getText().toString());
    }

    @Test
    public void searchResultIsStarredAsFavouriteAndUnstarred() throws Exception {
        ParseUser buyer = signedInBuyer();
        // Its title contains the query, so this favourite is listed before any place result.
        favLocation(buyer, "Abdali flat", 31.95, 35.91, false);
        Address found = new Address(Locale.getDefault());
        found.setFeatureName("Abdali Boulevard");
        found.setAddressLine(0, "Abdali Boulevard, Amman");
        found.setCountryCode("JO");
        found.setLatitude(31.963);
        found.setLongitude(35.909);
        // The shared geocoder's shadow answers every reverse lookup with this single address.
        shadowOf(GeocoderPlacesClient.sharedGeocoder(context())).setFromLocation(Collections.singletonList(found));
        deviceAt(31.956, 35.915);

        LocationPickerMapActivity2 map = Robolectric.buildActivity(LocationPickerMapActivity2.class).setup().get();
        map.findViewById(R.id.cv_location_picker).performClick();
        Intent open = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(LocationPickerSearchActivity.class.getName(), open.getComponent().getClassName());
        LocationPickerSearchActivity search = Robolectric.buildActivity(LocationPickerSearchActivity.class, open).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_search);
        // Before any query, only the user's favourites are listed.
        waitFor("favourites", () -> results.getAdapter().getItemCount() == 1);

        SearchView query = search.findViewById(R.id.searchView);
        query.setQuery("Abdali", false);
        waitFor("favourites first, then places", () -> results.getAdapter().getItemCount() == 2);
        assertEquals("Abdali flat", ((TextView) row(results, 0).findViewById(R.id.titleText)).getText().toString());
        assertEquals("Abdali Boulevard", ((TextView) row(results, 1).findViewById(R.id.titleText)).getText().toString());

        // a favourite needs a title
        star(results, 1, null);
        // The wait gives a save time to reach the server. The count staying at 1 shows that an
        // untitled favourite was refused.
        settle(500);
        assertEquals(1, favourites(buyer).length());

        star(results, 1, "Office");
        waitFor("favourite saved", () -> favourite(buyer, "Office") != null);
        JSONObject office = favourite(buyer, "Office");
        assertEquals("Abdali Boulevard", office.getString("locationarea"));
        assertEquals(31.963, office.getJSONObject("geolocation").getDouble("latitude"), 0.00001);
        // Once starred, the place row shows the favourite's title instead of the place name.
        waitFor("marked as favourite", () -> ((TextView) row(results, 1).findViewById(R.id.titleText)).getText().toString().equals("Office"));

        // starring a favourite removes it
        row(results, 1).findViewById(R.id.favouriteImage).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("favourite removed", () -> favourite(buyer, "Office").optBoolean("deleted"));
        waitFor("row removed", () -> results.getAdapter().getItemCount() == 1);

        // picking a place returns its position
        query.setQuery("Abdali Boulevard", false);
        waitFor("places", () -> results.getAdapter().getItemCount() == 1
                && ((TextView) row(results, 0).findViewById(R.id.titleText)).getText().toString().equals("Abdali Boulevard"));
        row(results, 0).performClick();
        waitFor("picked", search::isFinishing);
        // The picked place comes back as a LocationEntity under "location_result".
        LocationEntity picked = shadowOf(search).getResultIntent().getParcelableExtra("location_result");
        assertEquals("Abdali Boulevard", picked.getTitle());
        assertEquals(31.963, picked.getLocation().latitude, 0.00001);
    }

    @Test
    public void manageAddressesSetsOnePrimaryDeletesAndAddsWithChecks() throws Exception {
        ParseUser buyer = signedInBuyer();
        favLocation(buyer, "Home", 31.95, 35.91, true);
        favLocation(buyer, "Work", 31.97, 35.88, false);
        ManageAddressLocationsActivity manage = Robolectric.buildActivity(ManageAddressLocationsActivity.class).setup().get();
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        waitFor("addresses", () -> list.getAdapter().getItemCount() == 2);
        // newest first
        assertEquals("Work", ((TextView) row(list, 0).findViewById(R.id.textView28)).getText().toString());

        // Each row's card is tapped before its action button.
        row(list, 0).findViewById(R.id.cardView).performClick();
        row(list, 0).findViewById(R.id.setAsPrimaryButton).performClick();
        // Both conditions are checked together, so the test passes only when exactly one of the
        // two addresses is primary.
        waitFor("one primary", () -> favourite(buyer, "Work").optBoolean("default")
                && !favourite(buyer, "Home").optBoolean("default"));

        row(list, 1).findViewById(R.id.cardView).performClick();
        // Row 1 is Home here, because rows are newest first.
        row(list, 1).findViewById(R.id.button3).performClick();
        waitFor("deleted", () -> favourite(buyer, "Home").optBoolean("deleted"));
        waitFor("list reloaded", () -> list.getAdapter().getItemCount() == 1);

        manage.findViewById(R.id.button5).performClick();
        Intent add = shadowOf(manage).getNextStartedActivity();
        assertEquals(AddNewAddress1.class.getName(), add.getComponent().getClassName());
        // no marker without the device location
        AddNewAddress1 noMarker = Robolectric.buildActivity(AddNewAddress1.class, add).setup().get();
        noMarker.findViewById(R.id.button9).performClick();
        assertEquals(context().getString(R.string.please_choose_a_location), ShadowToast.getTextOfLatestToast());

        deviceAt(31.9545, 35.9110);
        // The same intent is reused for a second instance now that the device has a fix.
        AddNewAddress1 onMap = Robolectric.buildActivity(AddNewAddress1.class, add).setup().get();
        settle(300);
        onMap.findViewById(R.id.button9).performClick();
        // A one-element array lets the lambda hand out the intent it found while staying
        // effectively final.
        Intent[] started = new Intent[1];
        waitFor("address of the marker", () -> (started[0] = startedFor(onMap, AddNewAddress2.class)) != null);
        Intent details = started[0];
        assertEquals(AddNewAddress2.class.getName(), details.getComponent().getClassName());
        // The marker sent to the details form is the device fix.
        LatLng marker = details.getParcelableExtra("location");
        assertEquals(31.9545, marker.latitude, 0.00001);

        AddNewAddress2 form = Robolectric.buildActivity(AddNewAddress2.class, details).setup().get();
        EditText address = form.findViewById(R.id.addressText);
        // The address field fills in after the marker's lookup, not at setup.
        waitFor("address filled", () -> address.getText().length() > 0);
        // Saving with the title still empty shows the title-and-address message.
        form.findViewById(R.id.button10).performClick();
        assertEquals(context().getString(R.string.please_write_title_and_address), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.titleText)).setText("Gym");
        form.findViewById(R.id.button10).performClick();
        waitFor("saved", form::isFinishing);
        // Delivers the form's result to the map screen, which finishes and passes on the new
        // entity under "location_entity".
        shadowOf(onMap).receiveResult(details, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(onMap.isFinishing());
        LocationEntity added = shadowOf(onMap).getResultIntent().getParcelableExtra("location_entity");

        JSONObject gym = favourite(buyer, "Gym");
        assertEquals(gym.getString("objectId"), added.getObjectId());
        // The stored description is whatever text the form filled in.
        assertEquals(address.getText().toString(), gym.getString("locationdescription"));
        assertEquals(31.9545, gym.getJSONObject("geolocation").getDouble("latitude"), 0.00001);
        assertFalse(gym.getBoolean("default"));
    }
}

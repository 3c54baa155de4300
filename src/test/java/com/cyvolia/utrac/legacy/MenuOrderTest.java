/*
 * Builds a menu order the way a buyer reaches it: from the legacy home's first place, through its
 * info screen, into MenuActivity. The first test checks the empty-cart refusal, the quantity
 * buttons and running total, the missing-location refusal, an out-of-zone refusal, and the fee and
 * total for an Amman drop-off. It then stores the order and reads its price, fee, lines and
 * location back from the server. The second test quotes a fee in Amman, then moves the drop-off to
 * Aqaba, and checks that the order is refused and that no order rows of either class are written.
 * pickLocation ties the picker's result back into the menu activity, because the test builds each
 * started activity by hand.
 */
package com.cyvolia.utrac.legacy;

import static com.cyvolia.utrac.locations.DeliveryLocationTest.deviceAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.BuyerHomeActivity;
import com.cyvolia.utrac.buyer.activities.LocationPickerMapActivity;
import com.cyvolia.utrac.buyer.activities.MenuActivity;
import com.cyvolia.utrac.buyer.activities.MoreInfoActivity;
import com.cyvolia.utrac.buyer.adapters.PlaceAdapter;
import com.cyvolia.utrac.buyer.fragments.ConfirmMenuOrderFragment;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A menu order from a place's info screen: quantities, cart and location checks, checkout. */
@RunWith(RobolectricTestRunner.class)
public class MenuOrderTest extends ServerTestSupport {

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Whether the activity has started the legacy home (earlier starts are passed over). */
    private static boolean startedHome(Activity activity) {
        // Drains the activity's queue of started intents until it finds one for BuyerHomeActivity.
        // Each call consumes what it reads, so inside waitFor a later poll sees only starts made
        // after the earlier ones, and a false result has emptied the queue.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(BuyerHomeActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The delivery location from the map picker, at the device's position. */
    private static void pickLocation(MenuActivity menu, ConfirmMenuOrderFragment confirm, double lat, double lng, String title) {
        // deviceAt comes from DeliveryLocationTest and puts the device at the given coordinates
        // before the picker opens.
        deviceAt(lat, lng);
        confirm.requireView().findViewById(R.id.locationCardView).performClick();
        // The location card starts the picker for a result. The test must build the picker itself
        // and hand its result back later.
        Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(LocationPickerMapActivity.class.getName(), pick.getComponent().getClassName());
        LocationPickerMapActivity picker = Robolectric.buildActivity(LocationPickerMapActivity.class, pick).setup().get();
        settle(300);
        // The confirm button is pressed once before the title is typed and once after. After the
        // second press the picker must finish with RESULT_OK, even with the empty title used for
        // the Aqaba point.
        picker.findViewById(R.id.confirmLocationButton).performClick();
        ((EditText) picker.findViewById(R.id.title_edit)).setText(title);
        picker.findViewById(R.id.confirmLocationButton).performClick();
        waitFor("picked", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivering the picker's result intent to the menu activity is what lets the confirmation
        // dialog show the chosen location and quote its fee.
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** The app's way in: home list -> more info -> order from the menu of Cafe Amman. */
    private static MenuActivity cafeAmmanMenu() {
        // Follows the same screens a buyer does, so the menu is opened with whatever extras the
        // info screen puts in its intent.
        BuyerHomeActivity home = Robolectric.buildActivity(BuyerHomeActivity.class).setup().get();
        RecyclerView places = home.findViewById(R.id.recyclerView);
        // The adapter is checked for null first, because the list may have no adapter until the
        // places have loaded.
        waitFor("places", () -> places.getAdapter() != null && places.getAdapter().getItemCount() == 3);
        assertEquals("Cafe Amman", ((PlaceAdapter) places.getAdapter()).getItem(0).getTitleText());
        LegacyHomeTest.row(places, 0).findViewById(R.id.relativeLayout3).performClick();
        MoreInfoActivity info = Robolectric.buildActivity(MoreInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.floatingActionButton4).performClick();
        return Robolectric.buildActivity(MenuActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
    }

    @Test
    public void menuOrderChecksCartAndLocationThenStoresTheOrder() throws Exception {
        ParseUser buyer = signedInBuyer();
        MenuActivity menu = cafeAmmanMenu();
        RecyclerView items = menu.findViewById(R.id.menuRecycler);
        waitFor("menu items", () -> items.getAdapter().getItemCount() == 2);
        TextView total = menu.findViewById(R.id.textView176);

        menu.findViewById(R.id.confirmOrderButton).performClick();
        assertEquals("Please add items to your cart", ShadowToast.getTextOfLatestToast());
        // With an empty cart, the confirmation dialog is never added under the "dialog" tag.
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("dialog"));

        // Margherita Pizza 4 JD, Espresso 1 JD
        LegacyHomeTest.row(items, 0).findViewById(R.id.floatingActionButton5).performClick();
        LegacyHomeTest.row(items, 0).findViewById(R.id.floatingActionButton5).performClick();
        LegacyHomeTest.row(items, 1).findViewById(R.id.floatingActionButton5).performClick();
        // Two pizzas at 4 JD plus one espresso at 1 JD give 2 × 4 + 1 = 9, shown with three
        // decimals as "9.000 JD".
        assertEquals("9.000 JD", text(total));
        LegacyHomeTest.row(items, 1).findViewById(R.id.floatingActionButton6).performClick();
        LegacyHomeTest.row(items, 1).findViewById(R.id.floatingActionButton6).performClick();
        // Two decrements on the single espresso take it from 1 to 0, and the second one has no
        // effect: the total is 8.000 and the quantity field shows "0". Quantities never go below
        // zero.
        assertEquals("8.000 JD", text(total));
        assertEquals("0", text((EditText) LegacyHomeTest.row(items, 1).findViewById(R.id.editText11)));
        LegacyHomeTest.row(items, 1).findViewById(R.id.floatingActionButton5).performClick();
        assertEquals("9.000 JD", text(total));

        menu.findViewById(R.id.confirmOrderButton).performClick();
        settle(50);
        ConfirmMenuOrderFragment confirm = (ConfirmMenuOrderFragment) menu.getSupportFragmentManager().findFragmentByTag("dialog");
        // a header row and the two ordered items
        assertEquals(3, ((ListView) confirm.requireView().findViewById(R.id.menuList)).getAdapter().getCount());
        // The dialog repeats the cart total of 9.000 JD before any fee is added.
        assertEquals("9.000 JD", text(confirm.requireView().findViewById(R.id.textView177)));
        confirm.requireView().findViewById(R.id.confirmOrderButton).performClick();
        assertEquals("Please choose delivery location", ShadowToast.getTextOfLatestToast());

        // a delivery point in Aqaba, outside every delivery zone, is refused
        pickLocation(menu, confirm, 29.5321, 35.0063, "");
        // Dialogs are reset so that getLatestDialog returns the confirmation alert raised by this
        // press, not one left from the picker.
        ShadowDialog.reset();
        confirm.requireView().findViewById(R.id.confirmOrderButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> "Drop off is too far!".equals(ShadowToast.getTextOfLatestToast()));

        pickLocation(menu, confirm, 31.96, 35.90, "Office");
        assertEquals("Office", text(confirm.requireView().findViewById(R.id.textView118)));
        TextView fee = confirm.requireView().findViewById(R.id.textView172);
        TextView withFee = confirm.requireView().findViewById(R.id.textView176);
        // The fee is fetched after the location is picked, so the test waits until the fee field
        // ends in " JD" before parsing the number from it.
        waitFor("delivery fee", () -> text(fee).endsWith(" JD"));
        double deliveryFee = Double.parseDouble(text(fee).replace(" JD", ""));
        assertTrue(deliveryFee > 0);
        // The total with fee uses two decimals in the English locale. For example, a fee of 1.5
        // gives "10.50 JD", because 1.5 + 9 = 10.5.
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.2f JD", deliveryFee + 9), text(withFee));

        ShadowDialog.reset();
        confirm.requireView().findViewById(R.id.confirmOrderButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A stored order returns the buyer to the legacy home, which startedHome detects among the
        // started intents.
        waitFor("back home", () -> startedHome(menu));
        assertEquals("Order placed successfully!", ShadowToast.getTextOfLatestToast());

        // Orders are matched on a Parse pointer to the buyer's _User row.
        JSONObject me = new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", buyer.getObjectId());
        JSONArray orders = find("MenuOrder", new JSONObject().put("user", me)).getJSONArray("results");
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        // The stored order_price is the 9 JD cart without the fee, and delivery holds the fee
        // parsed from the dialog.
        assertEquals(9.0, order.getDouble("order_price"), 0.001);
        assertEquals(deliveryFee, order.getDouble("delivery"), 0.001);
        assertEquals("Cash", order.getString("payment_method"));
        JSONArray lines = order.getJSONArray("order");
        assertEquals(2, lines.length());
        assertEquals("Margherita Pizza", lines.getJSONObject(0).getString("title"));
        assertEquals(2, lines.getJSONObject(0).getInt("quantity"));
        // Lines follow the menu order, so the second line is the espresso, with quantity 1.
        assertEquals(1, lines.getJSONObject(1).getInt("quantity"));
        assertEquals(31.96, order.getJSONObject("location").getDouble("latitude"), 0.0001);
    }

    @Test
    public void aDropOffOutsideTheZoneQuotedBeforeIsRefusedAndNothingStored() throws Exception {
        ParseUser buyer = signedInBuyer();
        MenuActivity menu = cafeAmmanMenu();
        RecyclerView items = menu.findViewById(R.id.menuRecycler);
        waitFor("menu items", () -> items.getAdapter().getItemCount() == 2);
        LegacyHomeTest.row(items, 0).findViewById(R.id.floatingActionButton5).performClick();
        menu.findViewById(R.id.confirmOrderButton).performClick();
        settle(50);
        ConfirmMenuOrderFragment confirm = (ConfirmMenuOrderFragment) menu.getSupportFragmentManager().findFragmentByTag("dialog");
        pickLocation(menu, confirm, 31.96, 35.90, "Office");
        TextView fee = confirm.requireView().findViewById(R.id.textView172);
        // The Amman quote has to arrive before the drop-off moves, so the dialog really holds a
        // fee for the earlier zone.
        waitFor("delivery fee", () -> text(fee).endsWith(" JD"));

        // the Aqaba lookup fails, and the dialog keeps the Amman zone it was quoted
        pickLocation(menu, confirm, 29.5321, 35.0063, "Beach");
        // The latest dialog right after the pick is the lookup's progress dialog. Waiting for it
        // to close makes sure the lookup has ended before the order is confirmed.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("zone lookup", () -> !loading.isShowing());
        // Dialogs and toasts are reset so that only the confirmation alert and a toast raised
        // after this press can satisfy the checks below.
        ShadowDialog.reset();
        ShadowToast.reset();
        confirm.requireView().findViewById(R.id.confirmOrderButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> "Drop off is too far!".equals(ShadowToast.getTextOfLatestToast()));
        // No BuyerHomeActivity start may follow the refusal, since that start is what a stored
        // order causes.
        assertFalse(startedHome(menu));
        JSONObject me = new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", buyer.getObjectId());
        // Neither a MenuOrder nor a ShopRelatedOrders row may exist for the buyer.
        assertEquals(0, find("MenuOrder", new JSONObject().put("user", me)).getJSONArray("results").length());
        assertEquals(0, find("ShopRelatedOrders", new JSONObject().put("buyer", me)).getJSONArray("results").length());
    }
}

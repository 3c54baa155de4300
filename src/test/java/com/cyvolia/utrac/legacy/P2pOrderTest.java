/*
 * Exercises the person-to-person order flow across three activities and a confirmation dialog,
 * building each started activity by hand from the previous one's for-result intent. Saved
 * locations and the receiving user are written straight to the server with master, and the buyer
 * fees are copied from the server config into the app's preferences before the sender screen
 * opens. The helpers work the location dropdown the way a tap does, picking an entry by its text
 * and then firing the item click. The tests cover the sender's refusals, the full flow stored as a
 * "person" row in ShopRelatedOrders, dismissing the confirmation while the save is under way, and
 * a sender place found through the Places search screen.
 */
package com.cyvolia.utrac.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.BuyerAddOrderInfo;
import com.cyvolia.utrac.buyer.activities.BuyerAddOrderReceiver;
import com.cyvolia.utrac.buyer.activities.BuyerAddOrderSender;
import com.cyvolia.utrac.buyer.fragments.BuyerAddOrderConfirmation;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.main.helpers.Fee;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.google.android.libraries.places.api.net.GeocoderPlacesClient;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** The step-by-step person-to-person order: sender, receiver, info and confirmation, with the sender checks. */
@RunWith(RobolectricTestRunner.class)
public class P2pOrderTest extends ServerTestSupport {

    /**
     * Builds the JSON form of a Parse pointer used both in request bodies and in query conditions.
     */
    private static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    /**
     * Writes a FavLocation row for the given user with the master call and returns its objectId.
     * The description is the title plus " street", the area is Amman, and the row is neither
     * default nor deleted.
     */
    private static String favLocation(String userId, String title, double lat, double lng) throws Exception {
        return master("POST", "classes/FavLocation", new JSONObject()
                .put("user", pointer("_User", userId)).put("locationtitle", title)
                .put("locationdescription", title + " street").put("locationarea", "Amman").put("locationnote", "")
                .put("geolocation", new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", lng))
                .put("default", false).put("deleted", false)).getString("objectId");
    }

    private static void choose(RadioGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Checks the button whose label matches exactly. With no match, nothing is checked and
            // the group keeps its state.
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(label)) {
                group.check(group.getChildAt(i).getId());
            }
        }
    }

    private static String toastAfter(Runnable action) {
        // Resetting first means a null result shows the action raised no toast, rather than
        // returning an older one.
        ShadowToast.reset();
        action.run();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String entry(AutoCompleteTextView spinner, int position) {
        return spinner.getAdapter().getItem(position).toString();
    }

    /** Entries as the dropdown shows them once a tap focuses the spinner (focus refilters its list). */
    private static List<String> entries(AutoCompleteTextView spinner) {
        // Dropping focus and taking it again makes the spinner refilter the way a tap would. The
        // settle before reading lets that refiltered list take effect.
        spinner.clearFocus();
        spinner.requestFocus();
        settle(30);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            entries.add(entry(spinner, i));
        }
        return entries;
    }

    /** Picks an entry from the dropdown: its text replaces the spinner's text (no refilter), then the item click. */
    private static void pick(AutoCompleteTextView spinner, String title) {
        int position = entries(spinner).indexOf(title);
        assertTrue(title + " in " + entries(spinner), position >= 0);
        // setText with filtering off puts the title in place without narrowing the list. The click
        // then goes straight to the listener with the position used as both position and id, and
        // with null parent and view.
        spinner.setText(title, false);
        spinner.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    /** The buyer fee the launcher stores from the server config (feebuyer). */
    private static void storeBuyerFees() throws Exception {
        // Reads params.feebuyer from the server config and turns each key and its number into a
        // Fee. The list is saved under "BUYER_FEES", and the edit is applied before the sender
        // screen is built.
        JSONObject buyerFees = master("GET", "config", null).getJSONObject("params").getJSONObject("feebuyer");
        ArrayList<Fee> fees = new ArrayList<>();
        for (Iterator<String> keys = buyerFees.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fees.add(new Fee(key, buyerFees.getDouble(key)));
        }
        SharedPreferences.Editor editor = ConfigPreferences.getPreferencesEditor(context());
        ConfigPreferences.setFees(editor, "BUYER_FEES", fees);
        editor.apply();
    }

    @Test
    public void closingTheConfirmationBeforeTheServerAnswersLeavesTheFormOpen() throws Exception {
        ParseUser me = signedInBuyer();
        // The receiver is a second buyer created directly on the server, with username and
        // password both set to +962 followed by a fresh local number. It owns one saved location,
        // "Office".
        favLocation(me.getObjectId(), "Home", 31.95, 35.91);
        String receiverLocal = newLocalNumber();
        favLocation(master("POST", "users", new JSONObject().put("username", "+962" + receiverLocal)
                .put("password", "+962" + receiverLocal).put("nickname", "Receiver Friend").put("type", "Buyer"))
                .getString("objectId"), "Office", 31.97, 35.88);
        storeBuyerFees();
        BuyerAddOrderSender sender = Robolectric.buildActivity(BuyerAddOrderSender.class).setup().get();
        AutoCompleteTextView from = sender.findViewById(R.id.spinner1);
        waitFor("my locations", () -> entries(from).contains("Home"));
        pick(from, "Home");
        ((EditText) sender.findViewById(R.id.text4)).setText("5");
        sender.findViewById(R.id.button18).performClick();
        BuyerAddOrderReceiver receiver = Robolectric.buildActivity(BuyerAddOrderReceiver.class,
                shadowOf(sender).getNextStartedActivityForResult().intent).setup().get();
        AutoCompleteTextView to = receiver.findViewById(R.id.spinner1);
        ((EditText) receiver.findViewById(R.id.text1)).setText("0" + receiverLocal);
        // The wait ends once the receiver's locations are listed and the name field has been
        // locked, which shows the receiver was found on the server.
        waitFor("receiver's locations", () -> entries(to).contains("Office") && !receiver.findViewById(R.id.text2).isEnabled());
        pick(to, "Office");
        receiver.findViewById(R.id.button18).performClick();
        BuyerAddOrderInfo info = Robolectric.buildActivity(BuyerAddOrderInfo.class,
                shadowOf(receiver).getNextStartedActivityForResult().intent).setup().get();
        info.findViewById(R.id.button18).performClick();
        settle(50);
        BuyerAddOrderConfirmation confirmation = (BuyerAddOrderConfirmation) info.getSupportFragmentManager().findFragmentByTag("dialog");
        // Button6 sends the order, and the dialog is dismissed at once, before the server answers.
        confirmation.requireView().findViewById(R.id.button6).performClick();
        confirmation.dismiss();
        waitFor("the order", () -> {
            try {
                return find("ShopRelatedOrders", new JSONObject().put("buyer", pointer("_User", me.getObjectId())))
                        .getJSONArray("results").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The order row is already stored at this point. The extra settle gives the late answer
        // time to arrive, after which the info screen must still be open.
        settle(500);
        assertFalse(info.isFinishing());
    }

    @Test
    public void stepByStepOrderChecksTheSenderAndStoresThePersonOrder() throws Exception {
        ParseUser me = signedInBuyer();
        String home = favLocation(me.getObjectId(), "Home", 31.95, 35.91);
        String receiverLocal = newLocalNumber();
        String receiverId = master("POST", "users", new JSONObject().put("username", "+962" + receiverLocal)
                .put("password", "+962" + receiverLocal).put("nickname", "Receiver Friend").put("type", "Buyer"))
                .getString("objectId");
        String office = favLocation(receiverId, "Office", 31.97, 35.88);
        storeBuyerFees();

        BuyerAddOrderSender sender = Robolectric.buildActivity(BuyerAddOrderSender.class).setup().get();
        EditText phone = sender.findViewById(R.id.text1);
        EditText name = sender.findViewById(R.id.text2);
        EditText amount = sender.findViewById(R.id.text4);
        AutoCompleteTextView from = sender.findViewById(R.id.spinner1);
        RadioGroup who = sender.findViewById(R.id.segmented2);
        // For "Me", the list holds the buyer's saved locations followed by "Current Location.."
        // and "Add Location..".
        waitFor("my locations", () -> entries(from).equals(Arrays.asList("Home", "Current Location..", "Add Location..")));
        assertEquals(me.getUsername(), phone.getText().toString());
        assertEquals("Test Buyer", name.getText().toString());
        // The sender's phone is filled with the buyer's username and locked.
        assertFalse(phone.isEnabled());

        pick(from, "Home");
        // A location without an amount is refused with the fill-all-fields toast.
        assertEquals("Please fill All Fields!", toastAfter(() -> sender.findViewById(R.id.button18).performClick()));

        // "Other" with my own number is refused; an invalid number too
        choose(who, "Other");
        // Switching to "Other" clears the phone field.
        assertEquals("", phone.getText().toString());
        // substring(4) drops the "+962" prefix, so this is the buyer's own number in local form,
        // with a leading 0.
        phone.setText("0" + me.getUsername().substring(4));
        // With the buyer's own number entered as "Other", the list shows the saved locations and
        // "Add New..", and the name is locked.
        waitFor("my locations as other", () -> entries(from).equals(Arrays.asList("Home", "Add New..")) && !name.isEnabled());
        pick(from, "Home");
        amount.setText("5");
        // Entering one's own number as "Other" is refused with a request to choose Me.
        assertEquals("Please Choose (Me)!", toastAfter(() -> sender.findViewById(R.id.button18).performClick()));
        phone.setText("0791");
        name.setText("Someone");
        // The location text is set again without refiltering, so the invalid number is what this
        // press is refused for.
        from.setText("Home", false);
        assertEquals("the mobile number is not valid!", toastAfter(() -> sender.findViewById(R.id.button18).performClick()));
        // None of the refused presses started the next screen.
        assertNull(shadowOf(sender).peekNextStartedActivity());

        choose(who, "Me");
        // Back on "Me", the three-entry list returns.
        waitFor("my locations again", () -> entries(from).size() == 3);
        pick(from, "Home");
        sender.findViewById(R.id.button18).performClick();
        Intent toReceiver = shadowOf(sender).getNextStartedActivityForResult().intent;
        assertEquals(BuyerAddOrderReceiver.class.getName(), toReceiver.getComponent().getClassName());

        BuyerAddOrderReceiver receiver = Robolectric.buildActivity(BuyerAddOrderReceiver.class, toReceiver).setup().get();
        AutoCompleteTextView to = receiver.findViewById(R.id.spinner1);
        TextView receiverName = receiver.findViewById(R.id.text2);
        // An empty receiver form is refused in the same way as an empty sender form.
        assertEquals("Please fill All Fields!", toastAfter(() -> receiver.findViewById(R.id.button18).performClick()));
        ((EditText) receiver.findViewById(R.id.text1)).setText("0" + receiverLocal);
        // The receiver gets only their saved location plus "Add Location..", with the name filled
        // from the server and locked.
        waitFor("receiver's locations", () -> entries(to).equals(Arrays.asList("Office", "Add Location..")) && !receiverName.isEnabled());
        assertEquals("Receiver Friend", receiverName.getText().toString());
        pick(to, "Office");
        receiver.findViewById(R.id.button18).performClick();
        Intent toInfo = shadowOf(receiver).getNextStartedActivityForResult().intent;
        assertEquals(BuyerAddOrderInfo.class.getName(), toInfo.getComponent().getClassName());

        BuyerAddOrderInfo info = Robolectric.buildActivity(BuyerAddOrderInfo.class, toInfo).setup().get();
        // The label shows the delivery fee in the form "Delivery Fee (1.0 JD) Payed By:".
        assertEquals("Delivery Fee (1.0 JD) Payed By:", ((TextView) info.findViewById(R.id.textView165)).getText().toString());
        // a priced order is paid by the receiver
        assertTrue(((RadioButton) info.findViewById(R.id.button22)).isChecked());
        ((EditText) info.findViewById(R.id.text2)).setText("Ring twice");
        info.findViewById(R.id.button18).performClick();
        settle(50);
        BuyerAddOrderConfirmation confirmation = (BuyerAddOrderConfirmation) info.getSupportFragmentManager().findFragmentByTag("dialog");
        // Confirming must finish the info screen with RESULT_OK once the order is saved.
        confirmation.requireView().findViewById(R.id.button6).performClick();
        waitFor("order placed", info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        JSONArray orders = find("ShopRelatedOrders", new JSONObject().put("buyer", pointer("_User", me.getObjectId())))
                .getJSONArray("results");
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        // In a person order, the receiver is stored in the buyer fields and the signed-in buyer in
        // the sender fields.
        assertEquals("person", order.getString("type"));
        assertEquals("+962" + receiverLocal, order.getString("buyerphone"));
        assertEquals("Receiver Friend", order.getString("buyername"));
        assertEquals(me.getUsername(), order.getString("senderphone"));
        assertEquals("Test Buyer", order.getString("sendername"));
        // The 5 JD typed on the sender screen is stored as orderprice, the 1.0 JD fee as
        // deliveryfee, and the payer as "receiver".
        assertEquals(5.0, order.getDouble("orderprice"), 0.001);
        assertEquals(1.0, order.getDouble("deliveryfee"), 0.001);
        assertEquals("receiver", order.getString("payer"));
        assertEquals("Ring twice", order.getString("notes"));
        assertEquals(home, order.getJSONObject("senderfavlocation").getString("objectId"));
        // The receiver's current location is the Office point at latitude 31.97.
        assertEquals(31.97, order.getJSONObject("buyercurrlocation").getDouble("latitude"), 0.0001);
        // the receiver's saved location is kept
        assertEquals(office, order.getJSONObject("buyerfavlocation").getString("objectId"));
    }

    /**
     * Builds a geocoder answer whose feature name and first address line are both the given name,
     * with a country code and coordinates.
     */
    private static Address address(String name, String country, double lat, double lng) {
        Address a = new Address(Locale.ENGLISH);
        a.setFeatureName(name);
        a.setAddressLine(0, name);
        a.setCountryCode(country);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    @Test
    public void anotherSendersPlaceComesFromThePlacesSearch() throws Exception {
        signedInBuyer();
        String senderLocal = newLocalNumber();
        master("POST", "users", new JSONObject().put("username", "+962" + senderLocal)
                .put("password", "+962" + senderLocal).put("nickname", "Sender Friend").put("type", "Buyer"));
        // The shared geocoder's shadow answers with one Saudi and one Jordanian address.
        shadowOf(GeocoderPlacesClient.sharedGeocoder(context())).setFromLocation(Arrays.asList(
                address("Tabuk Road", "SA", 28.38, 36.57), address("Abdali Boulevard", "JO", 31.963, 35.909)));

        BuyerAddOrderSender sender = Robolectric.buildActivity(BuyerAddOrderSender.class).setup().get();
        AutoCompleteTextView from = sender.findViewById(R.id.spinner1);
        choose(sender.findViewById(R.id.segmented2), "Other");
        ((EditText) sender.findViewById(R.id.text1)).setText("0" + senderLocal);
        // A sender who has no saved locations is offered only "Add New..".
        waitFor("the sender's entries", () -> entries(from).equals(Collections.singletonList("Add New..")));
        pick(from, "Add New..");
        Intent open = shadowOf(sender).getNextStartedActivityForResult().intent;
        // the app's intent reaches the Places search screen
        assertEquals(AutocompleteActivity.class.getName(),
                context().getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // The search activity is built from a copy of the started intent.
        AutocompleteActivity search = Robolectric.buildActivity(AutocompleteActivity.class, new Intent(open)).setup().get();
        // The search screen's root holds the query field at child 0 and the results list at child
        // 1.
        ViewGroup screen = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        EditText query = (EditText) screen.getChildAt(0);
        ListView results = (ListView) screen.getChildAt(1);
        query.setText("Abdali");
        // The search runs on the IME search action, as the keyboard's search key would trigger it.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // only the answer in Jordan, the sender's country
        waitFor("the answers", () -> results.getAdapter().getCount() == 1);
        assertEquals("Abdali Boulevard", results.getAdapter().getItem(0));
        // Clicking the one result must finish the search screen with a result.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertTrue(search.isFinishing());
        // The search result is handed back to the sender activity, which puts the place's name
        // into the location field.
        shadowOf(sender).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("Abdali Boulevard", from.getText().toString());

        ((EditText) sender.findViewById(R.id.text4)).setText("5");
        sender.findViewById(R.id.button18).performClick();
        // The order passed on to the next step carries the chosen place's coordinates as the
        // sender location.
        OrderEntity order = shadowOf(sender).getNextStartedActivityForResult().intent.getParcelableExtra("order_entity");
        assertEquals(31.963, order.getSenderLocation().latitude, 1e-6);
    }
}

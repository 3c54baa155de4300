/*
 * Robolectric tests drive the person-to-person order form against a live server. openForm places
 * the device in Amman, registers streets with the shadowed Geocoder and waits for the map marker.
 * Helpers then click buttons, paste map links into the link dialog and read toasts. The first test
 * walks through pickup, drop-off, fee, promo and confirm, then reads the stored order back through
 * master. The second test checks the validation toasts, a link without coordinates and a drop-off
 * outside the zones. DeviceGeocoder.known is static state shared by street and the shadow, and it
 * is emptied between tests.
 */
package com.cyvolia.utrac.p2p;

import static com.cyvolia.utrac.locations.DeliveryLocationTest.deviceAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.fragments.statesUi.StatesActivity;
import com.cyvolia.utrac.buyer.p2p.CreateOrderActivity;
import com.cyvolia.utrac.buyer.p2p.LookingForCourierActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A person-to-person order on the map form: pickup, drop-off, fee from the server, promo, confirm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateOrderTest.DeviceGeocoder.class)
public class CreateOrderTest extends ServerTestSupport {

    /** The device's geocoding service: knows a few streets and answers for points near one of them. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Reverse geocoding can only answer with what street has added here, so a test must
         * register a street before the form geocodes a point near it.
         */
        static List<Address> known = new ArrayList<>();

        /**
         * Replaces Geocoder.getFromLocation for every Geocoder the app creates in these tests, so
         * reverse geocoding never leaves the JVM.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> near = new ArrayList<>();
            for (Address a : known) {
                // A known address matches only if it is within 0.02 degrees in both latitude and
                // longitude and fewer than maxResults are already collected. For example, the
                // point 31.95,35.91 matches Rainbow Street exactly, while University Street is
                // 0.0376 away in latitude and is skipped.
                if (Math.abs(a.getLatitude() - latitude) < 0.02 && Math.abs(a.getLongitude() - longitude) < 0.02
                        && near.size() < maxResults) {
                    near.add(a);
                }
            }
            return near;
        }

        /**
         * Robolectric calls this between tests, so a street added in one test, such as the Aqaba
         * one, cannot answer in the next.
         */
        @Resetter
        public static void reset() {
            known = new ArrayList<>();
        }
    }

    /**
     * The line is used as both address line and feature name, so whichever of the two the form
     * displays reads the same. Every address gets locality Amman.
     */
    private static void street(String line, double lat, double lng) {
        Address a = new Address(Locale.ENGLISH);
        a.setAddressLine(0, line);
        a.setFeatureName(line);
        a.setLocality("Amman");
        a.setLatitude(lat);
        a.setLongitude(lng);
        DeviceGeocoder.known.add(a);
    }

    /** The form as ShopsActivity's centre button opens it, on a device in Amman with location granted. */
    private static View openForm() {
        // The device position and Rainbow Street coincide, so the pickup geocodes to a known
        // street and the stored senderlocation is expected at exactly 31.95,35.91.
        deviceAt(31.95, 35.91);
        street("Rainbow Street, Amman", 31.95, 35.91);
        street("University Street, Amman", 31.9876, 35.8765);
        CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class).setup().get();
        View form = activity.findViewById(R.id.container);
        // The marker appears only after the map and location callbacks run, so the test polls for
        // it and then settles before any click.
        waitFor("marker at the device's position", () -> marker(activity) != null);
        settle(300);
        return form;
    }

    /** The marker on the form's map, as the user sees it. */
    private static Marker marker(CreateOrderActivity activity) {
        // getMapAsync delivers the map through a callback, so markers are collected into a list
        // that the callback fills.
        SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.location_picker_map);
        List<Marker> markers = new ArrayList<>();
        map.getMapAsync(googleMap -> markers.addAll(googleMap.getMarkers()));
        // Idling the main looper runs the pending callback before the list is read; without it the
        // list could still be empty. The method returns the first marker, or null when there is
        // none.
        shadowOf(Looper.getMainLooper()).idle();
        return markers.isEmpty() ? null : markers.get(0);
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static void type(View form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    private static String toastAfterClick(View form, int id) {
        // Clearing the toast history first means the returned text belongs to this click, or is
        // null if the click showed no toast.
        ShadowToast.reset();
        form.findViewById(id).performClick();
        settle(300);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Pastes a map link into the link dialog; returns the dialog. */
    private static Dialog pasteLink(View form, String link) {
        // linkImg opens the dialog and button28 submits it. The dialog is returned so callers can
        // tell acceptance (closed) from rejection (still showing).
        form.findViewById(R.id.linkImg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.linkText)).setText(link);
        dialog.findViewById(R.id.button28).performClick();
        settle(300);
        return dialog;
    }

    /** A registered user that the recipient number belongs to. */
    private static String registeredRecipient(String nickname) throws Exception {
        // The account is created with master as a Buyer whose username and password are "+962"
        // plus the local number. Only the local part is returned, because the form's phone fields
        // take numbers without the country code.
        String local = newLocalNumber();
        master("POST", "users", new JSONObject().put("username", "+962" + local).put("password", "+962" + local)
                .put("nickname", nickname).put("type", "Buyer"));
        return local;
    }

    private static String error() {
        // The expected toast for a phone number of the wrong form, such as "12345".
        return context().getString(R.string.invalid_phone_number_title);
    }

    @Test
    public void orderWithPromoIsStoredAndOpensCourierSearch() throws Exception {
        ParseUser me = signedInBuyer();
        String recipient = registeredRecipient("Rana Friend");
        View form = openForm();

        // pickup at the device's position, with my own number
        form.findViewById(R.id.confirmBtn).performClick();
        settle(300);
        // substring(4) drops the four-character "+962" prefix, since the sender field shows the
        // local part of the signed-in username.
        assertEquals(me.getUsername().substring(4), text(form, R.id.senderNumEdt));
        form.findViewById(R.id.button).performClick();
        settle(300);

        // drop-off from a pasted map link
        Dialog link = pasteLink(form, "https://maps.google.com/?q=31.9876,35.8765&z=15");
        assertFalse(link.isShowing());
        form.findViewById(R.id.confirmBtnDrop).performClick();
        settle(300);
        type(form, R.id.editText2, recipient);
        // Typing a registered number makes the form look up the recipient's nickname and fill the
        // name field, which the test waits for.
        waitFor("recipient's name from the server", () -> text(form, R.id.editText).equals("Rana Friend"));
        form.findViewById(R.id.confirmDropoffButton).performClick();
        waitFor("fee", () -> text(form, R.id.textView138).endsWith("JD"));
        // The fee reads "<amount> JD", and the first space-separated token is the amount; for
        // example "3.20 JD" gives 3.20.
        String fee = text(form, R.id.textView138).split(" ")[0];
        assertTrue(fee, Double.parseDouble(fee) > 1.5);   // base fee and the km fee of the ride

        // an unknown promo code shows its error; SAVE1 lowers the fee
        form.findViewById(R.id.promo_button_p2p).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.promoCodeET)).setText("NOPE");
        promo.findViewById(R.id.applyPromo).performClick();
        // Waiting for both the visible error and the hidden progress bar makes sure the server's
        // answer has arrived, not just the request.
        waitFor("promo error", () -> promo.findViewById(R.id.promoError).getVisibility() == View.VISIBLE
                && promo.findViewById(R.id.promo_horizontalPB).getVisibility() == View.GONE);
        assertTrue(promo.isShowing());
        ((EditText) promo.findViewById(R.id.promoCodeET)).setText("SAVE1");
        promo.findViewById(R.id.applyPromo).performClick();
        waitFor("promo applied", () -> !promo.isShowing());
        // the fee answered is the ride's fee less the discount, the one the order gets
        assertEquals(String.format(Locale.ENGLISH, "%.2f JD", Double.parseDouble(fee) - 1.0), text(form, R.id.textView138));
        assertEquals("SAVE1", text(form, R.id.promo_button_p2p));

        type(form, R.id.editText22, "12.5");
        form.findViewById(R.id.confirmOrderButton).performClick();
        CreateOrderActivity activity = (CreateOrderActivity) form.getContext();
        // Confirming starts the courier search with the new order's id as "order_id" and finishes
        // the form.
        waitFor("courier search", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LookingForCourierActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The order is read back from the server by the id passed to the next screen.
        JSONObject order = master("GET", "classes/ShopRelatedOrders/" + next.getStringExtra("order_id"), null);
        assertEquals("person", order.getString("type"));
        assertEquals("created", order.getString("status"));
        assertEquals(me.getObjectId(), order.getJSONObject("buyer").getString("objectId"));
        // The stored senderphone keeps the full username with "+962", unlike the local part shown
        // in the form.
        assertEquals(me.getUsername(), order.getString("senderphone"));
        assertEquals("+962" + recipient, order.getString("buyerphone"));
        assertEquals("Rana Friend", order.getString("buyername"));
        assertEquals(12.5, order.getDouble("orderprice"), 0.001);
        assertEquals(31.95, order.getJSONObject("senderlocation").getDouble("latitude"), 1e-6);
        assertEquals(35.91, order.getJSONObject("senderlocation").getDouble("longitude"), 1e-6);
        assertEquals(31.9876, order.getJSONObject("buyercurrlocation").getDouble("latitude"), 1e-6);
        assertEquals(35.8765, order.getJSONObject("buyercurrlocation").getDouble("longitude"), 1e-6);
        // the server applies the promo to the ride's fee
        assertEquals(Double.parseDouble(fee) - 1.0, order.getDouble("deliveryfee"), 0.001);
    }

    @Test
    public void pickupDropOffAndLinkChecksAndDropOffOutsideTheZones() throws Exception {
        signedInBuyer();
        View form = openForm();
        CreateOrderActivity activity = (CreateOrderActivity) form.getContext();
        form.findViewById(R.id.confirmBtn).performClick();
        settle(300);

        // Sender checks in order: an empty number gives the fill error, "12345" gives the
        // invalid-number error, and a nine-digit local number is accepted.
        type(form, R.id.senderNumEdt, "");
        assertEquals(context().getString(R.string.fill_sender_phone_number_error), toastAfterClick(form, R.id.button));
        type(form, R.id.senderNumEdt, "12345");
        assertEquals(error(), toastAfterClick(form, R.id.button));
        type(form, R.id.senderNumEdt, "791234567");
        form.findViewById(R.id.button).performClick();
        settle(300);

        // a link without coordinates keeps the dialog open
        ShadowToast.reset();
        // This link has no q coordinates, so it is rejected with a toast and the dialog stays
        // open.
        Dialog link = pasteLink(form, "https://maps.google.com/place/Amman");
        assertEquals("Link is not valid", ShadowToast.getTextOfLatestToast());
        assertTrue(link.isShowing());
        link.dismiss();

        // a drop-off in Aqaba, outside every delivery zone
        street("King Hussein Street, Aqaba", 29.5321, 35.0063);
        assertFalse(pasteLink(form, "https://maps.google.com/?q=29.5321,35.0063").isShowing());
        form.findViewById(R.id.confirmBtnDrop).performClick();
        settle(300);
        // Drop-off checks run in order: the recipient name first, then an empty phone, then a
        // badly formed phone.
        assertEquals(context().getString(R.string.fill_recipient_name_error), toastAfterClick(form, R.id.confirmDropoffButton));
        type(form, R.id.editText, "Rana");
        assertEquals(context().getString(R.string.fill_recipient_phone_number_error), toastAfterClick(form, R.id.confirmDropoffButton));
        type(form, R.id.editText2, "12345");
        assertEquals(error(), toastAfterClick(form, R.id.confirmDropoffButton));
        type(form, R.id.editText2, "791234568");
        // Typing a recipient number starts a name lookup, as in the first test; settling lets it
        // finish before the confirm click.
        settle(500);
        ShadowToast.reset();
        form.findViewById(R.id.confirmDropoffButton).performClick();
        // The zone check is answered by the server, so the test polls for its toast instead of
        // reading it right after the click.
        waitFor("zone answer", () -> "Drop off is too far!".equals(ShadowToast.getTextOfLatestToast()));
        // back to the pickup step, no order placed
        assertEquals(context().getString(R.string.pick_up_address_title), text(form, R.id.pickUpStatus));
        // No activity was started, so no courier search or order followed the rejected drop-off.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // the provinces button opens the inter-city orders
        form.findViewById(R.id.imageView147).performClick();
        assertEquals(StatesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

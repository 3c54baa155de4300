/*
 * Each test signs in a buyer, creates orders on the server with master when a type needs one, and
 * sends a "pushy.me" broadcast carrying a title, a message and optionally a messagetype and
 * orderid. push() then waits for the posted notification and finds it by its unique title, or
 * checks that none arrives. Opening a notification means building WelcomeActivity from the intent
 * saved in its content PendingIntent and waiting for the screen it starts next. The tests check
 * which screen each type leads to and the order extras it carries. The static counter sent keeps
 * titles distinct across every push in the run.
 */
package com.cyvolia.utrac.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.RateDriverActivity;
import com.cyvolia.utrac.buyer.activities.ShareLocationActivity;
import com.cyvolia.utrac.buyer.activities.ShopsActivity;
import com.cyvolia.utrac.buyer.activities.TrackOrderActivity;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.signup.activities.WelcomeActivity;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push of each type posts its notification, whose intent routes through the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends ServerTestSupport {

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** An order of the signed-in buyer, made on the server with the master key. */
    private static String order(ParseUser buyer, String status) throws Exception {
        // The buyer field is a Parse pointer to the _User row; the order number uses nanoTime
        // modulo 100000, so it gives something like "A-12345" and changes between orders.
        return master("POST", "classes/ShopRelatedOrders", new JSONObject()
                .put("buyer", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", buyer.getObjectId()))
                .put("status", status).put("type", "person").put("ordernumber", "A-" + System.nanoTime() % 100000)
        ).getString("objectId");
    }

    /**
     * Never reset, so titles stay distinct across tests in the same JVM; only that matters, not
     * the value.
     */
    private static int sent;

    /** Sends a push broadcast; returns the notification it posted, or null when none came within the wait. */
    private static Notification push(String type, String orderId, boolean expectNotification) {
        // The count is taken before sending, so the wait below detects a new notification even
        // when earlier ones remain posted.
        int before = shadowOf(notifications()).size();
        // For example, the third push of the run, of type "4", is titled "Title 4 #3".
        String title = "Title " + type + " #" + (++sent);
        // setPackage makes the broadcast explicit to the app, so it reaches the app's receiver.
        Intent push = new Intent("pushy.me").setPackage(context().getPackageName())
                .putExtra("title", title).putExtra("message", "Message " + type);
        // A null type leaves messagetype out entirely, which is how untyped pushes are tested.
        if (type != null) {
            push.putExtra("messagetype", type);
        }
        if (orderId != null) {
            push.putExtra("orderid", orderId);
        }
        context().sendBroadcast(push);
        if (!expectNotification) {
            // There is no event to wait for when nothing should arrive, so it waits a fixed time
            // and then requires the count to be unchanged.
            settle(1500);
            assertEquals("type " + type, before, shadowOf(notifications()).size());
            return null;
        }
        waitFor("notification of type " + type, () -> shadowOf(notifications()).size() > before);
        // Matching by title, not taking the newest, picks the right one when several notifications
        // are posted.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                assertEquals("push1", n.getChannelId());
                assertEquals("Message " + type, n.extras.getString(Notification.EXTRA_TEXT));
                return n;
            }
        }
        throw new AssertionError("no notification titled for type " + type);
    }

    /** Opens the notification: the welcome screen it starts, run until it routes. */
    private static WelcomeActivity open(Notification n) {
        // getSavedIntent reads the intent wrapped in the PendingIntent without firing it, so the
        // test can start the screen itself.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private static Intent routed(WelcomeActivity welcome) {
        // Waits until the welcome screen starts something, then pops that intent; callers check
        // which screen it names.
        waitFor("routing", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        return shadowOf(welcome).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void type3ShowsTheRatingOverWelcomeThenGoesHome() throws Exception {
        ParseUser buyer = signedInBuyer();
        String orderId = order(buyer, "delivered");
        WelcomeActivity welcome = open(push("3", orderId, true));
        waitFor("rating", () -> welcome.getSupportFragmentManager().findFragmentByTag("rate window") != null);
        DialogFragment rating = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("rate window");
        assertTrue(rating instanceof RateDriverActivity);
        // While the rating dialog is showing, the welcome screen has not yet moved on.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        // Tapping imageView127 in the dialog lets the welcome screen go on to the home screen.
        rating.getDialog().findViewById(R.id.imageView127).performClick();
        assertOpens(ShopsActivity.class, routed(welcome));
    }

    @Test
    public void type4OpensShareLocationForTheOrder() throws Exception {
        ParseUser buyer = signedInBuyer();
        String orderId = order(buyer, "pending pickup");
        Intent next = routed(open(push("4", orderId, true)));
        assertOpens(ShareLocationActivity.class, next);
        // The order travels as a Parcelable under "order_entity" and must carry the id of the
        // order the push named.
        assertEquals(orderId, ((OrderEntity) next.getParcelableExtra("order_entity")).getOrderId());
    }

    @Test
    public void types5And6OpenTracking() throws Exception {
        ParseUser buyer = signedInBuyer();
        for (String type : new String[]{"5", "6"}) {
            // A new order for each type lets each routed intent be matched to its own order id.
            String orderId = order(buyer, "picked");
            Intent next = routed(open(push(type, orderId, true)));
            assertOpens(TrackOrderActivity.class, next);
            assertEquals("Buyer", next.getStringExtra("type"));
            assertEquals(orderId, ((OrderEntity) next.getParcelableExtra("order_entity")).getOrderId());
        }
        // an order the server does not know posts nothing
        push("5", "noSuchOrder", false);
    }

    @Test
    public void type8FollowsTheOrdersCurrentStatus() throws Exception {
        ParseUser buyer = signedInBuyer();
        String orderId = order(buyer, "pending pickup");
        Notification n = push("8", orderId, true);
        Intent next = routed(open(n));
        assertOpens(TrackOrderActivity.class, next);
        // The order entity carries the status the server held when the notification was opened.
        assertEquals("pending pickup", ((OrderEntity) next.getParcelableExtra("order_entity")).getOrderStatus());

        // the status is read again when the notification is opened
        Notification later = push("8", orderId, true);
        // Both pushes are sent while the order is still pending pickup, so going home afterwards
        // shows routing reads the order again at open time.
        Notification last = push("8", orderId, true);
        master("PUT", "classes/ShopRelatedOrders/" + orderId, new JSONObject().put("status", "delivered"));
        assertOpens(ShopsActivity.class, routed(open(later)));
        // an order gone from the server also leads home
        master("DELETE", "classes/ShopRelatedOrders/" + orderId, null);
        // A deleted order leads home.
        assertOpens(ShopsActivity.class, routed(open(last)));
    }

    @Test
    public void type100AndUntypedGoHomeTypes1And9AreSilent() throws Exception {
        signedInBuyer();
        Intent next = routed(open(push("100", null, true)));
        assertOpens(ShopsActivity.class, next);
        // Only the prefix is fixed; the counter suffix differs from run to run.
        assertTrue(next.getStringExtra("notificationTitle").startsWith("Title 100 #"));
        assertEquals("Message 100", next.getStringExtra("notificationMessage"));

        // A push with no messagetype still posts and leads home.
        assertOpens(ShopsActivity.class, routed(open(push(null, null, true))));
        // Types 1 and 9 must post no notification at all.
        push("1", null, false);
        push("9", null, false);
    }
}

/*
 * Robolectric tests cover the courier-search screen against a live server. newOrder creates a
 * person order through the cloud function, and open builds the screen for that order id. The tests
 * then change the order on the server with master and wait for the screen to react through its
 * live query. run and runUntil advance the paused main looper 50 ms of shadow time per round and
 * sleep 25 ms of real time between rounds, so server replies and animation frames both progress.
 * leftForOrders is the common ending: the screen has started OrdersActivity and is finishing.
 */
package com.cyvolia.utrac.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.OrdersActivity;
import com.cyvolia.utrac.buyer.p2p.LookingForCourierActivity;
import com.parse.ParseCloud;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Waiting for a courier on a new p2p order; leaving when the order moves on, cancelling while searching. */
@RunWith(RobolectricTestRunner.class)
public class LookingForCourierTest extends ServerTestSupport {

    /** A new p2p order of the signed-in buyer, as the p2p order form places it. */
    private static String newOrder() throws Exception {
        // Fields mirror what the p2p form sends. The pickup goes as a plain latitude/longitude
        // map, the drop-off as a ParseGeoPoint.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "person");
        params.put("payer", "receiver");
        params.put("buyerphone", "+962791112233");
        params.put("buyername", "Recipient");
        params.put("senderphone", "+962791112244");
        params.put("sendername", "Sender");
        params.put("shopname", "Sender");
        params.put("orderprice", 3.0);
        params.put("paymentmethod", "cash");
        HashMap<String, Object> pickup = new HashMap<>();
        pickup.put("latitude", 31.95);
        pickup.put("longitude", 35.91);
        params.put("senderlocation", pickup);
        params.put("buyercurrlocation", new ParseGeoPoint(31.97, 35.88));
        // The current millisecond gives each call a different session id.
        params.put("sessionid", String.valueOf(System.currentTimeMillis()));
        // callFunction blocks until the server answers and returns the created order, whose id the
        // screen is opened with.
        ParseObject order = ParseCloud.callFunction("addUserRelatedOrders", params);
        return order.getObjectId();
    }

    /**
     * The screen as the p2p form opens it. Its searching animation loops for as long as the screen is
     * shown, so frames come only as the clock moves: the looper is run with the clock moving on.
     */
    private static LookingForCourierActivity open(String orderId) {
        ShadowChoreographer.setPaused(true);
        LookingForCourierActivity screen = Robolectric.buildActivity(LookingForCourierActivity.class,
                new Intent(context(), LookingForCourierActivity.class).putExtra("order_id", orderId)).setup().get();
        run(3000); // live query subscription
        return screen;
    }

    private static void run(long millis) {
        // Waits a span of real wall time while still driving the looper; the condition is met only
        // once that time has passed.
        long end = System.currentTimeMillis() + millis;
        runUntil("time", () -> System.currentTimeMillis() > end);
    }

    private static void runUntil(String what, BooleanSupplier condition) {
        // Every wait fails after 20 seconds of real time with the name of what it was waiting for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Idling for 50 ms moves the shadow clock, so delayed tasks and the paused
            // choreographer's frames run. The real sleep lets network and subscription threads
            // deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String status(String orderId) throws Exception {
        return master("GET", "classes/ShopRelatedOrders/" + orderId, null).getString("status");
    }

    private static void leftForOrders(LookingForCourierActivity screen) {
        // Waits until some activity is started, checks that it is OrdersActivity, then waits until
        // the screen finishes.
        runUntil("orders screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(OrdersActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        runUntil("finish", screen::isFinishing);
    }

    @Test
    public void courierTakingTheOrderMovesToOrders() throws Exception {
        signedInBuyer();
        String orderId = newOrder();
        LookingForCourierActivity screen = open(orderId);

        // an update that leaves the order "created" keeps the buyer waiting; back is disabled
        master("PUT", "classes/ShopRelatedOrders/" + orderId, new JSONObject().put("notes", "ring twice"));
        screen.onBackPressed();
        run(1500);
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(screen.isFinishing());

        // Moving the status to "pending pickup" is what sends the buyer to the orders.
        master("PUT", "classes/ShopRelatedOrders/" + orderId, new JSONObject().put("status", "pending pickup"));
        leftForOrders(screen);
    }

    @Test
    public void cancellingWhileSearchingCancelsTheOrder() throws Exception {
        signedInBuyer();
        String orderId = newOrder();
        LookingForCourierActivity screen = open(orderId);

        screen.findViewById(R.id.cancelOrderText).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context().getString(R.string.lbl_cancel_order_confirm_title),
                shadowOf(confirm).getTitle().toString());
        // The negative button of the confirmation dismisses it without touching the order, which
        // stays "created" on the server.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(1000);
        assertEquals("created", status(orderId));

        screen.findViewById(R.id.cancelOrderText).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server status is polled inside runUntil so the main looper keeps running while the
        // cancel request completes. The checked exception is rethrown as an AssertionError because
        // BooleanSupplier cannot throw one.
        runUntil("canceled on the server", () -> {
            try {
                return "canceled".equals(status(orderId));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // the live event of the cancel takes the buyer to the orders
        leftForOrders(screen);
    }
}

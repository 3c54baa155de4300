/*
 * Drives the buyer's shops screen against the test server: a signed-in buyer opens the side menu
 * and taps the account header, which must land on the settings destination. The name and number on
 * that screen must match the buyer, and the test then moves to notifications, back to settings,
 * and on to saved locations. After each move it checks both the navigation controller's current
 * destination and the fragment the host shows, so the navigation graph and the screen on display
 * have to agree.
 */
package com.cyvolia.utrac.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.ShopsActivity;
import com.cyvolia.utrac.buyer.fragments.Notifications;
import com.cyvolia.utrac.buyer.fragments.SavedLocations;
import com.cyvolia.utrac.buyer.fragments.Settings;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen, opened from the home side menu's account header, shows the account and opens notifications and saved locations. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestSupport {

    /**
     * The navigation host makes the fragment of the current destination its child manager's
     * primary navigation fragment, so this returns the screen now on show.
     */
    private static Fragment shown(NavHostFragment host) {
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void settingsShowsAccountAndOpensNotificationsAndSavedLocations() throws Exception {
        ParseUser buyer = signedInBuyer();
        ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class).setup().get();
        NavHostFragment host = (NavHostFragment) shops.getSupportFragmentManager().findFragmentById(R.id.shops_nav_host_fragment);
        NavController nav = host.getNavController();
        settle(200);

        // the side menu's account header opens the settings
        shops.findViewById(R.id.menu).performClick();
        // The nickname view sits in the side menu's account header, and tapping it is the route
        // into settings.
        shops.findViewById(R.id.nickname).performClick();
        settle(100);
        assertEquals(R.id.settings, nav.getCurrentDestination().getId());
        View settings = shown(host).requireView();
        assertEquals(Settings.class, shown(host).getClass());
        assertEquals("Test Buyer", ((TextView) settings.findViewById(R.id.account_name)).getText().toString());
        // The account number field must show exactly the signed-in user's username.
        assertEquals(buyer.getUsername(), ((TextView) settings.findViewById(R.id.account_number)).getText().toString());

        settings.findViewById(R.id.Notification).performClick();
        settle(100);
        assertEquals(R.id.notifications, nav.getCurrentDestination().getId());
        assertEquals(Notifications.class, shown(host).getClass());
        // The back arrow has to return to settings rather than leave the flow. The saved-locations
        // entry below is therefore looked up again in the view that is shown after going back.
        shown(host).requireView().findViewById(R.id.backArrow).performClick();
        settle(100);
        assertEquals(R.id.settings, nav.getCurrentDestination().getId());

        shown(host).requireView().findViewById(R.id.SavedAddress).performClick();
        settle(200);
        assertEquals(R.id.savedLocations, nav.getCurrentDestination().getId());
        assertEquals(SavedLocations.class, shown(host).getClass());
    }
}

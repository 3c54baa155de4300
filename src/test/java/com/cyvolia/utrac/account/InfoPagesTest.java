/*
 * Drives the app from sign-in to the about page: a signed-in buyer's welcome screen routes to the
 * shops home, the test taps the menu and About, checks the intent names WebViewActivity, then
 * starts that page and compares the URL its WebView last loaded with the server's config.
 */
package com.cyvolia.utrac.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.ShopsActivity;
import com.cyvolia.utrac.signup.activities.WebViewActivity;
import com.cyvolia.utrac.signup.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home side menu's About opens the about page at the address the server config gives. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest extends ServerTestSupport {

    @Test
    public void aboutFromTheSideMenuLoadsTheConfiguredAddress() throws Exception {
        signedInBuyer();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Routing from the welcome screen happens asynchronously, so the test polls until a
        // started intent is queued; reading it at once could give null.
        waitFor("routed", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        // The home screen is built from the very intent the welcome screen started, so it receives
        // whatever extras routing put on it.
        ShopsActivity home = Robolectric.buildActivity(ShopsActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        settle(200);

        home.findViewById(R.id.menu).performClick();
        home.findViewById(R.id.aboutLay).performClick();
        // getNextStartedActivity removes the intent from the queue, so a second call would return
        // a later one, not this one.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        // The expected address is read from the server's config at run time rather than written
        // into the test, so the check follows whatever the config holds.
        String about = master("GET", "config", null).getJSONObject("params").getString("about");
        assertEquals(about, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}

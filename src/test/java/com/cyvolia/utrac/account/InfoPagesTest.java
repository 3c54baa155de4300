package com.cyvolia.utrac.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.fragments.AboutFragment;
import com.cyvolia.utrac.buyer.fragments.PrivacyPolicyFragment;
import com.cyvolia.utrac.buyer.fragments.TermsOfUseFragment;
import com.cyvolia.utrac.signup.activities.WebViewActivity;
import com.cyvolia.utrac.signup.activities.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J24: the about, privacy and terms pages load the addresses the server config gives. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest extends ServerTestSupport {

    private static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static String pageOf(String type) {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(context(), WebViewActivity.class).putExtra("type", type)).setup().get();
        return loaded(page.findViewById(R.id.webView));
    }

    private static String pageOf(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return loaded(fragment.requireView().findViewById(R.id.webView));
    }

    @Test
    public void pagesLoadTheConfiguredAddresses() throws Exception {
        // before the config was ever loaded, the activity falls back to its fixed addresses
        assertEquals("http://policies.example/policy/app/Terms.htm", pageOf("terms"));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("config loaded", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        JSONObject config = master("GET", "config", null).getJSONObject("params");
        String about = config.getString("about");
        String privacy = config.getString("privacy");
        String terms = config.getString("terms");
        assertNotNull(about);

        assertEquals(terms, pageOf("terms"));
        assertEquals(privacy, pageOf("privacy"));
        assertEquals(about, pageOf("about"));
        assertEquals(about, pageOf(new AboutFragment()));
        assertEquals(privacy, pageOf(new PrivacyPolicyFragment()));
        assertEquals(terms, pageOf(new TermsOfUseFragment()));
    }
}

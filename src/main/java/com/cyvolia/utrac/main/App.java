package com.cyvolia.utrac.main;

import android.app.Application;
import android.content.Context;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.main.live.LocationService;
import com.cyvolia.utrac.main.live.RouteServices;
import com.parse.Parse;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.squareup.otto.ThreadEnforcer;

/**
 * The application: owns the app-wide event bus with its live workers, and initialises the Parse
 * SDK against the server named by the string resources.
 */
public class App extends Application {

    private static App instance;
    private boolean parseInitialized;

    private Bus bus;
    private LocationService locationService;
    private RouteServices routeServices;

    /**
     * The running application, set in onCreate. Lets code without a Context reach resources.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bus = new Bus(ThreadEnforcer.ANY);
        locationService = new LocationService(bus);
        routeServices = new RouteServices();
        bus.register(locationService);
        bus.register(routeServices);
        try {
            // Picasso's own manifest provider would do this; library manifests are not merged here
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // kept from an earlier Application in the same process
        }
    }

    public Bus getBus() {
        return bus;
    }

    /**
     * Initialises Parse once; later calls, for any country, keep the first initialisation.
     */
    public void initializeApp(String country) {
        if (parseInitialized) {
            return;
        }
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        parseInitialized = true;
    }

    /**
     * The LiveQuery websocket URI. Every country is served by the same server.
     */
    public static String PARSE_SUBSCRIBE(String country, Context ctx) {
        return ctx.getString(R.string.parse_live_query_url);
    }
}

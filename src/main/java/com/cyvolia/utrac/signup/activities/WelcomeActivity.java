/*
 * Runs the launch screen: it records the country setting, fetches the remote config and the main
 * categories, and caches them into config preferences. It then compares the installed version code
 * with two server thresholds, and finally routes the user to login, home, or a screen chosen by
 * the notification extras. Control passes onCreate → initJordan → loadConfigurations → config
 * fetch → "getMainCategories" cloud call → save → version check → checkUser → handleNotifications.
 * Both network steps are asynchronous, so the notification extras are kept in fields until the end
 * of that chain. A fetch error shows a message, and an invalid session makes refreshToken log in
 * again and restart loadConfigurations.
 */
package com.cyvolia.utrac.signup.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.RateDriverActivity;
import com.cyvolia.utrac.buyer.activities.ShareLocationActivity;
import com.cyvolia.utrac.buyer.activities.ShopsActivity;
import com.cyvolia.utrac.buyer.activities.TrackOrderActivity;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.main.App;
import com.cyvolia.utrac.main.data.User;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.cyvolia.utrac.main.helpers.DeliveryTime;
import com.cyvolia.utrac.main.helpers.Fee;
import com.cyvolia.utrac.main.helpers.MainCategory;
import com.cyvolia.utrac.main.notifications.TokenUtil;
import com.cyvolia.utrac.main.utils.OrderUtils;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.parse.ConfigCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import me.pushy.sdk.Pushy;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {

    int SPLASH_DELAY  = 1500;
    LinearLayout logo;
    App app;
    SharedPreferences.Editor editor;
    User user;
    /**
     * Filled from the launch intent in onCreate and read only in handleNotifications; any of them
     * may be null when the screen was started without those extras.
     */
    OrderEntity order_entity;
    String notificationType;
    String notificationMessage;
    String notificationTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcom_splash);
        app = (App)getApplication();
        Pushy.listen(this);
        // The extras are copied now because routing happens only after the config and category
        // calls finish.
        if(getIntent() != null) {
            order_entity = getIntent().getParcelableExtra("order_entity");
            notificationType = getIntent().getStringExtra("notification_type");
            notificationTitle = getIntent().getStringExtra("notificationTitle");
            notificationMessage = getIntent().getStringExtra("notificationMessage");
        }

        // The country is set up and stored before the config fetch starts, so everything after it
        // runs with that setting in place.
        initJordan();
        loadConfigurations();
    }

    /**
     * Plays the zoom animation on the logo. Its listener starts loadConfigurations when the
     * animation begins and hides the logo when it ends.
     */
    private void startAnimation() {
        logo = findViewById(R.id.logo);
        final Animation zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
        logo.startAnimation(zoomAnimation);
        logo.setAnimation(zoomAnimation);
        zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loadConfigurations();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logo.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Passes the fixed country name to the app, then saves it under "Country" in config
     * preferences with a single save.
     */
    private void initJordan(){
        app.initializeApp("jordan");
        editor = ConfigPreferences.getPreferencesEditor(this);
        ConfigPreferences.setString(editor,"Country","jordan");
        ConfigPreferences.save(editor);
    }

    /**
     * Without a connection, it shows the retry dialog and fetches nothing. Otherwise it fetches
     * the remote config, and only if that succeeds does it call "getMainCategories". On success
     * both results are written to preferences in one batch, and then the version check decides
     * whether to go on to checkUser. On failure at either step, ParseErrors shows the error. An
     * invalid session token also triggers refreshToken, which calls this method again.
     */
    public void loadConfigurations() {
        Log.d("reached","2");
        showProgressDialog("Loading");
        if(checkInternetConnection()) {
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(final ParseConfig configtemp, ParseException e) {
                    Log.d("reached","3");
                    if(e == null) {
                        Log.d("reached", "4");
                        // Kept in a final local so the nested cloud-call callback can read it
                        // after the outer callback has returned.
                        final ParseConfig config = configtemp;
                        HashMap<String,Object> params = new HashMap<>();
                        ParseCloud.callFunctionInBackground("getMainCategories", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, ParseException e) {
                                Log.d("reached","5");
                                if(e == null) {
                                    Log.d("reached","6");
                                    // Assumes the cloud function returns a list of ParseObject;
                                    // any other result type would fail this cast.
                                    final ArrayList<ParseObject> categories = (ArrayList<ParseObject>) object;
                                    // A fresh editor, separate from the field. Every value below
                                    // goes into it, and nothing is written until save() at the end
                                    // of the block.
                                    SharedPreferences.Editor editor = ConfigPreferences.getPreferencesEditor(WelcomeActivity.this);
                                    // Strings are stored exactly as the config returns them.
                                    // WebViewActivity treats a null or empty TERMS, PRIVACY or
                                    // ABOUT as missing and falls back to its built-in pages.
                                    ConfigPreferences.setString(editor,"p2p_order_title",config.getString("p2p_order_title"));
                                    ConfigPreferences.setString(editor,"PRIVACY", config.getString("privacy"));
                                    ConfigPreferences.setString(editor,"TERMS", config.getString("terms"));
                                    ConfigPreferences.setString(editor,"ABOUT", config.getString("about"));
                                    ConfigPreferences.setString(editor,"CONTACT_US", config.getString("contact_us"));
                                    ConfigPreferences.setString(editor,"BUYER_ORDER_TERMS", config.getString("buyerorderterms"));

                                    ConfigPreferences.setBoolean(editor, "ALLOW_P2P", config.getBoolean("allowp2p", false));
                                    ConfigPreferences.setBoolean(editor, "ALLOW_LATER", config.getBoolean("allowlater", false));
                                    ConfigPreferences.setBoolean(editor, "DRAW_ROUTE", config.getBoolean("draw_route", false));

                                    // Each integer falls back to the default given here when the
                                    // key is absent; for example, a config without
                                    // "time_limit_map" stores 15 under TIME_LIMIT_MAP.
                                    ConfigPreferences.setInt(editor, "TIME_LIMIT_MAP",
                                            config.getInt("time_limit_map", 15));

                                    ConfigPreferences.setInt(editor, "TIME_LIMIT_ETA",
                                            config.getInt("time_limit_eta", 60));

                                    ConfigPreferences.setInt(editor, "DISTANCE_LIMIT",
                                            config.getInt("distance_limit", 20));

                                    ConfigPreferences.setInt(editor, "LOCATION_ACCURACY",
                                            config.getInt("location_accuracy_android", 50));

                                    ConfigPreferences.setInt(editor, "LOCATION_DISTANCE_IDLE",
                                            config.getInt("location_distance_idle", 10));

                                    ConfigPreferences.setInt(editor, "LOCATION_DISTANCE_WITH_ORDER",
                                            config.getInt("location_distance_with_order", 5));

                                    ConfigPreferences.setInt(editor, "LOCATION_TO_SERVER_IDLE_LIMIT",
                                            config.getInt("location_to_server_idle_limit", 30));

                                    ConfigPreferences.setInt(editor, "REHAIL_INTERVAL",
                                            config.getInt("rehail_interval", 120));

                                    // Each returned object becomes a MainCategory built from its
                                    // object id and its "category" field, in the order the cloud
                                    // function returned them.
                                    ArrayList<MainCategory> mainCategories = new ArrayList<>();
                                    for(int i = 0; i < categories.size(); ++i) {
                                        String id= categories.get(i).getObjectId();
                                        String name = categories.get(i).getString("category");
                                        mainCategories.add(new MainCategory(id, name));
                                    }
                                    ConfigPreferences.setMainCategories(editor,"MAIN_CATEGORIES", mainCategories);

                                    // The fee keys are gathered first and sorted, so FEES always
                                    // lists entries in alphabetical key order: keys "min", "base"
                                    // are stored as base, then min. An entry whose value is not a
                                    // number is logged and left out, and the rest are still
                                    // stored.
                                    ArrayList<Fee> fees = new ArrayList<>();
                                    JSONObject jsonFees = config.getJSONObject("fee");
                                    Iterator<String> iter = jsonFees.keys();
                                    ArrayList<String> criteriaName = new ArrayList<>();
                                    while (iter.hasNext()) {
                                        criteriaName.add(iter.next());
                                    }
                                    Collections.sort(criteriaName);
                                    for(int i = 0; i < criteriaName.size(); i++) {
                                        try {
                                            String key = criteriaName.get(i);
                                            double value = jsonFees.getDouble(key);
                                            fees.add(new Fee(key, value));
                                        }
                                        catch (JSONException e1) {
                                            Log.d("reached", e1.getMessage());
                                        }
                                    }
                                    ConfigPreferences.setFees(editor,"FEES", fees);

                                    // Unlike FEES, buyer fees are not sorted; they keep the key
                                    // order the JSON object iterates in, and non-numeric values
                                    // are logged and skipped.
                                    ArrayList<Fee> buyerFees = new ArrayList<>();
                                    JSONObject jsonBuyerFees = config.getJSONObject("feebuyer");
                                    Iterator<String> iter2 = jsonBuyerFees.keys();

                                    while(iter2.hasNext()) {
                                        try {
                                            String key = iter2.next();
                                            double value = jsonBuyerFees.getDouble(key);
                                            buyerFees.add(new Fee(key, value));
                                        }
                                        catch (JSONException e1) {
                                            Log.d("reached", e1.getMessage());
                                        }
                                    }
                                    ConfigPreferences.setFees(editor,"BUYER_FEES", buyerFees);

                                    // Each delivery-time entry pairs a key with an integer value;
                                    // an entry that cannot be read as a number is logged and
                                    // skipped.
                                    ArrayList<DeliveryTime> deliveryTimes = new ArrayList<>();
                                    JSONObject responce = config.getJSONObject("deliverytimes");
                                    Iterator<String> iter3 = responce.keys();

                                    while(iter3.hasNext()) {
                                        try {
                                            String key = iter3.next();
                                            int value = responce.getInt(key);
                                            deliveryTimes.add(new DeliveryTime(key, value));
                                        }
                                        catch (JSONException e1) {
                                            Log.d("reached", e1.getMessage());
                                        }
                                    }

                                    ConfigPreferences.setDeliveryTimes(editor,"DELIVERY_TIMES", deliveryTimes);

                                    // Everything above is saved before the version check, so the
                                    // cached config is stored even when an update dialog stops the
                                    // user from going further.
                                    ConfigPreferences.save(editor);

                                    Log.d("reached","7");
                                    // The mandatory threshold is tested first. With mandatory 40
                                    // and optional 45, version 38 gets the mandatory dialog, 42
                                    // the optional one, and 45 or higher goes straight on to
                                    // checkUser.
                                    int thresholdMandatory = config.getInt("android_version_mandatory");
                                    int thresholdOptional = config.getInt("android_version_optional");
                                    try {
                                        Log.d("reached", "9");
                                        PackageInfo pInfo = WelcomeActivity.this.getPackageManager().getPackageInfo(WelcomeActivity.this.getPackageName(), 0);
                                        int currVersion = pInfo.versionCode;
                                        if(currVersion<thresholdMandatory) {
                                            WelcomeActivity.this.showMandatoryDialog();

                                        }
                                        else if(currVersion<thresholdOptional) {
                                            WelcomeActivity.this.showOptionalDialog();

                                        }
                                        else {
                                            Log.d("reached", "10");
                                            WelcomeActivity.this.checkUser();
                                        }
                                    } catch (PackageManager.NameNotFoundException ex) {
                                        Log.d("reached", "8");
                                        ex.printStackTrace();
                                    }
                                }
                                else {
                                    // Category-call failure: the error is shown first, and then an
                                    // invalid session restarts the whole load through
                                    // refreshToken.
                                    ParseErrors.showWelcomeError(WelcomeActivity.this, e);
                                    if(e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                                        refreshToken();
                                    }
                                    hideProgressDialog();
                                }
                            }
                        });

                    }
                    else {
                        // Config-fetch failure, handled the same way as a failure of the category
                        // call.
                        ParseErrors.showWelcomeError(WelcomeActivity.this, e);
                        if(e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                            refreshToken();
                        }
                        hideProgressDialog();
                    }
                }
            });
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Drops the current session, then logs in again with the username and password saved in
     * UserPreferences. loadConfigurations runs again whether that login succeeds or not. A failed
     * login, or missing saved credentials, removes the saved user first, so the later checkUser
     * sends the user to login.
     */
    private void refreshToken() {
        if(ParseUser.getCurrentUser()!=null) {
            ParseUser.logOut();
        }
        User user = UserPreferences.getLoggedInUser(this);
        if(user != null && user.getUsername()!= null && user.getPassword()!= null) {
            ParseUser.logInInBackground(user.getUsername(), user.getPassword(), (loggedInUser, err) -> {
                if(err != null) {
                    UserPreferences.removeLoggedInUser(this);
                }
                loadConfigurations();
            });
        } else {
            UserPreferences.removeLoggedInUser(this);
            loadConfigurations();
        }
    }

    private void hideProgressDialog() {

    }

    private void showProgressDialog(String loading) {

    }

    /**
     * The dialog cannot be cancelled, so the user has to pick a button. Retry calls
     * loadConfigurations, which checks the connection again and can show this dialog once more.
     * Quit closes the screen.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder;
        // On API 21 and above, the dialog uses the platform Material alert theme; older versions
        // get the default builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("No Internet Connection")
                .setMessage("please connect to the internet")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    loadConfigurations();
                    }
                })
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * Returns true only when an active network exists and is both available and connected. If the
     * ConnectivityManager cannot be obtained, it returns true, so the fetch is attempted and its
     * own error path takes over.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                return true;
            } else {
                Log.v("", "Internet Connection Not Present");
                return false;
            }
        }
        return true;
    }

    /**
     * The update can be skipped: Update opens the app's store page and closes this screen, while
     * Skip goes on to checkUser as if the version were current.
     */
    private void showOptionalDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Update Utrac")
                .setMessage("there is a new update available")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.cyvolia.utrac"));
                        WelcomeActivity.this.startActivity(i);
                        WelcomeActivity.this.finish();
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       checkUser();
                    }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * There is no way to continue: both buttons close this screen, and Update also opens the store
     * page first.
     */
    private void showMandatoryDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Update Utrac")
                .setMessage("You must update the app to continue")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.cyvolia.utrac"));
                        WelcomeActivity.this.startActivity(i);
                        WelcomeActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WelcomeActivity.this.finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * finish() after each start removes this screen from the back stack, so Back from login or
     * home does not return to the splash screen.
     */
    private void goToLogin() {
        Intent login = new Intent(WelcomeActivity.this, LoginActivity.class);
        startActivity(login);
        finish();
    }

    /**
     * Each pair becomes a string extra, with first as the key and second as the value; null adds
     * no extras.
     */
    private void goToHome(ArrayList<Pair<String, String>> extras) {
        Intent home = new Intent(WelcomeActivity.this, ShopsActivity.class);
        if(extras != null) {
            for (Pair<String, String> e: extras) {
                home.putExtra(e.first, e.second);
            }
        }
        startActivity(home);
        finish();
    }
    /**
     * Going on requires both a live ParseUser session and a saved User whose account is verified;
     * every other combination goes to login.
     */
    private void checkUser() {
        ParseUser parseUser = ParseUser.getCurrentUser();
        user = UserPreferences.getLoggedInUser(this);
        if(parseUser != null && user != null) {
            if(user.isVerified()) {
                handleNotifications();
            }
            else {
                goToLogin();
            }
        } else {
            goToLogin();
        }
    }
    /**
     * Refreshes the push token, tags crash reports with the user's number, and then branches on
     * notificationType. "3" shows the rating dialog over this screen. "4" opens location sharing
     * for the order. "5" and "6" open tracking. "8" reloads the order before deciding where to go.
     * "100" goes home carrying the notification title and message. Any other value, or none, goes
     * home.
     */
    private void handleNotifications() {
        TokenUtil.updatePushToken(getApplicationContext());
        Crashlytics.setUserName(user.getNum());
        if(notificationType!=null) {
            if (notificationType.equals("3")) {
                // RateDriverActivity is a dialog: it opens over this screen and closing it goes home.
                getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                        goToHome(null);
                    }
                }, false);
                RateDriverActivity.newInstance("rate window", order_entity, "notification").show(getSupportFragmentManager(), "rate window");
            } else if (notificationType.equals("4")) {
                Intent intent = new Intent(WelcomeActivity.this, ShareLocationActivity.class);
                intent.putExtra("order_entity", order_entity);
                startActivity(intent);
                finish();
            } else if (notificationType.equals("5") || notificationType.equals("6")) {
               goToTracking();
            } else if (notificationType.equals("8")) {
                // Needs order_entity from the launch intent. The fresh copy from the server
                // decides the route rather than the one sent with the notification.
                getOrder(order_entity.getOrderId(), new OnOrderFetched() {
                    @Override
                    public void OnOrderFetched(OrderEntity orderEntity) {
                        if (orderEntity != null) {
                            String orderStatus = orderEntity.getOrderStatus();
                            // Tracking opens only for the statuses "pending pickup" and "picked";
                            // any other status, or a failed fetch, goes home.
                            if (orderStatus.equals("pending pickup") || orderStatus.equals("picked")) {
                                Intent intent = new Intent(WelcomeActivity.this, TrackOrderActivity.class);
                                intent.putExtra("order_entity", orderEntity);
                                intent.putExtra("type", "Buyer");
                                startActivity(intent);
                                finish();
                            } else {
                                goToHome(null);
                            }
                        } else {
                            goToHome(null);
                        }
                    }
                });
            } else if (notificationType.equals("100")) {
                ArrayList<Pair<String, String>> extras = new ArrayList<Pair<String, String>>();
                extras.add(new Pair<String , String>("notificationTitle", notificationTitle));
                extras.add(new Pair<String , String>("notificationMessage", notificationMessage));
                goToHome(extras);
            } else {
                goToHome(null);
            }
        } else {
            Log.d("reached","15");
            goToHome(null);
        }
    }

    /**
     * Opens tracking with the order exactly as it came in the launch intent, not reloaded from the
     * server, and always with type "Buyer".
     */
    private void goToTracking() {
        Intent intent = new Intent(WelcomeActivity.this, TrackOrderActivity.class);
        intent.putExtra("order_entity", order_entity);
        intent.putExtra("type", "Buyer");
        startActivity(intent);
        finish();
    }

    /**
     * Calls the "getOrderByID" cloud function with the id under "objectid". The listener is called
     * exactly once: with the converted OrderEntity on success, or with null on any error or when
     * the result is not a ParseObject.
     */
    private void getOrder(String order_id, OnOrderFetched listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("objectid", order_id);
        ParseCloud.callFunctionInBackground("getOrderByID", params, (FunctionCallback<Object>) (object, e) -> {
            if(e == null && object instanceof ParseObject) {
                listener.OnOrderFetched(OrderUtils.initOrder((ParseObject) object));
            } else {
                listener.OnOrderFetched(null);
            }
        });
    }

    /**
     * Single-method callback through which getOrder delivers the fetched order, or null.
     */
    public interface OnOrderFetched {
        void OnOrderFetched(OrderEntity order);
    }
}

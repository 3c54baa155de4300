/*
 * Shows a buyer one delivery order in real time: its progress steps, addresses, driver and car
 * details, and a map of the driver's position with a route and an ETA. onCreate reads the order
 * from the intent, fills the views, then builds the map; once the map is ready, getData fetches
 * the driver's latest position and opens two Parse Live Query subscriptions. One subscription
 * streams new driver positions into markers, routes and ETA requests. The other watches the
 * order's status and refetches the order when it changes, which restarts the screen, shows a
 * completion dialog or closes it. Both clients are torn down in onDestroy.
 */
package com.cyvolia.utrac.buyer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentManager;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.main.App;
import com.cyvolia.utrac.main.activities.EchosAppCompatActivity;
import com.cyvolia.utrac.main.helpers.MapNavigation;
import com.cyvolia.utrac.main.live.LocationService;
import com.cyvolia.utrac.main.live.RouteServices;
import com.cyvolia.utrac.main.live.model.Duration;
import com.cyvolia.utrac.main.live.model.DurationInTraffic;
import com.cyvolia.utrac.main.live.model.Route_;
import com.cyvolia.utrac.main.utils.OrderUtils;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.cyvolia.utrac.main.utils.TimeUtils;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.LiveQueryException;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseLiveQueryClient;
import com.parse.ParseLiveQueryClientCallbacks;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SubscriptionHandling;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the order being tracked in orderEntity; the live-query callbacks and getOrderById replace
 * or read it, and every update is pushed back through setResult so the caller receives the latest
 * copy.
 */
public class TrackOrderActivity extends EchosAppCompatActivity {

    private ImageView pickUp;
    private ImageView dropOff;
    private TextView pickUpAddressText;
    private TextView dropOffAddressText;
    private View carColor;
    private TextView carPlates;
    private TextView typeOfCar;
    private ImageView orderPickedIcon;
    private ImageView orderOnTheWayIcon;
    private ImageView orderDeliverdIcon;
    private ImageView orderPendingIcon;
    private ImageView preparingYourOrderIcon;
    private ImageView preparingClock;
    private ImageView pendingClock;
    private ImageView pickedClock;
    private ImageView driverImage;
    private TextView driverNameText;
    private TextView pickedUpTime;
    private TextView pendingPickUpTime;
    private TextView timeCreated;
    private ImageView backArrow;
    private CardView callDriverButton;
    private CardView textDriverButton;
    private TextView estimateDate;
    private TextView orderStatus;
    ConstraintLayout constraintLayout;
    public MapNavigation mapNavigation;
    private FloatingActionButton downBtn;
    private ConstraintLayout expandedLayout;
    String type = "";
    /**
     * True while the expandable details panel is shown; downBtn flips it on each tap.
     */
    boolean isOpen =false;
    boolean dialogShown =false;
    /**
     * Set when a live-query client drops without a user-initiated disconnect and cleared when it
     * reconnects; startTimer and startTimer2 only reconnect if the flag is still set when they
     * fire.
     */
    boolean reconnect, reconnect2;
    /**
     * Time of the last ETA request sent from a live position update; used to rate-limit further
     * requests.
     */
    private Date date;
    /**
     * Read for the TIME_LIMIT_ETA setting that paces ETA requests.
     */
    SharedPreferences sharedPreferences;




    /**
     * Client and query for the driver-position subscription on TrackOrder rows.
     */
    ParseLiveQueryClient parseLiveQueryClient;
    ParseQuery<ParseObject> parseQuery;

    TextView orderNumberText;
    TextView pickedText;
    TextView pickedValueText;
    TextView createdValueText;
    TextView deliveredValueText;
    TextView driverDetailsText;

    /**
     * Second client and query, for the order-status subscription on ShopRelatedOrders.
     */
    ParseLiveQueryClient parseLiveQueryClient2;
    ParseQuery<ParseObject> parseQuery2;

    FloatingActionButton shareLocationButton;
    ProgressBar progressBar;
    /**
     * The order on screen; public so other components can read it, and replaced whenever a fresher
     * copy arrives.
     */
    public OrderEntity orderEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);
        getSupportActionBar().hide();
        // Both extras are optional; without order_entity the views stay at their layout defaults
        // and no map data is loaded.
        if (getIntent().hasExtra("order_entity")) {
            orderEntity = getIntent().getParcelableExtra("order_entity");

        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");


        }
        sharedPreferences = ConfigPreferences.getPreferences(this);
        // initViews has to run first because it assigns constraintLayout, which initMapNavigation
        // hands to MapNavigation as its host.
        initViews();
        initMapNavigation();
    }


    /**
     * Binds the views, wires the panel toggle and back button, then fills the progress steps,
     * addresses, car, driver and contact actions from orderEntity.
     */
    private void initViews() {
        downBtn = findViewById(R.id.downBtn);
        expandedLayout = findViewById(R.id.cons2);
        pickUpAddressText = findViewById(R.id.pickUpAddress);
        dropOffAddressText = findViewById(R.id.dropOffAddress);
        timeCreated = findViewById(R.id.timeCreated);
        pendingPickUpTime = findViewById(R.id.pendingPickUpTime);
        pickedUpTime = findViewById(R.id.pickedTime);
        preparingYourOrderIcon = findViewById(R.id.imageView103);
        orderPendingIcon = findViewById(R.id.imageView104);
        orderPickedIcon = findViewById(R.id.imageView105);
        orderOnTheWayIcon = findViewById(R.id.imageView106);
        orderDeliverdIcon = findViewById(R.id.imageView102);
        driverImage = findViewById(R.id.driverImage);
        driverNameText = findViewById(R.id.driverName);
        callDriverButton = findViewById(R.id.callCardView);
        textDriverButton = findViewById(R.id.messageCardView);
        estimateDate = findViewById(R.id.estimateTime);
        backArrow = findViewById(R.id.backArrow);
        orderStatus = findViewById(R.id.orderStatus);
        preparingClock = findViewById(R.id.preparingClock);
        pendingClock = findViewById(R.id.pendingClock);
        pickedClock = findViewById(R.id.pickedClock);

        constraintLayout = findViewById(R.id.constraintLayout2);
        pickUp = findViewById(R.id.imageView99);
        dropOff = findViewById(R.id.imageView100);
        typeOfCar = findViewById(R.id.carType);
        carColor = findViewById(R.id.carColor);
        carPlates = findViewById(R.id.plates);
        progressBar = findViewById(R.id.progressBar6);
        createdValueText = findViewById(R.id.textView15);
        pickedValueText = findViewById(R.id.textView12);
        pickedText = findViewById(R.id.textView11);

        downBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open shows the panel with a close icon on a white button; closed hides it and
                // restores the arrow icon on orange.
                if (isOpen == false) {
                    expandedLayout.setVisibility(View.VISIBLE);
                    downBtn.setImageResource(R.drawable.ic_icon_ionic_ios_close_circle_outline);
                    downBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    isOpen = true;
                } else {
                    expandedLayout.setVisibility(View.GONE);
                    downBtn.setImageResource(R.drawable.ic_polygon_9);
                    downBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.orange)));
                    isOpen = false;
                }
            }
        });


        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();


            }
        });

        // Orders whose type is not "person" are shop orders, so the pickup and drop-off images
        // switch to shop and customer markers.
        if (orderEntity != null && !isP2POrder(orderEntity)) {
            pickUp.setImageResource(R.drawable.ic_shop_marker_new_ver);
            dropOff.setImageResource(R.drawable.ic_customer_marker_new_ver);
        }

        if (orderEntity != null) {
            // Each status lights up the step icons it has reached and writes their timestamps, for
            // example "picked" marks preparing, pending, picked and on-the-way but not delivered.
            // The "pending pickup" case is split over two blocks that both run.
            if (orderEntity.getOrderStatus() != null) {
                preparingClock.setVisibility(View.VISIBLE);
                if (orderEntity.getOrderStatus().equals("pending pickup")) {
                    preparingYourOrderIcon.setImageResource(R.drawable.ic_group_536);
                    preparingClock.setVisibility(View.VISIBLE);
                    if (orderEntity.getCreatedDate() != null) {
                        // The pattern yields strings like "Monday, 05-Mar-2024 02-30-15 PM", with
                        // dashes rather than colons inside the time.
                        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd-MMM-yyyy hh-mm-ss a");
                        String timeString = format.format(orderEntity.getCreatedDate());
                        timeCreated.setText(timeString);
                    }
                }

                if (orderEntity.getOrderStatus().equals("pending pickup")) {
                    pendingClock.setVisibility(View.VISIBLE);
                    orderPendingIcon.setImageResource(R.drawable.ic_group_536);
                    if (orderEntity.getHailDate() != null) {
                        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd-MMM-yyyy hh-mm-ss a");
                        String timeString = format.format(orderEntity.getHailDate());
                        pendingPickUpTime.setText(timeString);
                    }
                }
                if (orderEntity.getOrderStatus().equals("picked")) {
                    pickedClock.setVisibility(View.VISIBLE);
                    orderPickedIcon.setImageResource(R.drawable.ic_group_536);
                    if (orderEntity.getPickupDate() != null) {
                        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd-MMM-yyyy hh-mm-ss a");
                        String timeString = format.format(orderEntity.getPickupDate());
                        pickedUpTime.setText(timeString);
                    }
                    orderPendingIcon.setImageResource(R.drawable.ic_group_536);
                    if (orderEntity.getHailDate() != null) {
                        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd-MMM-yyyy hh-mm-ss a");
                        String timeString = format.format(orderEntity.getHailDate());
                        pendingPickUpTime.setText(timeString);
                    }
                    preparingYourOrderIcon.setImageResource(R.drawable.ic_group_536);
                    if (orderEntity.getCreatedDate() != null) {
                        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd-MMM-yyyy hh-mm-ss a");
                        String timeString = format.format(orderEntity.getCreatedDate());
                        timeCreated.setText(timeString);
                    }
                    orderOnTheWayIcon.setImageResource(R.drawable.ic_group_536);
                }

                // A completed order marks all five steps and shows a toast; its created time is
                // shown through TimeUtils.convertDateToToday instead of the full date pattern.
                if (orderEntity.getOrderStatus().equals("completed")) {
                    orderPickedIcon.setImageResource(R.drawable.ic_group_536);
                    if (orderEntity.getPickupDate() != null) {
                        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd-MMM-yyyy hh-mm-ss a");
                        String timeString = format.format(orderEntity.getPickupDate());
                        pickedUpTime.setText(timeString);
                    }
                    orderPendingIcon.setImageResource(R.drawable.ic_group_536);
                    if (orderEntity.getHailDate() != null) {
                        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd-MMM-yyyy hh-mm-ss a");
                        String timeString = format.format(orderEntity.getHailDate());
                        pendingPickUpTime.setText(timeString);
                    }
                    preparingYourOrderIcon.setImageResource(R.drawable.ic_group_536);
                    if (orderEntity.getCreatedDate() != null) {
                        String timeString = TimeUtils.convertDateToToday(orderEntity.getCreatedDate());
                        timeCreated.setText(timeString);
                    }
                    orderOnTheWayIcon.setImageResource(R.drawable.ic_group_536);
                    orderDeliverdIcon.setImageResource(R.drawable.ic_group_536);

                    Toast.makeText(TrackOrderActivity.this, "Order was Delivered!", Toast.LENGTH_SHORT)
                            .show();
                }
                // The raw status string is shown as is, whatever its value.
                orderStatus.setText(orderEntity.getOrderStatus());
            }

            if (orderEntity.getSenderFullAddress() != null) {
                pickUpAddressText.setText(orderEntity.getSenderFullAddress());
            }

            if (orderEntity.getReceiverFullAddress() != null) {
                dropOffAddressText.setText(orderEntity.getReceiverFullAddress());
            }

            // The car details string is split on dashes into type, year, color and plates; color
            // picks the swatch, and plates and type are shown as text.
            if (orderEntity.getDriverCarDetails() != null) {

                String colors[] = {"white","black","red","brown","blue","yellow","silver","green","champagne",
                        "orange","purple","pink","gold"};

                Log.d("carTest", orderEntity.getDriverCarDetails());
                int y = 0;

                String color = null;
                String year = null;
                // This local shadows the type field for the rest of the block.
                String type =null;
                String plates = null;

                // l counts the dashes seen so far and y marks where the current piece starts.
                int l = 0;

                // car details are "type - year - color - plates"
                for (int i = 0; i < orderEntity.getDriverCarDetails().length(); i++) {
                    // Once three dashes are seen the check fires on the very next character, so
                    // plates is cut at once, whether or not a dash follows.
                    if (orderEntity.getDriverCarDetails().charAt(i) == '-' || l == 3) {

                        if (l == 0) {
                            type = orderEntity.getDriverCarDetails().substring(0, i - 1);
                        } else if (l == 1) {
                            year = orderEntity.getDriverCarDetails().substring(y, i - 1);
                        } else if (l == 2) {
                            color = orderEntity.getDriverCarDetails().substring(y, i - 1);

                        } else if (l == 3) {
                            plates = orderEntity.getDriverCarDetails().substring(y, orderEntity.getDriverCarDetails().length());

                      }

                        // y moves past the dash only while characters remain, so a dash as the
                        // last character leaves y unchanged.
                        if (i < orderEntity.getDriverCarDetails().length()-1) {
                            y = i + 1;
                        }
                            // After plates l reaches 4, so later dashes, such as one inside the
                            // plate, match no branch and change nothing.
                            l++;
                    }

                }

                Log.d("carTest", color + ":::: color");
                Log.d("carTest", year + ":::year");
                Log.d("carTest", type+ ":::type");
                Log.d("carTest", plates + ":::plates");

                 // Trimming removes the leading space kept by the split, so " white" matches
                 // "white" below.
                 color = color.trim();

                // Comparisons ignore case, and a color outside this list leaves the swatch with
                // its layout background.
                if(color.equalsIgnoreCase(colors[0])){
                    carColor.setBackgroundResource(R.color.white);
                }

                if(color.equalsIgnoreCase(colors[1])){
                    carColor.setBackgroundResource(R.color.black);
                }

                if(color.equalsIgnoreCase(colors[2])){
                    carColor.setBackgroundResource(R.color.red);
                }

                if(color.equalsIgnoreCase(colors[3])){
                    carColor.setBackgroundResource(R.color.quantum_brown);
                }

                if(color.equalsIgnoreCase(colors[4])){
                    carColor.setBackgroundResource(R.color.tabBlue);
                }

                if(color.equalsIgnoreCase(colors[5])){
                    carColor.setBackgroundResource(R.color.yellow);
                }

                if(color.equalsIgnoreCase(colors[6])){
                    carColor.setBackgroundResource(R.color.silver);
                }

                if(color.equalsIgnoreCase(colors[7])){
                    carColor.setBackgroundResource(R.color.darkGreen);
                }

                if(color.equalsIgnoreCase(colors[8])){
                    carColor.setBackgroundResource(R.color.champagne);
                }

                if(color.equalsIgnoreCase(colors[9])){
                    carColor.setBackgroundResource(R.color.orange);
                }

                if(color.equalsIgnoreCase(colors[10])){
                    carColor.setBackgroundResource(R.color.quantum_purple);
                }

                if(color.equalsIgnoreCase(colors[11])){
                    carColor.setBackgroundResource(R.color.quantum_pink);
                }

                if(color.equalsIgnoreCase(colors[12])){
                    carColor.setBackgroundResource(R.color.gold);
                }

                carPlates.setText(plates);
                typeOfCar.setText(type);
            }

            if (orderEntity.getDriverName() != null) {
                driverNameText.setText(orderEntity.getDriverName());
            }

            // When a pickup date exists it replaces any formatted pickup time set above with the
            // TimeUtils form.
            if (orderEntity.getPickupDate() != null) {
                pickedUpTime.setText(TimeUtils.convertDateToToday(orderEntity.getPickupDate()));
            }

            orderEntity.getOrderNumber();

            // The message button opens a WhatsApp chat with the driver's number.
            textDriverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWhatsApp(orderEntity.getDriverPhoneNumber());
                }
            });
            // Uses ACTION_DIAL so the number is only put into the dialer, and skips the call when
            // no app can handle it.
            callDriverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animate(view);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + orderEntity.getDriverPhoneNumber()));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }

                }
            });


            // The driver photo is loaded at 200 by 200 and, once loaded, redrawn with a corner
            // radius of half its width, which for 200 pixels is 100 and gives a circle. A failed
            // load keeps whatever image the view already had.
            if (orderEntity.getDriverIcon() != null) {
                Picasso.get()
                        .load(orderEntity.getDriverIcon())
                        .resize(200, 200)
                        .into(driverImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                Bitmap imageBitmap = ((BitmapDrawable) driverImage.getDrawable()).getBitmap();
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                imageDrawable.setCornerRadius(imageBitmap.getWidth() / 2);
                                driverImage.setImageDrawable(imageDrawable);
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
            }


        }

    }

    /**
     * Creates the map host; when the map is ready it pads the top and bottom by a quarter of the
     * screen height, for example 600 pixels each on a 2400-pixel screen, so markers stay clear of
     * the overlaid cards.
     */
    private void initMapNavigation() {
        mapNavigation = new MapNavigation(this, constraintLayout, new MapNavigation.OnMapReady() {
            @Override
            public void OnMapReady() {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height = metrics.heightPixels;
                mapNavigation.setPaddingTop(height / 4);
                mapNavigation.setPaddingBottom(height / 4);
                // Completed orders need no live data, so only unfinished orders start the location
                // fetch and subscriptions.
                if (orderEntity != null) {
                    if (!orderEntity.getOrderStatus().equals("completed")) {
                        getData();
                    }
                }
            }
        });
    }


    /**
     * An order counts as person-to-person only when its type is exactly "person".
     */
    private boolean isP2POrder(OrderEntity item){

        return item.getType().equals("person");

    }


    /**
     * Places the driver marker at the given position and, when an ETA can be worked out for the
     * current leg, adds a destination marker and draws the route to it.
     */
    private void drawMapRoute(LatLng position) {
        if (position != null) {

            // With && binding tighter than ||, this reads as: on the way to the sender while
            // pending pickup, or on the way to the receiver once picked.
            if (orderEntity.canCalculateEtaToSender() &&
                    orderEntity.getOrderStatus().equals("pending pickup")
                    ||
                    orderEntity.canCalculateEtaToReceiver() &&
                            orderEntity.getOrderStatus().equals("picked")
            ) {
                mapNavigation.updateMarker(position);
                mapNavigation.setMarkerTitle("Driver");
                Bitmap marker_driver_icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.driver_marker);
                mapNavigation.setMarkerIcon(marker_driver_icon);

                // While pending pickup the destination is the sender's location; otherwise it is
                // the delivery location, labelled as the buyer's own.
                if (orderEntity.getOrderStatus().equals("pending pickup")) {
                    mapNavigation.updateDestinationMarker(orderEntity.getSenderLocation());
                    mapNavigation.setDestinationTitle(orderEntity.getSenderName());
                    Bitmap marker_sender_icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.pink_marker);
                    mapNavigation.setDestinationIcon(marker_sender_icon);
                } else {
                    mapNavigation.updateDestinationMarker(orderEntity.getDeliveryLocation().getLocation());
                    mapNavigation.setDestinationTitle("My Location");
                    Bitmap marker_destination_icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.drop_off_marker_new);
                    mapNavigation.setDestinationIcon(marker_destination_icon);
                }
                // After the main route is drawn, a pending-pickup order also requests a sub-route
                // onward to the delivery location, with its own drop-off marker.
                mapNavigation.drawRoute(false, orderEntity.getOrderId(), new MapNavigation.OnRouteReady() {
                    @Override
                    public void OnRouteReady() {
                        Log.d("reached", "OnRouteReady");
                        if (orderEntity.getOrderStatus().equals("pending pickup")) {
                            mapNavigation.sendSubRouteRequest(orderEntity.getDeliveryLocation().getLocation());
                            Bitmap SubMarker_destination_icon = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.drop_off_marker_new);
                            mapNavigation.setSubMarkerIcon(SubMarker_destination_icon);
                        }
                    }
                });

            } else {

                // Without a route only the driver marker is placed and styled.
                mapNavigation.updateMarker(position);
                mapNavigation.setMarkerTitle("Driver");
                Bitmap marker_driver_icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.driver_marker);
                mapNavigation.setMarkerIcon(marker_driver_icon);
                mapNavigation.updateMarker(position);

            }


        }
    }

    /**
     * Loads the current driver position once, then subscribes for later positions and for status
     * changes.
     */
    private void getData() {
        Log.d("getDataTest", "getData is executed");
        getDriverLocation();
        getDriverSubscriptions();
        getOrderSubscription();

    }

    /**
     * Fetches the most recent TrackOrder row for this order and driver, newest first by updatedAt
     * with a limit of 1, and hands its location to the ETA request and the map.
     */
    private void getDriverLocation() {
        progressBar.setVisibility(View.VISIBLE);
        ParseQuery query = ParseQuery.getQuery("TrackOrder");
        query.whereEqualTo("orderid", orderEntity.getOrderId());
        query.whereEqualTo("driverid", orderEntity.getDriverId());
        Log.i("trackOrderId", orderEntity.getOrderId());
        query.setLimit(1);
        query.orderByDescending("updatedAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> itemList, ParseException e) {
                if (e == null) {
                    Log.d("reachedSize", "size: " + itemList.size());
                    // With no row or on error the spinner is hidden here; on success setData hides
                    // it after drawing.
                    if (itemList.size() > 0) {
                        ParseGeoPoint parseGeoPoint = itemList.get(0).getParseGeoPoint("location");
                        LatLng driverLatLng = new LatLng(parseGeoPoint.getLatitude(),
                                parseGeoPoint.getLongitude());
                        // The first position always asks for an ETA when a sender ETA is possible,
                        // without the rate limit used for live updates.
                        if (orderEntity.canCalculateEtaToSender()) {
                            sendRouteRequest(driverLatLng);
                        }
                        setData(driverLatLng);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                } else
                {
                    ParseErrors.showError(TrackOrderActivity.this, e);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Subscribes to new TrackOrder rows for this order and driver, turning each into a map update
     * and, when the time limit allows, a new ETA request.
     */
    private void getDriverSubscriptions() {
        // Any previous subscription is dropped and the client disconnected first, so calling this
        // again does not stack handlers.
        unsubscibe();
        try {
            // The client and its listener are built once and reused on later calls; its address
            // comes from the saved "Country" setting.
            if (parseLiveQueryClient == null) {
                String country = ConfigPreferences.getString(ConfigPreferences.getPreferences(this), "Country");
                parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient(new URI(App.PARSE_SUBSCRIBE(country, this)));
                parseLiveQueryClient.registerListener(new ParseLiveQueryClientCallbacks() {
                    @Override
                    public void onLiveQueryClientConnected(ParseLiveQueryClient client) {
                        TrackOrderActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("reached", "onLiveQueryClientConnected");

                                reconnect = false;
                            }
                        });
                    }

                    @Override
                    public void onLiveQueryClientDisconnected(ParseLiveQueryClient client, boolean userInitiated) {

                        TrackOrderActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("reached", "onLiveQueryClientDisconnected");
                                // A drop the user did not start schedules a reconnect after a
                                // delay.
                                reconnect = !userInitiated;
                                if (reconnect) {
                                    startTimer();
                                }
                            }
                        });
                    }

                    @Override
                    public void onLiveQueryError(ParseLiveQueryClient client, LiveQueryException reason) {

                    }

                    @Override
                    public void onSocketError(ParseLiveQueryClient client, Throwable reason) {

                    }
                });
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        parseQuery = ParseQuery.getQuery("TrackOrder");
        parseQuery.whereEqualTo("orderid", orderEntity.getOrderId());
        parseQuery.whereEqualTo("driverid", orderEntity.getDriverId());
        SubscriptionHandling<ParseObject> subscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);
        // Only CREATE events are handled, so each new TrackOrder row is one position update;
        // updates to existing rows are ignored.
        subscriptionHandling.handleEvent(SubscriptionHandling.Event.CREATE, new SubscriptionHandling.HandleEventCallback<ParseObject>() {
            @Override
            public void onEvent(ParseQuery<ParseObject> query, ParseObject object) {
                TrackOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (object != null) {
                            Log.d("orderLoc", "object is not null");
                            ParseGeoPoint parseGeoPoint = object.getParseGeoPoint("location");
                            LatLng driverLatLng = new LatLng(parseGeoPoint.getLatitude(),
                                    parseGeoPoint.getLongitude());
                            if (orderEntity.canCalculateEtaToSender()) {
                                // date holds the last time a request went out, and it is only
                                // moved forward when a request is allowed, so updates inside the
                                // TIME_LIMIT_ETA window send no ETA request.
                                if(TimeUtils.isAllowedRouteRequestEta(date,
                                        ConfigPreferences.getInt(sharedPreferences,
                                                "TIME_LIMIT_ETA") )){
                                    date = new Date();
                                    sendRouteRequest(driverLatLng);
                                }


                            }
                            // The first position creates the marker and route through setData;
                            // later ones only move the driver through updateData.
                            if (mapNavigation.getMarker() == null) {
                                Log.d("testMap", "marker");
                                setData(driverLatLng);
                            } else {
                                Log.d("testMap", "update");
                                updateData(driverLatLng);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Waits TimeUtils.socketReconnectTimer seconds, for example 5 seconds as 5000 ms, then
     * reconnects the position client only if no connect callback cleared the flag in the meantime.
     */
    private void startTimer() {
        CountDownTimer countDownTimer = new CountDownTimer((TimeUtils.socketReconnectTimer * 1000), 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (reconnect == true) {
                    parseLiveQueryClient.reconnect();

                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Same delayed reconnect as startTimer, but for the order-status client and its own flag.
     */
    private void startTimer2() {
        CountDownTimer countDownTimer = new CountDownTimer((TimeUtils.socketReconnectTimer * 1000), 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (reconnect2 == true) {
                    parseLiveQueryClient2.reconnect();

                }
            }
        };
        countDownTimer.start();
    }


    /**
     * Subscribes to the order's own ShopRelatedOrders row and refetches the full order whenever an
     * event carries a status different from the one on screen.
     */
    private void getOrderSubscription() {
        if (orderEntity != null) {
            try {
                unsubscibe2();
                if (parseLiveQueryClient2 == null) {
                    String country = ConfigPreferences.getString(ConfigPreferences.getPreferences(this), "Country");
                    parseLiveQueryClient2 = ParseLiveQueryClient.Factory.getClient(new URI(App.PARSE_SUBSCRIBE(country, this)));
                    parseLiveQueryClient2.registerListener(new ParseLiveQueryClientCallbacks() {
                        @Override
                        public void onLiveQueryClientConnected(ParseLiveQueryClient client) {
                            TrackOrderActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("reached", "onLiveQueryClientConnected");
                                    reconnect2 = false;
                                }
                            });
                        }

                        @Override
                        public void onLiveQueryClientDisconnected(ParseLiveQueryClient client, boolean userInitiated) {
                            TrackOrderActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("reached", "onLiveQueryClientDisconnected");
                                    reconnect2 = !userInitiated;
                                    if (reconnect2) {
                                        startTimer2();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLiveQueryError(ParseLiveQueryClient client, LiveQueryException reason) {

                        }

                        @Override
                        public void onSocketError(ParseLiveQueryClient client, Throwable reason) {

                        }
                    });
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            parseQuery2 = ParseQuery.getQuery("ShopRelatedOrders");
            parseQuery2.whereEqualTo("objectId", orderEntity.getOrderId());
            SubscriptionHandling<ParseObject> subscriptionHandling = parseLiveQueryClient2.subscribe(parseQuery2);
            // handleEvents receives every event type, so creates, updates and deletes all go
            // through the same status check.
            subscriptionHandling.handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
                @Override
                public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, ParseObject object) {
                    TrackOrderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("reached", "changed");
                            if (object != null) {
                                if (!object.getString("status").equals(orderEntity.getOrderStatus())) {
                                    getOrderById(orderEntity.getOrderId());
                                }
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Fetches the full order through the getOrderByID cloud function, replaces orderEntity,
     * returns it as the activity result, and reacts to the new status.
     */
    private void getOrderById(String orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("objectid", orderId);
        ParseCloud.callFunctionInBackground("getOrderByID", params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                // Errors and empty results are ignored, so the screen keeps its current order.
                if (e == null && result != null) {
                    ParseObject object = (ParseObject) result;
                    orderEntity = OrderUtils.initOrder(object);
                    Intent intent = new Intent();
                    intent.putExtra("order_entity", orderEntity);
                    setResult(RESULT_OK, intent);
                    String status = orderEntity.getOrderStatus();
                    // For "picked" the screen is restarted with the new order so initViews redraws
                    // every step; finish runs before startActivity, so the old instance is closed.
                    if (status.equals("picked")) {
                        getDriverLocation();
                        // restart the screen so it shows the picked state
                        Intent trackIntent = new Intent(TrackOrderActivity.this, TrackOrderActivity.class);
                        trackIntent.putExtra("order_entity", orderEntity);
                        trackIntent.putExtra("type", orderEntity.getOrderStatus());
                        Log.i("testTrack", "reached");
                        finish();
                        startActivity(trackIntent);
                    } else if (status.equals("completed")) {
                        unsubscibe();
                        unsubscibe2();
                        showDialog();
                    } else if (status.equals("canceled")) {
                        Toast.makeText(TrackOrderActivity.this, "Order was Canceled!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        });
    }


    /**
     * Takes an order whose location was shared, returns it as the result, hides the share button
     * if it exists, and makes it the current order.
     */
    public void locationShared(OrderEntity order) {
        Intent intent = new Intent();
        intent.putExtra("order_entity", order);
        setResult(RESULT_OK, intent);
        if (shareLocationButton != null) {
            shareLocationButton.setVisibility(View.GONE);
        }
        orderEntity = order;
    }

    @Override
    public void setTextFont() {

    }

    /**
     * Rebuilding the map here also runs getData again once the new map is ready, for any order not
     * completed.
     */
    public void dialogDismissed() {
        initMapNavigation();
    }


    /**
     * First draw of the driver position; ends the loading spinner started by getDriverLocation.
     */
    private void setData(LatLng position) {
        drawMapRoute(position);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Live position updates with a delivery location are posted as a location request on the event
     * bus; without one, only the driver marker moves.
     */
    private void updateData(LatLng position) {
        Log.d("123456789", "updateData");
        if(orderEntity.getDeliveryLocation() != null) {
            // The empty provider name is only a placeholder; the position fields carry all the
            // data.
            Location location = new Location("");
            location.setLatitude(position.latitude);
            location.setLongitude(position.longitude);
            bus.post(new LocationService.GetLocationRequest(location));

        }else {
            mapNavigation.updateMarker(position);
        }
    }



    /**
     * Asks the getEta cloud function for the time from the driver to the current target and writes
     * its eta_text into the estimate view; both status branches send no route geometry but include
     * traffic.
     */
    private void sendRouteRequest(LatLng position) {
        // While pending pickup, both ETAs must be possible; the target is the sender, and is_both
        // is sent as well.
        if (orderEntity.getOrderStatus().equals("pending pickup") && orderEntity.canCalculateEtaToSender() &&
                orderEntity.canCalculateEtaToReceiver()) {
            Map<String, Object> params = new HashMap<>();
            params.put("from", new ParseGeoPoint(position.latitude, position.longitude));
            params.put("to", new ParseGeoPoint(orderEntity.getSenderLocation().latitude,
                    orderEntity.getSenderLocation().longitude));
            params.put("with_traffic", true);
            params.put("with_route", false);
            params.put("order_id", orderEntity.getOrderId());
            params.put("is_both", true);

            ParseCloud.callFunctionInBackground("getEta", params, new FunctionCallback<ParseObject>() {
                public void done(final ParseObject response, ParseException e) {
                    if (e == null) {
                        // For this leg the estimate is shown only when the signed-in user's type
                        // is exactly "Buyer".
                        if (ParseUser.getCurrentUser() != null &&
                                ParseUser.getCurrentUser().getString("type") != null &&
                                ParseUser.getCurrentUser().getString("type").equals("Buyer")) {
                            if (estimateDate != null) {
                                estimateDate.setText(response.getString("eta_text"));
                            }

                        }


                    }
                }
            });
        }

        // Once picked, the target is the delivery location and a null eta_text leaves the current
        // estimate in place.
        if (orderEntity.getOrderStatus().equals("picked") && orderEntity.canCalculateEtaToReceiver()) {
            Map<String, Object> params = new HashMap<>();
            params.put("from", new ParseGeoPoint(position.latitude, position.longitude));
            params.put("to", new ParseGeoPoint(orderEntity.getDeliveryLocation().getLocation().latitude,
                    orderEntity.getDeliveryLocation().getLocation().longitude));
            params.put("with_traffic", true);
            params.put("with_route", false);
            params.put("order_id", orderEntity.getOrderId());

            ParseCloud.callFunctionInBackground("getEta", params, new FunctionCallback<ParseObject>() {
                public void done(final ParseObject response, ParseException e) {
                    if (e == null) {


                        String estimate = response.getString("eta_text");
                        if (estimate != null) {
                            if (estimateDate != null) {
                                estimateDate.setText(estimate);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles route responses from the event bus, but only those with no objectId and the flag
     * set.
     */
    @Subscribe
    public void getRouteMessage(RouteServices.SearchRouteResponse event) {
        if (event.objectId == null && event.flag == true) {
            Log.d("123456789", "trackorderactivityrouteresponse");

            String estimate = null;


            if (event.route.getRoutes().size() > 0) {
                List<Route_> routeList = event.route.getRoutes();
                Route_ routeDetails = routeList.get(0);
                // With a waypoint the estimate uses only the first leg's duration, in seconds
                // converted to milliseconds, for example 540 seconds becomes 540000 ms before
                // formatting.
                if (routeDetails.getLegs().size() > 1) {


                    // route with way point (duration of the first leg only)
                    int totalDuration = 0;
                    for (int i = 0; i < 1; i++) {
                        totalDuration += routeDetails.getLegs().get(i).getDuration().getValue();

                    }

                    estimate = TimeUtils.convertTimeToString(totalDuration * 1000);


                } else if (routeDetails.getLegs().size() == 1) {
                    // route without way point
                    DurationInTraffic durationInTraffic = event.route.getRoutes().get(0).getLegs().get(0).getDurationInTraffic();
                    if (durationInTraffic != null) {
                        estimate = durationInTraffic.getText();
                    } else {
                        Duration duration = event.route.getRoutes().get(0).getLegs().get(0).getDuration();
                        if (duration != null) {
                            estimate = duration.getText();
                        } else {
                            estimate = "";
                        }

                    }

                } else { // route has no legs
                    // A route without legs leaves the view unchanged.
                    return;

                }


                // The text is written only when the view reference is set.
                if (deliveredValueText != null) {
                    deliveredValueText.setText(estimate);
                }

            }
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When request 333 is granted, the driver position is fetched again.
        if(requestCode == 333 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            getDriverLocation();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Forwards the start to MapNavigation when it exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(mapNavigation != null){
            mapNavigation.onStart();
        }
    }

    /**
     * Releases the map and stops both live-query subscriptions so no callbacks arrive after the
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mapNavigation != null){
            mapNavigation.onDestroy();
        }
        unsubscibe();
        unsubscibe2();
    }

    /**
     * Removes the position subscription if one was made, then disconnects; the client object is
     * kept and reused by getDriverSubscriptions.
     */
    private void unsubscibe() {
        if (parseLiveQueryClient != null) {
            if(parseQuery != null) {
                parseLiveQueryClient.unsubscribe(parseQuery);
                Log.i("testTrack", "unsubscribe");
            }

            Log.i("testTrack", "unsubscribe outer");
            parseLiveQueryClient.disconnect();

        }

    }

    /**
     * Same teardown as unsubscibe for the order-status client and query.
     */
    private void unsubscibe2() {
        if (parseLiveQueryClient2 != null) {
            if(parseQuery2 != null) {
                parseLiveQueryClient2.unsubscribe(parseQuery2);
                Log.i("testTrack", "unsubscribe2");
            }
            Log.i("testTrack", "unsubscribe2 outer");
            parseLiveQueryClient2.disconnect();

        }

    }


    /**
     * Turns on the up arrow, which onOptionsItemSelected handles.
     */
    private void setToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // The home item closes the screen; every other item goes to the parent class.
        switch (menu.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menu);
        }
    }

    /**
     * Gives the pressed card a light fade from full to 80 percent opacity as tap feedback.
     */
    private void animate(View v) {

        AlphaAnimation animation1 = new AlphaAnimation(1.0f, .8f);

        v.startAnimation(animation1);
    }


    /**
     * Opens a WhatsApp chat with the number and preset text when the app is installed and can
     * handle it; otherwise shows a toast and opens the WhatsApp store page.
     */
    private void openWhatsApp(String number) {
        if (whatsappInstalledOrNot("com.whatsapp")) {
            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone="+ number +"&text=your message"));
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(sendIntent);
            }

        } else {
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(this, "WhatsApp not Installed",
                    Toast.LENGTH_SHORT).show();
            startActivity(goToMarket);
        }
    }
    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which is read as not
     * installed.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }


    /**
     * Shows the completion popup for the current order; show can throw once the activity state is
     * saved, so failures are only printed.
     */
    private void showDialog() {
        FragmentManager fm = getSupportFragmentManager();
        PopUpWindow window= PopUpWindow.newInstance("Some Title", orderEntity);
        try {
            window.show(fm, "pop up window");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

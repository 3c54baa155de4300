/*
 * Shows the signed-in buyer's orders in a paged, pull-to-refresh list and keeps the rows current.
 * getData calls a cloud function for a page of delivery orders plus menu orders, merges and sorts
 * that batch newest first, and appends it to the adapter's entity list, adding a pagination row
 * while the server's count exceeds the rows loaded; the scroll listener asks for the next page.
 * After each successful load, subscribe opens a live query on ShopRelatedOrders for this buyer,
 * and every create or update event re-fetches that one order by id. Row callbacks from
 * OrderAdapter open dialogs or screens to rate, annotate, set change, cancel, track or call, and
 * their replies patch the matching row by order id.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.OrdersActivity;
import com.cyvolia.utrac.buyer.activities.ShopsActivity;
import com.cyvolia.utrac.buyer.activities.TrackOrderActivity;
import com.cyvolia.utrac.buyer.adapters.OrderAdapter;
import com.cyvolia.utrac.buyer.entities.GenericOrder;
import com.cyvolia.utrac.buyer.entities.MarketItem;
import com.cyvolia.utrac.buyer.entities.MarketOrder;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.buyer.p2p.CreateOrderActivity;
import com.cyvolia.utrac.buyer.views.CustomGridLayoutManager;
import com.cyvolia.utrac.main.App;
import com.cyvolia.utrac.main.fragments.BaseFragment;
import com.cyvolia.utrac.main.live.RouteServices;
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
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SubscriptionHandling;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for all of OrderAdapter's row callbacks; onViewCreated passes this fragment
 * to the adapter's constructor. The adapter's public entities list is the single backing list, and
 * every method here edits it directly and then issues the matching notify call.
 */
public class OrdersFragment extends BaseFragment implements OrderAdapter.OnCardClicked, OrderAdapter.OnOrderClicked, OrderAdapter.OnMoreInfoClicked, OrderAdapter.OnLessInfoClicked, OrderAdapter.OnExpectedDeliveryTime, OrderAdapter.OnRateDriver, OrderAdapter.OnNoteChanged, OrderAdapter.OnShareLocation, OrderAdapter.OnChangeNeeded, OrderAdapter.OnDetailsClicked {


    /**
     * Request codes read back in onActivityResult. SHARE_LOCATION_RESULT arrives from
     * BuyerDeliveryLocationFragment through setTargetFragment, and TRACK_LOCATION_RESULT from
     * TrackOrderActivity. All three codes lead to the same step: the row with the returned order
     * id is replaced.
     */
    final static int SHARE_LOCATION_RESULT = 222;
    OrderAdapter adapter;
    RecyclerView.OnScrollListener onScrollListener;
    ProgressDialog pd;
    FloatingActionButton addOrderButton;
    /**
     * Number of rows before the end that a scroll must reach to fetch the next page. With 21 rows,
     * reaching row index 16 meets 21 <= 16 + 5 and starts a load.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Guards against starting a second page load while one is in flight; getData sets it and the
     * current load's callback clears it.
     */
    private boolean isLoading;
    /**
     * Raised by each first load or pull-to-refresh, so replies to earlier loads can be told apart.
     */
    private int loadGeneration;

    /**
     * Kept so that unsubscribe can remove exactly the query that subscribe registered.
     */
    ParseQuery<ParseObject> parseQuery;
    /**
     * Total number of orders the server reports, taken from the last successful reply. It is
     * compared with the loaded row count to decide whether a pagination row and further pages are
     * needed.
     */
    int count = 0;
    static final int RATE_DRIVER_RESULT = 333;
    static final int TRACK_LOCATION_RESULT = 444;

    /**
     * True while the last adapter row is the "pagination" placeholder, so that row is left out
     * when counting real orders.
     */
    private boolean hasPagination;
    /**
     * Created once, on the first subscribe that finds a stored country, and reused after that;
     * unsubscribe disconnects it but keeps the object.
     */
    ParseLiveQueryClient parseLiveQueryClient;
    /**
     * Set on an unrequested disconnect and cleared on connect. The reconnect timer reads it when
     * it finishes, so a connection restored in the meantime cancels the pending reconnect.
     */
    boolean reconnect;
    RecyclerView recyclerView;
    TextView emptyViewText;
    TextView emptyViewText2;
    ImageView emptyViewImage;
    SwipeRefreshLayout swipeRefreshLayout;
    private ImageView backBtn;

    /**
     * Shared by saveNote and saveChange. Opening either dialog reassigns these fields to the views
     * of the dialog just built.
     */
    TextView noteDialogTitleText;
    EditText noteDialogValueText;
    Button noteDialogOkButton, noteDialogCancelButton;



    /**
     * The scroll listener is built here, before any view exists, and onViewCreated attaches it to
     * the RecyclerView.
     */
    public OrdersFragment() {
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because onViewCreated installs a CustomGridLayoutManager on this
                // RecyclerView.
                CustomGridLayoutManager linearLayoutManager = (CustomGridLayoutManager) recyclerView.getLayoutManager();

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // With 20 orders plus the placeholder, totalItemCount is 21. Once row 17 is
                // visible, 21 <= 17 + 5 holds, and currentSize becomes 21 - 1 = 20 after the
                // placeholder is dropped. If count is 35, 35 > 20, so the next page is requested.
                // When count equals the real rows, scrolling stops asking for pages.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    int currentSize = adapter.getItemCount();
                    if (hasPagination) {
                        currentSize = currentSize - 1;
                    }
                    if (count > currentSize) {
                        getData(false);
                    }
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must bind every view field here, because onViewCreated uses recyclerView and
        // swipeRefreshLayout straight away.
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyViewText = (TextView) view.findViewById(R.id.empty_view);
        emptyViewText2 = (TextView) view.findViewById(R.id.textView117);
        emptyViewImage = (ImageView) view.findViewById(R.id.imageView52);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        addOrderButton = (FloatingActionButton) view.findViewById(R.id.floatingActionButton2);
        backBtn = (ImageView) view.findViewById(R.id.back);
        addOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrderClicked();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host activity after starting ShopsActivity removes this screen
                // from the back stack.
                Intent intent = new Intent(requireActivity(), ShopsActivity.class);
                startActivity(intent);
                requireActivity().finish();
            }
        });
        addOrderButton.setVisibility(View.GONE);
        // The arrow is picked by an exact match on the first locale. Only "en_US" gets the back
        // arrow; any other locale, including other English ones such as "en_GB", gets the forward
        // arrow.
        if(ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0).toString().equals("en_US")){
            backBtn.setImageResource(R.drawable.ic_arrow_back_white);
        }else {
            backBtn.setImageResource(R.drawable.ic_arrow_forward_white);
        }
    }

    private void addOrderClicked() {
        startActivity(new Intent(getActivity(), CreateOrderActivity.class));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll listener casts to this type, so replacing the layout manager with another
        // class would make that cast throw on the first scroll.
        CustomGridLayoutManager linearLayoutManager = new CustomGridLayoutManager(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setHasFixedSize(true);
        adapter = new OrderAdapter(getActivity(), OrdersFragment.this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(onScrollListener);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // Rows inserted or removed, including orders prepended from live updates, animate over
        // 1000 ms.
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(animator);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
        // Posted to the view's message queue, so the spinner is switched on after the current
        // layout pass rather than during onViewCreated.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // Runs the first load. The guard in the scroll listener relies on getData having set
        // isLoading before any scroll can happen.
        getData(true);
    }

    /**
     * With getFirstTime true the list is emptied and rebuilt from the top. With false, the next
     * page is requested, starting after the real rows already shown.
     */
    private void getData(final boolean getFirstTime) {
        // Set on both first and paged loads. The callback of the current load clears it on success
        // and on error alike, so scrolling can trigger loads again. Replies to loads started before
        // a later first load or pull-to-refresh are dropped.
        isLoading = true;
        hideEmptyViews();
        if (getFirstTime) {
            loadGeneration++;
        }
        // Captured per call, so the callback can compare it with the field and drop replies to
        // loads that a newer first load has replaced.
        final int generation = loadGeneration;

        if (getFirstTime) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });

            // The rows are cleared before the request, so stale orders vanish at once and
            // currentSize in the callback starts from zero.
            adapter.entities.clear();
            adapter.notifyDataSetChanged();
            hasPagination = false;

        }

        HashMap<String, Object> params = new HashMap<>();
        if (getFirstTime == false) {
            // The item count minus one drops the pagination row from the offset: 20 orders plus
            // the placeholder give 21 - 1 = 20, so the server skips 20. An empty adapter gives -1,
            // which is clamped to 0.
            int size = adapter.getItemCount() - 1;
            params.put("skip", (size >= 0) ? size : 0);
        }
        // Sent on first and paged requests alike.
        params.put("getMenuOrders", true);
        ParseCloud.callFunctionInBackground("testGetbuyerRelatedOrders", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {

                if (generation != loadGeneration) {
                    return;
                }
                isLoading = false;
                if (e == null) {


                    if (getFirstTime == false) {
                        try {
                            // If the last row is the pagination placeholder, it is removed before
                            // the new page is appended, so it moves to the new end later. On an
                            // empty list, get(-1) throws IndexOutOfBoundsException, which the
                            // catch below swallows so that the page is still appended.
                            GenericOrder genericOrder = adapter.entities.get(adapter.getItemCount() - 1);
                            if (genericOrder instanceof OrderEntity) {
                                OrderEntity order = (OrderEntity) genericOrder;
                                if (order.isPagination()) {
                                    adapter.entities.remove(adapter.getItemCount() - 1);
                                    adapter.notifyDataSetChanged();
                                    hasPagination = false;
                                }
                            }
                        } catch (NullPointerException exception) {

                        } catch (IndexOutOfBoundsException exception) {

                        }
                    }


                    // The reply is read as a map holding an int "count", an "orders" list whose
                    // size is read without a null check, and a "marketOrders" list that may be
                    // absent. Any other shape fails on these casts.
                    HashMap<String, Object> map = (HashMap<String, Object>) object;
                    count = (int) map.get("count");
                    ArrayList<ParseObject> parseObjects = (ArrayList<ParseObject>) map.get("orders");

                    List<GenericOrder> ordersList = new ArrayList<>();
                    for (int i = 0; i < parseObjects.size(); i++) {
                        OrderEntity orderEntity = OrderUtils.initOrder(parseObjects.get(i));
                        ordersList.add(orderEntity);
                    }

                    ArrayList<ParseObject> marketOrders = (ArrayList<ParseObject>) map.get("marketOrders");
                    if (marketOrders != null) {
                        for (int i = 0; i < marketOrders.size(); i++) {
                            ParseObject marketOrder = marketOrders.get(i);
                            MarketOrder marketOrderEntity = new MarketOrder();
                            marketOrderEntity.setObjectId(marketOrder.getObjectId());
                            marketOrderEntity.setCreatedDate(marketOrder.getCreatedAt());
                            marketOrderEntity.setApproved(marketOrder.getBoolean("approved"));
                            marketOrderEntity.setDenied(marketOrder.getBoolean("denied"));
                            marketOrderEntity.setDelivery(marketOrder.getDouble("delivery"));
                            // The order-level price is only written to the log here; it is read
                            // again for each item below.
                            String x = ""+marketOrder.get("order_price");
                            Log.i("total_priceVar",x);

                            // Both pointers are null-checked, so a menu order without a linked
                            // order or shop keeps the entity's default status, order id, shop name
                            // and image.
                            ParseObject orderPointer = (ParseObject) marketOrder.getParseObject("orderId");
                            if (orderPointer != null) {
                                marketOrderEntity.setOrderId(orderPointer.getObjectId());
                                marketOrderEntity.setOrderStatus(orderPointer.getString("status"));
                            }
                            ParseObject shopPointer = (ParseObject) marketOrder.getParseObject("shopid");
                            if (shopPointer != null) {
                                marketOrderEntity.setShopName(shopPointer.getString("alternative_name"));
                                marketOrderEntity.setShopImage(shopPointer.getString("icon"));
                            }

                            List<MarketItem> itemList = new ArrayList<>();
                            // Each element of the "order" array is a map that describes one line
                            // item; "quantity" is cast straight to int.
                            for (HashMap<String, Object> item : marketOrder.<HashMap<String, Object>>getList("order")) {
                                MarketItem marketItem = new MarketItem();
                                marketItem.setObjectId((String) item.get("item_id"));
                                marketItem.setTitle((String) item.get("title"));
                                marketItem.setQuantity((int) item.get("quantity"));

                                // Each item gets the order-level order_price, parsed from its
                                // string form. An order_price of "45.5" sets 45.5 on every item of
                                // that order. The item's own "price" field is only logged.
                                if(marketOrder.get("order_price")!=null){
                                    double order_price =Double.parseDouble(marketOrder.get("order_price").toString());
                                    marketItem.setPrice(order_price);
                                    Log.d("order_price_menu", "done: "+order_price);
                                }

                                Log.i("priceLog",""+item.get("price"));
                                marketItem.setWeight((String) item.get("weight"));
                                itemList.add(marketItem);
                            }
                            marketOrderEntity.setItems(itemList);
                            ordersList.add(marketOrderEntity);
                        }
                    }

                    // Read before addAll so that the insert notifications start at the old end of
                    // the list.
                    int currentSize = OrdersFragment.this.adapter.getItemCount();

                    // Only the new batch is sorted, newest created date first, and then appended
                    // after the existing rows; rows already shown keep their place. Delivery
                    // orders and menu orders are interleaved by this sort.
                    Collections.sort(ordersList, (e1, e2) -> e2.getCreatedDate().compareTo(e1.getCreatedDate()));
                    for (int i=0; i<ordersList.size(); i++){
                        Log.i("ordersList",""+ordersList.get(i).getCreatedDate());
                    }
                    adapter.entities.addAll(ordersList);
                    adapter.notifyItemRangeInserted(currentSize, ordersList.size());
                    adapter.notifyItemRangeChanged(currentSize, ordersList.size());
                    hideSwipeToRefresh();
                    // The placeholder is added when the server has more orders than the rows now
                    // shown and at least one row exists. With count 35 and 20 rows, a 21st
                    // placeholder row is added. With count 20 and 20 rows, none is added.
                    if (count > adapter.getItemCount() && adapter.getItemCount() > 0) {
                        OrderEntity orderEntity = new OrderEntity("pagination");
                        adapter.entities.add(orderEntity);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);
                        hasPagination = true;
                    }


                    // This test looks only at the reply, not the adapter. The empty views appear
                    // when the reply has an empty marketOrders list and no orders; a reply without
                    // a marketOrders list never shows them.
                    if (marketOrders != null && marketOrders.size() == 0 && parseObjects.size() == 0) {
                        hideSwipeToRefresh();
                        showEmptyViews();
                        adapter.notifyDataSetChanged();
                    }

                    // Resubscribing after every successful load first tears down the previous
                    // subscription inside subscribe.
                    subscribe();
                } else {
                    // On failure, the empty views appear only if no rows are loaded, so a failed
                    // page load keeps the rows already shown.
                    ParseErrors.showError(getActivity(), e);
                    Log.d("reached", e.getMessage());
                    hideSwipeToRefresh();
                    if (adapter.entities.size() == 0) {
                        showEmptyViews();
                    }
                }
            }
        });
    }

    /**
     * subscribe first calls unsubscribe, then creates the client lazily. The live-query server
     * address is built from the "Country" value in the config preferences; without a stored
     * country no client is made and the method returns early.
     */
    private void subscribe() {
        unsubscribe();
        try {
            if (parseLiveQueryClient == null) {
                SharedPreferences preferences= ConfigPreferences.getPreferences(getContext());
                String country= ConfigPreferences.getString(preferences,"Country");
                if(country!=null) {
                    parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient(new URI(App.PARSE_SUBSCRIBE(country, getContext())));
                    parseLiveQueryClient.registerListener(new ParseLiveQueryClientCallbacks() {

                        @Override
                        public void onLiveQueryClientConnected(ParseLiveQueryClient parseLiveQueryClient) {
                            // State changes are posted to the UI thread, and the callback does
                            // nothing if the fragment has no activity.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("reached", "onLiveQueryClientConnected");
                                        reconnect = false;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLiveQueryClientDisconnected(ParseLiveQueryClient parseLiveQueryClient, boolean userInitiated) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("reached", "onLiveQueryClientDisconnected");
                                        // Only a disconnect the app did not ask for arms the
                                        // reconnect timer.
                                        reconnect = !userInitiated;
                                        if (reconnect) {
                                            startTimer();
                                        }
                                    }
                                });
                            }
                        }

                        // Errors are not acted on here; recovery starts only from
                        // onLiveQueryClientDisconnected.
                        @Override
                        public void onLiveQueryError(ParseLiveQueryClient parseLiveQueryClient, LiveQueryException e) {

                        }

                        @Override
                        public void onSocketError(ParseLiveQueryClient parseLiveQueryClient, Throwable throwable) {

                        }
                    });
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (parseLiveQueryClient == null) {
            return;
        }
        // When no user is signed in, the query carries no buyer constraint.
        parseQuery = ParseQuery.getQuery("ShopRelatedOrders");
        if (ParseUser.getCurrentUser() != null) {
            parseQuery.whereEqualTo("buyer", ParseUser.getCurrentUser());
        }

        SubscriptionHandling<ParseObject> subscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);
        // Only CREATE and UPDATE events are registered; other live-query events reach no handler
        // in this class.
        subscriptionHandling.handleEvent(SubscriptionHandling.Event.CREATE, new SubscriptionHandling.HandleEventCallback<ParseObject>() {
            @Override
            public void onEvent(ParseQuery<ParseObject> query, ParseObject object) {
                handleSubscription(object, SubscriptionHandling.Event.CREATE);
            }
        }).handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ParseObject>() {
            @Override
            public void onEvent(ParseQuery<ParseObject> query, ParseObject object) {
                handleSubscription(object, SubscriptionHandling.Event.UPDATE);
            }
        });
    }

    /**
     * Starts a one-shot countdown of TimeUtils.socketReconnectTimer seconds, with one-second ticks
     * that do nothing. A reconnect happens at the end only if the flag is still set. Every
     * unrequested disconnect starts a further timer.
     */
    private void startTimer() {
        new CountDownTimer(TimeUtils.socketReconnectTimer * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (reconnect) {
                    parseLiveQueryClient.reconnect();
                }

            }
        }.start();
    }

    /**
     * Works on the UI thread because it reads and edits the adapter's list. Every row whose order
     * id matches is re-fetched with its own index; if no row matches, the order is fetched to be
     * prepended.
     */
    private void handleSubscription(final ParseObject object, final SubscriptionHandling.Event event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("reached", "changed");
                    if (object != null) {
                        String objectId = object.getObjectId();
                        if (objectId != null) {
                            Log.d("reached", "has id");
                            boolean orderExists = false;
                            for (int i = 0; i < adapter.entities.size(); i++) {
                                GenericOrder genericOrder = adapter.entities.get(i);
                                if (genericOrder instanceof OrderEntity) {
                                    OrderEntity orderEntity = (OrderEntity) genericOrder;
                                    if (objectId.equals(orderEntity.getOrderId())) {
                                        orderExists = true;
                                        getOrderFromServer(objectId, i);
                                    }
                                }
                            }

                            if (orderExists == false) {
                                // updates to orders still in "created" state are ignored
                                if (event == SubscriptionHandling.Event.UPDATE && object.getString("status").equals("created")) {
                                    return;
                                }
                                getOrderFromServer(objectId, -1);
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * position is the row index at request time, and the reply is written back by that index only
     * if that row still holds this order; otherwise the reply is dropped. -1 means prepend at the
     * top.
     */
    private void getOrderFromServer(String objectId, final int position) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectid", objectId);
        // The full order is fetched by id instead of using the pushed object, and
        // OrderUtils.initOrder turns the reply into a row.
        ParseCloud.callFunctionInBackground("getOrderByID", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    if (object != null) {
                        ParseObject orderObject = (ParseObject) object;
                        OrderEntity orderEntity = OrderUtils.initOrder(orderObject);
                        if (orderEntity != null) {
                            if(position!=-1){
                                // Between request and reply, rows may shift because of a prepend
                                // or a refresh. If row 3 was requested and a new order was
                                // prepended meanwhile, the order now sits at 4, the check at 3
                                // fails, and the reply is dropped.
                                if (isOrderAt(position, objectId)) {
                                    adapter.entities.set(position,orderEntity);
                                    adapter.notifyItemChanged(position);
                                }
                            }else {
                                // A new order goes to the top, the list scrolls there, and the
                                // empty views are hidden because the list now has a row.
                                adapter.entities.add(0, orderEntity);
                                adapter.notifyItemInserted(0);
                                if (recyclerView != null) {
                                    recyclerView.smoothScrollToPosition(0);
                                }
                                if (adapter.entities.size() > 0) {
                                    hideEmptyViews();
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Returns false for an index past the end. Otherwise it is true only if that row is a delivery
     * order with the same id.
     */
    private boolean isOrderAt(int position, String objectId) {
        if (position >= adapter.entities.size()) {
            return false;
        }
        GenericOrder genericOrder = adapter.entities.get(position);
        return genericOrder instanceof OrderEntity && objectId.equals(((OrderEntity) genericOrder).getOrderId());
    }

    /**
     * Removes the stored subscription, if any, and then disconnects the client; the client object
     * itself stays for the next subscribe.
     */
    private void unsubscribe() {
        if (parseLiveQueryClient != null) {
            if (parseQuery != null) {
                parseLiveQueryClient.unsubscribe(parseQuery);
            }
            parseLiveQueryClient.disconnect();
        }
    }


    /**
     * Tears down the live query with the fragment, so events stop editing the adapter afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribe();
    }

    /**
     * The two texts and the image are always toggled together, by hideEmptyViews and
     * showEmptyViews.
     */
    private void hideEmptyViews() {
        emptyViewText.setVisibility(View.GONE);
        emptyViewText2.setVisibility(View.GONE);
        emptyViewImage.setVisibility(View.GONE);
    }

    private void showEmptyViews() {
        emptyViewText.setVisibility(View.VISIBLE);
        emptyViewText2.setVisibility(View.VISIBLE);
        emptyViewImage.setVisibility(View.VISIBLE);
    }

    /**
     * Null-checked because callbacks can arrive after the views are gone.
     */
    private void hideSwipeToRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }



    /**
     * Builds JSON by walking the object's keys and recursing into nested pointers. fetchIfNeeded
     * is a blocking Parse call, so it cannot run on the UI thread. Relation fields are skipped,
     * and every other value is stored as its toString text.
     */
    private JSONObject parseObjectToJson(ParseObject parseObject) throws ParseException, JSONException {
        JSONObject jsonObject = new JSONObject();
        parseObject.fetchIfNeeded();
        for (String key : parseObject.keySet()) {
            Object object = parseObject.get(key);
            if (object instanceof ParseObject) {
                ParseObject child = parseObject.getParseObject(key);
                jsonObject.put(key, parseObjectToJson(child));
            } else if (object instanceof ParseRelation) {
                // ignore
            } else {
                jsonObject.put(key, object.toString());
            }
        }
        return jsonObject;
    }

    /**
     * Card taps need no action in this fragment.
     */
    @Override
    public void OnCardClicked(GenericOrder object) {
    }

    /**
     * A completed order logs the call on the server and opens the dialer with the sender's number.
     * A "picked" or "pending pickup" order opens tracking, whose returned order comes back through
     * onActivityResult. Other statuses do nothing.
     */
    @Override
    public void OnOrderClicked(OrderEntity object, View view) {
        ViewCompat.animate(view);
        if (object.getOrderStatus().equals("completed")) {
            callOrderNowApi(object);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + object.getSenderPhoneNumber()));
            // Checked first so that a device without a dialer does nothing, instead of throwing
            // ActivityNotFoundException.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (object.getOrderStatus().equals("picked") || object.getOrderStatus().equals("pending pickup")) {
            Intent intent = new Intent(getActivity(), TrackOrderActivity.class);
            intent.putExtra("order_entity", object);
            startActivityForResult(intent, TRACK_LOCATION_RESULT);
        }
    }

    /**
     * Fire-and-forget log of a buyer calling a shop; its result is not observed. Optional fields
     * are added only when non-null, while shopphone is put unconditionally. The buyer's phone is
     * taken from the username.
     */
    private void callOrderNowApi(OrderEntity object) {
        HashMap<String, Object> params = new HashMap<>();

        if (object.getSenderName() != null) {
            params.put("shopname", object.getSenderName());
        }

        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            params.put("buyerid", currentUser.getObjectId());

            String buyerName = currentUser.getString("nickname");
            if (buyerName != null) {
                params.put("buyername", buyerName);
            }

            String buyerPhone = currentUser.getUsername();
            if (buyerPhone != null) {
                params.put("buyerphone", buyerPhone);
            }
        }

        params.put("shopphone", object.getSenderPhoneNumber());

        if (object.getShopId() != null) {
            params.put("shopid", object.getShopId());
        }

        ParseCloud.callFunctionInBackground("logBuyerCall", params);
    }

    /**
     * Results other than RESULT_OK are ignored. All three request codes do the same thing: every
     * delivery-order row whose id equals the returned order_entity's id is replaced by that
     * entity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SHARE_LOCATION_RESULT) {
                Log.d("reached", "onActivityResult");
                OrderEntity orderEntity = data.getParcelableExtra("order_entity");
                for (int i = 0; i < adapter.entities.size(); i++) {
                    GenericOrder genericOrder = adapter.entities.get(i);
                    if (genericOrder instanceof OrderEntity) {
                        OrderEntity oldOrderEntity = (OrderEntity) genericOrder;
                        if (orderEntity.getOrderId().equals(oldOrderEntity.getOrderId())) {
                            adapter.entities.set(i, orderEntity);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            } else if (requestCode == RATE_DRIVER_RESULT) {
                Log.d("reached", "onActivityResult");
                OrderEntity orderEntity = data.getParcelableExtra("order_entity");
                for (int i = 0; i < adapter.entities.size(); i++) {
                    GenericOrder genericOrder = adapter.entities.get(i);
                    if (genericOrder instanceof OrderEntity) {
                        OrderEntity oldOrderEntity = (OrderEntity) genericOrder;
                        if (orderEntity.getOrderId().equals(oldOrderEntity.getOrderId())) {
                            adapter.entities.set(i, orderEntity);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }

            }else if(requestCode == TRACK_LOCATION_RESULT){
                Log.d("reached", "onActivityResult");
                OrderEntity orderEntity = data.getParcelableExtra("order_entity");
                for (int i = 0; i < adapter.entities.size(); i++) {
                    GenericOrder genericOrder = adapter.entities.get(i);
                    if (genericOrder instanceof OrderEntity) {
                        OrderEntity oldOrderEntity = (OrderEntity) genericOrder;
                        if (orderEntity.getOrderId().equals(oldOrderEntity.getOrderId())) {
                            adapter.entities.set(i, orderEntity);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }


    /**
     * Canceled orders cannot be expanded. notifyDataSetChanged redraws every row, not just the one
     * clicked.
     */
    @Override
    public void OnMoreInfoClicked(OrderEntity object, View view) {
        if (object.getOrderStatus().equals("canceled") == false) {
            object.setCollapsed(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnLessInfoClicked(OrderEntity object, View view) {
        object.setCollapsed(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a chain for "picked" and "pending pickup" orders: getDriverLocation finds the last
     * tracked position, prepareRouteRequest checks that an ETA can be computed, and
     * sendRouteRequest writes the returned ETA text into the row.
     */
    @Override
    public void OnExpectedDeliveryTime(final OrderEntity orderEntity) {
        if (orderEntity.getOrderStatus().equals("picked") || orderEntity.getOrderStatus().equals("pending pickup")) {
            getDriverLocation(orderEntity);
        }

    }

    private void getDriverLocation(final OrderEntity orderEntity) {
        // Reads the newest TrackOrder row for this order and driver: sorted by updatedAt
        // descending, with a limit of one. No row, a failure or a missing location ends the chain
        // silently.
        ParseQuery query = ParseQuery.getQuery("TrackOrder");
        query.whereEqualTo("orderid", orderEntity.getOrderId());
        query.whereEqualTo("driverid", orderEntity.getDriverId());
        query.setLimit(1);
        query.orderByDescending("updatedAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    Log.d("reached", "size: " + objects.size());
                    if (objects.size() > 0) {
                        ParseGeoPoint parseGeoPoint = objects.get(0).getParseGeoPoint("location");
                        if (parseGeoPoint != null) {
                            LatLng driverLocation = new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude());
                            prepareRouteRequest(orderEntity, driverLocation);
                        }
                    }
                }
            }
        });
    }

    /**
     * A "picked" order needs only the receiver check, while "pending pickup" needs both the
     * receiver and sender checks. In both cases the route runs between the driver and the delivery
     * location.
     */
    private void prepareRouteRequest(final OrderEntity orderEntity, final LatLng driverLatLng) {
        if (orderEntity.getOrderStatus().equals("picked")) {
            if (orderEntity.canCalculateEtaToReceiver()) {
                sendRouteRequest(orderEntity.getDeliveryLocation().getLocation(), driverLatLng, orderEntity.getOrderId());
            }
        } else if (orderEntity.getOrderStatus().equals("pending pickup")) {
            if (orderEntity.canCalculateEtaToReceiver() && orderEntity.canCalculateEtaToSender()) {
                sendRouteRequest(orderEntity.getDeliveryLocation().getLocation(), driverLatLng, orderEntity.getOrderId());
            }
        }
    }

    /**
     * Receives route responses posted on the event bus; the body does nothing with them.
     */
    @Subscribe
    public void getRouteMessage(RouteServices.SearchRouteResponse event) {
    }

    /**
     * The rating dialog opens only for a completed order that is not yet rated; other orders
     * ignore the tap.
     */
    @Override
    public void OnRateDriver(final OrderEntity orderEntity) {
        if (orderEntity.getOrderStatus().equals("completed") && orderEntity.isRated() == false) {

            final Dialog dialog = new Dialog(requireContext());
            dialog.setContentView(R.layout.activity_rate_driver);

            TextView driverName = (TextView) dialog.findViewById(R.id.textView54);
            TextView point = (TextView) dialog.findViewById(R.id.textView55);
            TextView point2 = (TextView) dialog.findViewById(R.id.textView57);
            RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar2);
            Button submitButton = (Button) dialog.findViewById(R.id.button15);
            ImageView driverImage = (ImageView) dialog.findViewById(R.id.driverImage);
            ImageView closeImage = (ImageView) dialog.findViewById(R.id.imageView127);
            LinearLayout driverLay = (LinearLayout) dialog.findViewById(R.id.driverLay);
            LinearLayout shopLay = (LinearLayout) dialog.findViewById(R.id.shopLay);
            LinearLayout appLay = (LinearLayout) dialog.findViewById(R.id.appLay);
            TextView driverRating = (TextView) dialog.findViewById(R.id.textView219);
            TextView shopRating = (TextView) dialog.findViewById(R.id.textView220);
            TextView appRating = (TextView) dialog.findViewById(R.id.textView221);
            // rateButton and submitButton look up the same view id, and the click listener is set
            // through rateButton.
            Button rateButton = (Button) dialog.findViewById(R.id.button15);


            if (orderEntity.getDriverName() != null) {
                driverName.setText(orderEntity.getDriverName());
            }

            if (orderEntity.getDriverId() != null) {
                Picasso.get().load(orderEntity.getDriverIcon()).placeholder(R.drawable.ic_unknown_driver).into(driverImage);
            }

            // Ratings below one star snap back, so dragging to 0.5 leaves 1.0 shown.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    if (v < 1.0f) {
                        ratingBar.setRating(1.0f);
                    }
                }
            });
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ratingBar.getRating() >= 1.0f) {
                        showProgressDialog("Saving..");
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("driverid", orderEntity.getDriverId());
                        params.put("orderid", orderEntity.getOrderId());
                        // Clamped a second time when read, so the value sent as buyerrating is at
                        // least 1.0.
                        double buyerrating = ratingBar.getRating();
                        if (buyerrating < 1.0) {
                            buyerrating = 1.0;
                        }
                        params.put("buyerrating", buyerrating);
                        ParseCloud.callFunctionInBackground("rateDriver", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, ParseException e) {
                                // On success the whole screen is rebuilt by restarting
                                // OrdersActivity and finishing this one, rather than by patching
                                // the row.
                                if (e == null) {
                                    hideProgressDialog();
                                    orderEntity.setRated(true);
                                    Intent intent = new Intent(requireActivity(),OrdersActivity.class);
                                    requireActivity().startActivity(intent);
                                    requireActivity().finish();
                                } else {
                                    ParseErrors.showError(getActivity(), e);
                                    hideProgressDialog();
                                    Log.d("reached", "error: " + e.getCode());
                                    Toast.makeText(getActivity(), "Save Failed, Please Try Later!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });


                    } else {
                        Toast.makeText(getActivity(), "Please rate the driver!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show();



        }


    }

    /**
     * The parameters are crossed on purpose for the callers: "from" takes destination and "to"
     * takes startLatLng. prepareRouteRequest passes the delivery location first and the driver
     * second, so the ETA runs from the driver to the delivery point.
     */
    private void sendRouteRequest(LatLng startLatLng, LatLng destination, final String orderId) {

        HashMap<String, Object> params = new HashMap<>();

        params.put("from", new ParseGeoPoint(destination.latitude, destination.longitude));
        params.put("to", new ParseGeoPoint(startLatLng.latitude, startLatLng.longitude));
        params.put("with_traffic", true);
        params.put("with_route", false);
        params.put("order_id", orderId);

        // The first row with this order id gets the ETA text, and the loop stops there. A reply
        // without "eta_text" changes nothing.
        ParseCloud.callFunctionInBackground("getEta", params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    String etaText = object.getString("eta_text");
                    if (etaText != null) {
                        for (int i = 0; i < adapter.entities.size(); i++) {
                            GenericOrder genericOrder = adapter.entities.get(i);
                            if (genericOrder instanceof OrderEntity) {
                                OrderEntity orderEntity = (OrderEntity) genericOrder;
                                if (orderId.equals(orderEntity.getOrderId())) {
                                    orderEntity.setExpectedDeliveryTime(etaText);
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Notes can be edited while the order is "created", "pending pickup" or "picked".
     */
    @Override
    public void OnNoteChanged(final OrderEntity orderEntity) {
        if (orderEntity.getOrderStatus().equals("created") || orderEntity.getOrderStatus().equals("pending pickup") || orderEntity.getOrderStatus().equals("picked")) {
            saveNote(orderEntity);
        }
    }


    /**
     * Opens a note dialog prefilled with the current note. OK is enabled only while the text is
     * non-empty, and it sends the note through buyerSetOrderNote. On success, the first row with
     * the same id gets the new note and the dialog closes; on failure the dialog stays open.
     */
    public void saveNote(final OrderEntity orderEntity) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_note);
        noteDialogTitleText = (TextView) dialog.findViewById(R.id.textView124);
        noteDialogValueText = (EditText) dialog.findViewById(R.id.editNote);
        noteDialogOkButton = (Button) dialog.findViewById(R.id.button6);
        noteDialogCancelButton = (Button) dialog.findViewById(R.id.button7);

        if (orderEntity.getOrderNote() != null) {
            noteDialogValueText.setText(orderEntity.getOrderNote());
        }
        // Sets the button's initial state to match the prefilled text, because the watcher below
        // fires only on later edits.
        if (noteDialogValueText.getText().toString().length() == 0) {
            noteDialogOkButton.setEnabled(false);
            noteDialogOkButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccentLight));
        } else {
            noteDialogOkButton.setEnabled(true);
            noteDialogOkButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        }
        noteDialogValueText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.length() > 0) {
                    noteDialogOkButton.setEnabled(true);
                    noteDialogOkButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                } else {
                    noteDialogOkButton.setEnabled(false);
                    noteDialogOkButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccentLight));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        noteDialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        noteDialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog("Saving Note..");
                HashMap<String, Object> params = new HashMap<>();
                params.put("objectid", orderEntity.getOrderId());
                params.put("note", noteDialogValueText.getText().toString());
                ParseCloud.callFunctionInBackground("buyerSetOrderNote", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, ParseException e) {
                        if (e == null) {
                            Log.d("reached", "note success");
                            for (int i = 0; i < adapter.entities.size(); i++) {
                                GenericOrder genericOrder = adapter.entities.get(i);
                                if (genericOrder instanceof OrderEntity) {
                                    OrderEntity orderEntity1 = (OrderEntity) genericOrder;
                                    if (orderEntity.getOrderId().equals(orderEntity1.getOrderId())) {
                                        orderEntity1.setOrderNote(noteDialogValueText.getText().toString());
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }

                            hideProgressDialog();
                            dialog.dismiss();
                        } else {
                            ParseErrors.showError(getActivity(), e);
                            hideProgressDialog();
                            Log.d("reached", "note error");
                            Toast.makeText(getActivity(), "Save Failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * The same row action means two things. For a "person" order it offers cancellation. For other
     * orders it opens the delivery-location picker, and only when the order has no location to
     * show.
     */
    @Override
    public void OnShareLocation(final OrderEntity object) {
        if(isP2POrder(object)) {
            if (canCancelOrder(object)) {
                new AlertDialog.Builder(getActivity()).setTitle("Cancel Order").setMessage("Are you sure you want to cancel this order").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        showProgressDialog("Canceling");
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("objectid", object.getOrderId());
                        // The order is fetched again and re-checked before cancelling, because its
                        // status or accept time may have changed since the row was drawn. An order
                        // accepted 90 s ago passes; by 130 s it is refused.
                        ParseCloud.callFunctionInBackground("getOrderByID", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object result, ParseException e) {
                                if (e == null && result != null) {
                                        ParseObject parseObject = (ParseObject) result;
                                        OrderEntity orderEntity = OrderUtils.initOrder(parseObject);
                                        if (canCancelOrder(orderEntity)) {
                                            // send
                                            HashMap<String, Object> params = new HashMap<>();
                                            params.put("objectid", object.getOrderId());
                                            // A successful cancel only shows a toast; the row is
                                            // left for the live-query update to refresh.
                                            ParseCloud.callFunctionInBackground("shopOrderCancel", params, new FunctionCallback<Object>() {
                                                @Override
                                                public void done(Object object, ParseException e) {
                                                    if (e == null) {
                                                        hideProgressDialog();
                                                        Toast.makeText(getActivity(), "Order Was Canceled!", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        hideProgressDialog();
                                                        Toast.makeText(getActivity(), "Can't cancel the order!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            hideProgressDialog();
                                            Toast.makeText(getActivity(), "Can't cancel the order!", Toast.LENGTH_SHORT).show();
                                        }
                                } else {
                                    hideProgressDialog();
                                    Toast.makeText(getActivity(), "Can't cancel the order!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                Toast.makeText(getActivity(), "Can't cancel the order!", Toast.LENGTH_SHORT).show();

            }
        }else {
            // The picker opens when there is no delivery location, or when there is one with
            // neither coordinates nor a description.
            if (object.getDeliveryLocation()== null || (object.getDeliveryLocation() != null && object.getDeliveryLocation().getLocation() == null && object.getDeliveryLocation().getDescription() == null)) {

                BuyerDeliveryLocationFragment fragment = new BuyerDeliveryLocationFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("order_entity", object);
                fragment.setArguments(bundle);
                // Setting the target fragment makes the picker's result return through
                // onActivityResult with SHARE_LOCATION_RESULT.
                fragment.setTargetFragment(OrdersFragment.this, SHARE_LOCATION_RESULT);
                fragment.show(getFragmentManager(), "dialog");
            }
        }
    }

    private boolean isP2POrder(OrderEntity object){
        return object.getType().equals("person");
    }

    /**
     * Cancelling is allowed for a "person" order that is "created", or that is "pending pickup"
     * and was accepted less than two minutes ago.
     */
    private boolean canCancelOrder(OrderEntity object){
        return isP2POrder(object)&&(object.getOrderStatus().equals("created") || (object.getOrderStatus().equals("pending pickup") && isWithinTimeLimit(object)));
    }

    // an accepted order may only be canceled within two minutes
    private boolean isWithinTimeLimit(OrderEntity object) {
        Date acceptDate = object.getAcceptDate();
        if(acceptDate!=null){
            Date currentDate = new Date();
            long diff = currentDate.getTime() - acceptDate.getTime();
            // Accepted 119 s ago gives 119000 < 120000, which is true; exactly 120000 ms is false.
            // A missing accept date also returns false.
            if (diff < 120000) {
                return true;
            }
        }
        return false;
    }

    /**
     * The change amount can be edited only while the order is "created" or "pending pickup".
     */
    @Override
    public void OnChangeNeeded(OrderEntity orderEntity) {
        if (orderEntity.getOrderStatus().equals("created") || orderEntity.getOrderStatus().equals("pending pickup")) {
            saveChange(orderEntity);
        }
    }

    /**
     * Reuses the note layout with numeric input for the change amount. The amount is sent as an
     * Integer, and the row is updated on success.
     */
    public void saveChange(final OrderEntity orderEntity) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_note);
        noteDialogTitleText = (TextView) dialog.findViewById(R.id.textView124);
        noteDialogValueText = (EditText) dialog.findViewById(R.id.editNote);
        noteDialogOkButton = (Button) dialog.findViewById(R.id.button6);
        noteDialogCancelButton = (Button) dialog.findViewById(R.id.button7);

        noteDialogValueText.setInputType(InputType.TYPE_CLASS_NUMBER);

        if (orderEntity.getChangeAmount() != null) {
            // The stored amount is parsed as a double and truncated toward zero for display, so
            // "12.75" prefills 12.
            int changeAmount = (int) Double.parseDouble(orderEntity.getChangeAmount());
            noteDialogValueText.setText(String.valueOf(changeAmount));
        }
        if (noteDialogValueText.getText().toString().length() == 0) {
            noteDialogOkButton.setEnabled(false);
            noteDialogOkButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccentLight));
        } else {
            noteDialogOkButton.setEnabled(true);
            noteDialogOkButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }
        noteDialogValueText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.length() > 0) {
                    noteDialogOkButton.setEnabled(true);
                    noteDialogOkButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                } else {
                    noteDialogOkButton.setEnabled(false);
                    noteDialogOkButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccentLight));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        noteDialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        noteDialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Integer change;
                try {
                    change = Integer.valueOf(noteDialogValueText.getText().toString());
                } catch (NumberFormatException exception) {
                    Toast.makeText(getActivity(), "Save Failed!", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgressDialog("Saving Change..");
                HashMap<String, Object> params = new HashMap<>();
                params.put("objectid", orderEntity.getOrderId());
                // Input beyond int range, such as "3000000000", is rejected before saving. The
                // amount goes to the same cloud function as the note, under the key "change".
                params.put("change", change);
                ParseCloud.callFunctionInBackground("buyerSetOrderNote", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, ParseException e) {
                        if (e == null) {
                            for (int i = 0; i < adapter.entities.size(); i++) {
                                GenericOrder genericOrder = adapter.entities.get(i);
                                if (genericOrder instanceof OrderEntity) {
                                    OrderEntity orderEntity1 = (OrderEntity) genericOrder;
                                    if (orderEntity.getOrderId().equals(orderEntity1.getOrderId())) {
                                        // The row stores the text as typed, not the parsed number:
                                        // "007" is sent as 7 but shown as "007".
                                        orderEntity1.setChangeAmount(noteDialogValueText.getText().toString());
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                            hideProgressDialog();
                            dialog.dismiss();
                        } else {
                            ParseErrors.showError(getActivity(), e);
                            hideProgressDialog();
                            Log.d("reached", "note error");
                            Toast.makeText(getActivity(), "Save Failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Each call dismisses any earlier dialog, then creates a new one and replaces pd. A null
     * message shows "loading".
     */
    private void showProgressDialog(String message) {
        if (pd != null) {
            pd.dismiss();
        }
        pd = new ProgressDialog(getActivity());
        pd.setCanceledOnTouchOutside(false);
        if (message == null) {
            pd.setMessage("loading");
        } else {
            pd.setMessage(message);
        }
        pd.show();
    }

    /**
     * Must follow a showProgressDialog call, since pd is assigned only there.
     */
    private void hideProgressDialog() {
        pd.dismiss();
    }

    /**
     * Shows a timeline of the order's status steps for delivery orders. Menu orders open no
     * dialog.
     */
    @Override
    public void OnDetailsClicked(GenericOrder object) {
        if (object instanceof OrderEntity){

            Dialog dialog = new Dialog(requireActivity());
            dialog.setContentView(R.layout.order_info_dialog);

            Button closeBtn = (Button) dialog.findViewById(R.id.closeBtn);
            TextView timeCreated = (TextView) dialog.findViewById(R.id.timeCreated);
            TextView pendingPickUpTime = (TextView) dialog.findViewById(R.id.pendingPickUpTime);
            TextView pickedTime = (TextView) dialog.findViewById(R.id.pickedTime);
            ImageView pendingPickUpImage = (ImageView) dialog.findViewById(R.id.imageView104);
            ImageView pickedImage = (ImageView) dialog.findViewById(R.id.imageView105);
            ImageView greyDot = (ImageView) dialog.findViewById(R.id.imageView106);
            ImageView deliveredImage = (ImageView) dialog.findViewById(R.id.imageView102);
            TextView deliverdTime= (TextView) dialog.findViewById(R.id.deliverdTime);
            OrderEntity orderEntity = (OrderEntity) object;

            // The three ifs are independent, not chained. The created date fills both the created
            // time and the pending-pickup time, and a completed order marks every step and shows
            // its delivery date.
            if (orderEntity.getCreatedDate() != null) {
                timeCreated.setText(new SimpleDateFormat("EEEE, dd-MMM-yyyy hh-mm-ss a").format(orderEntity.getCreatedDate()));
                pendingPickUpTime.setText(new SimpleDateFormat("EEEE, dd-MMM-yyyy hh-mm-ss a").format(orderEntity.getCreatedDate()));
                pendingPickUpImage.setImageResource(R.drawable.ic_order_pending_ogliv);
            }  if (orderEntity.getPickupDate() != null){

                pickedTime.setText(new SimpleDateFormat("EEEE, dd-MMM-yyyy hh-mm-ss a").format(orderEntity.getPickupDate()));
                pickedImage.setImageResource(R.drawable.ic_order_picked_ogliv);
                greyDot.setImageResource(R.drawable.ic_group_536);
            } if (orderEntity.getOrderStatus().equals("completed")) {
                pendingPickUpImage.setImageResource(R.drawable.ic_order_pending_ogliv);
                pickedImage.setImageResource(R.drawable.ic_order_picked_ogliv);
                greyDot.setImageResource(R.drawable.ic_group_536);
                deliveredImage.setImageResource(R.drawable.ic_order_deliverd_ogliv);
                deliverdTime.setText(new SimpleDateFormat("EEEE, dd-MMM-yyyy hh-mm-ss a").format(orderEntity.getDeliveryDate()));

            }

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // A transparent window background lets the layout's own shape show instead of the
            // dialog's default frame.
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            dialog.show();
        } else if (object instanceof MarketOrder){
            MarketOrder order = (MarketOrder) object;

        }

    }


}

/*
 * Shows the buyer's home screen: a side menu, three bottom tabs, an active-order card, and
 * horizontal lists of categories, popular shops and past orders. The list data lives in the host
 * ShopsActivity, so onViewCreated either reuses it or calls getData. getData unpacks the
 * getMainShops cloud reply through getCategories, getPopularShops and getPastOrders, and each show
 * method then refreshes its adapter. Whether a shop is closed comes from getTimes, which runs at
 * view creation, and checkIfOpen, which compares today's hours with that captured clock. Card taps
 * clear the host's per-shop lists and navigate; a past order first goes through the getShopMenu
 * cloud check.
 */
package com.cyvolia.utrac.buyer.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.OrdersActivity
import com.cyvolia.utrac.buyer.activities.ShopsActivity
import com.cyvolia.utrac.buyer.adapters.CategoriesAdapter
import com.cyvolia.utrac.buyer.adapters.PastOrdersAdapter
import com.cyvolia.utrac.buyer.adapters.PopularShopsAdapter
import com.cyvolia.utrac.buyer.adapters.SliderAdapter
import com.cyvolia.utrac.buyer.entities.CategoriesEntity
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.cyvolia.utrac.buyer.entities.Offers
import com.cyvolia.utrac.buyer.entities.Order2Entity
import com.cyvolia.utrac.buyer.entities.PastOrdersEntity
import com.cyvolia.utrac.buyer.entities.PopularShopsEntity
import com.cyvolia.utrac.buyer.p2p.CreateOrderActivity
import com.cyvolia.utrac.signup.activities.WebViewActivity
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseGeoPoint
import com.parse.ParseObject
import com.parse.ParseUser
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

import java.util.Calendar

/**
 * The lists shown here are fields of the hosting ShopsActivity, not of this fragment. This
 * fragment clears and refills them and then notifies its adapters, so a recreated view can show
 * them again without a new request.
 */
class ShopsMainFragment : Fragment() {
    /**
     * Sets which way the next startSlider call swaps. True brings in the adv card; false brings
     * back the active-order card.
     */
    var flagSlider = true
    /**
     * Read by startSlider. When false, the adv card stays visible instead of the active-order
     * card.
     */
    var activeOrderFlag = false
    val TRACK_LOCATION_RESULT = 444
    var order = 0.0
    var total = 0.0
    /**
     * The three bottom tabs clear any callbacks queued on this handler before they start another
     * activity. The closed-shop dialog posts its dismiss on its own local Handler, so clearing
     * this one does not cancel it.
     */
    private val handler = Handler()
    /**
     * Reloaded from shared preferences on every onResume. It is null when no UserLocation entry
     * has been saved.
     */
    var currentLocation: LocationEntity? = null
    private lateinit var locationTitle: TextView
    /**
     * Name of the preference file read in onResume. The saved address is stored there as JSON
     * under the key UserLocation.
     */
    var MY_PREFS_NAME = "locationPref"
    /**
     * English day name used as the key into each shop's hours map. This initial value is replaced
     * when getTimes runs in onCreateView.
     */
    var dayOfWeek = "Sunday"
    /**
     * Raw popular_shops objects from the last getMainShops reply. When a past order has no
     * orderId, getPastOrders searches this list for the shop's user, so it must be filled before
     * getPastOrders runs.
     */
    var globalShopsArray = ArrayList<ParseObject>()
    /**
     * Device clock hour and minute, captured by getTimes and read by checkIfOpen.
     */
    var currentHour = 0
    var currentMinute = 0
    /**
     * Open state of the side navigation menu, not of any shop. The menu icon toggles it, and the
     * homeLay tap sets it back to false.
     */
    var isOpen = false

    private lateinit var menuIcon: ImageView
    private lateinit var navMenu: ConstraintLayout
    private lateinit var selectLocation: LinearLayout
    private lateinit var offerSlider: SliderView

    private lateinit var categoriesAdapter: CategoriesAdapter
    private var categoryArrayIsFull = false

    private lateinit var popularShopsAdapter: PopularShopsAdapter
    private var popularShopsArrayIsFull = false

    private lateinit var pastOrdersAdapter: PastOrdersAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Only inflates the layout. All view lookups and listeners wait for onViewCreated, where
     * requireView is valid.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding =
            inflater.inflate(R.layout.fragment_shops_main, container, false)
        // Sets dayOfWeek, currentHour and currentMinute from the device clock before any shop data
        // arrives, because checkIfOpen reads them. They are captured once per view creation and are
        // not refreshed while the screen stays open.
        getTimes()
        return binding
    }

    /**
     * Casts the host activity. This throws a ClassCastException if the fragment is attached to any
     * activity other than ShopsActivity, whose lists all the code below shares.
     */
    private fun getParentActivity(): ShopsActivity {
        return requireActivity() as ShopsActivity
    }

    /**
     * Sets the toolbar, wires the views, then either fetches fresh data or redraws the lists
     * already held by the host activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()

        // initViews must run before the show methods below, because it creates the three adapters
        // that they notify.
        initViews(view, savedInstanceState)
        // In Kotlin && binds tighter than ||. So this fetches when categories and popular shops
        // are both empty, or whenever past orders are empty. A user with no past orders therefore
        // makes a getMainShops call on every view creation.
        if (getParentActivity().categories.size == 0 && getParentActivity().popularShops.size == 0
            || getParentActivity().pastOrders.size == 0
        ) {
            getData()
        } else {
            // Cached path: the host's lists are reused, so the loading shimmer is hidden without
            // any network call.
            requireView().findViewById<ShimmerFrameLayout>(R.id.main_shimmer).visibility =
                View.GONE
            if (getParentActivity().pastOrders.size != 0) {
                showPastOrders(getParentActivity().pastOrders)
            }
            showCategories(getParentActivity().categories)
            showPopularShops(getParentActivity().popularShops)

        }
    }

    /**
     * Wires every part of the layout. It starts the active-order request, fills the menu header
     * from the current Parse user, and attaches the tab, menu and navigation handlers. Last, it
     * builds the three horizontal lists over the host activity's lists.
     */
    private fun initViews(view: View, savedInstanceState: Bundle?) {

       // Runs first, so the active-order cloud request is already in flight while the rest of the
       // screen is wired.
       getActive(view)
        selectLocation = view.findViewById(R.id.selectLocation)
        locationTitle = view.findViewById(R.id.locationTitle)
        menuIcon = view.findViewById(R.id.menu)
        navMenu = view.findViewById(R.id.navMenu)

        // Any exception in this block, for example when no user is logged in, is swallowed. The
        // nickname and phone views then keep the text the layout gave them.
        try {
            val currentUser = ParseUser.getCurrentUser()
            val username = currentUser.username

            val name = ParseUser.getCurrentUser().get("nickname").toString()
            Log.d("userInfo", "initViews:  phone: $name")

            if (name != null) {
                requireView().findViewById<TextView>(R.id.nickname).text = name

            }

            if (username != null) {
                requireView().findViewById<TextView>(R.id.phone).text = username

            }
        } catch (e: Exception) {

        }

        // Shows NewLocationBottomSheet on the activity's fragment manager under the tag
        // newAddressLocation.
        selectLocation.setOnClickListener {
            val bottomSheetFragment =
                NewLocationBottomSheet()
            bottomSheetFragment.show(
                requireActivity().supportFragmentManager,
                "newAddressLocation"
            )

        }

        // Each bottom tab sets its own label to the accent color and its icon to the active
        // drawable, and sets the other two to black text and plain icons. It then starts its
        // activity and clears the handler's queue. onResume puts all three back to the plain look
        // when the screen returns.
        requireView().findViewById<LinearLayout>(R.id.deliverAnything).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textView17)
                .setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.textView19)
                .setTextColor(Color.parseColor("#F9AE3B"))
            requireView().findViewById<TextView>(R.id.textView20)
                .setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<ImageView>(R.id.deliverTab)
                .setImageResource(R.drawable.ic_deliver_on)
            requireView().findViewById<ImageView>(R.id.homeTab)
                .setImageResource(R.drawable.ic_home_off)
            requireView().findViewById<ImageView>(R.id.orderTab)
                .setImageResource(R.drawable.ic_orders_btn)
            val intent = Intent(activity, CreateOrderActivity::class.java)
            startActivity(intent)
            handler.removeCallbacksAndMessages(null)
        }

        // The home tab starts a new ShopsActivity instead of staying on this fragment.
        requireView().findViewById<LinearLayout>(R.id.home).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.deliverTab)
                .setImageResource(R.drawable.ic_deliver_anything)
            requireView().findViewById<TextView>(R.id.textView17)
                .setTextColor(Color.parseColor("#F9AE3B"))
            requireView().findViewById<TextView>(R.id.textView19)
                .setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.textView20)
                .setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<ImageView>(R.id.homeTab)
                .setImageResource(R.drawable.ic_icon_awesome_home)
            requireView().findViewById<ImageView>(R.id.orderTab)
                .setImageResource(R.drawable.ic_orders_btn)
            val intent = Intent(activity, ShopsActivity::class.java)
            startActivity(intent)
            handler.removeCallbacksAndMessages(null)
        }

        requireView().findViewById<LinearLayout>(R.id.orders).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textView17)
                .setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.textView19)
                .setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.textView20)
                .setTextColor(Color.parseColor("#F9AE3B"))
            requireView().findViewById<ImageView>(R.id.deliverTab)
                .setImageResource(R.drawable.ic_deliver_anything)
            requireView().findViewById<ImageView>(R.id.homeTab)
                .setImageResource(R.drawable.ic_home_off)
            requireView().findViewById<ImageView>(R.id.orderTab)
                .setImageResource(R.drawable.ic_order_on)
            val intent = Intent(activity, OrdersActivity::class.java)
            startActivity(intent)
            handler.removeCallbacksAndMessages(null)
        }

        // Closes the side menu with the slide_out animation and sets isOpen to false, so the next
        // menu icon tap opens the menu again. It also shows the orders tab and returns the
        // location title to the _4ssp size.
        requireView().findViewById<LinearLayout>(R.id.homeLay).setOnClickListener {
            val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out)
            navMenu.startAnimation(animation)
            navMenu.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.orders).visibility = View.VISIBLE
            locationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            isOpen = false

        }

        // The menu entries navigate through actions generated in ShopsMainFragmentDirections. Each
        // action must exist in the navigation graph for this fragment.
        requireView().findViewById<LinearLayout>(R.id.savedAddress).setOnClickListener {
            view.findNavController().navigate(
                ShopsMainFragmentDirections.actionShopsMainFragmentToSavedLocations()
            )
        }

        requireView().findViewById<LinearLayout>(R.id.notificationLay).setOnClickListener {
            view.findNavController().navigate(
                ShopsMainFragmentDirections.actionShopsMainFragmentToNotifications()
            )
        }

        requireView().findViewById<LinearLayout>(R.id.getHelpLay).setOnClickListener {
        }

        // WebViewActivity gets the extra type with the value about.
        requireView().findViewById<LinearLayout>(R.id.aboutLay).setOnClickListener {
            startActivity(Intent(activity, WebViewActivity::class.java).putExtra("type", "about"))
        }

        // The nickname and phone views in the menu header share one listener that opens settings.
        val openSettings = View.OnClickListener {
            view.findNavController().navigate(ShopsMainFragmentDirections.actionShopsMainFragmentToSettings())
        }
        requireView().findViewById<TextView>(R.id.nickname).setOnClickListener(openSettings)
        requireView().findViewById<TextView>(R.id.phone).setOnClickListener(openSettings)

        // The search icon's click handling is done by SearchNavClickListener, which is given the
        // root view.
        requireView().findViewById<ImageView>(R.id.searchShops).setOnClickListener(SearchNavClickListener(view))

        // Tapping this icon behaves like a tap on the active-order card, through performClick.
        requireView().findViewById<ImageView>(R.id.imageView143).setOnClickListener {
            requireView().findViewById<CardView>(R.id.activeOrder).performClick()
        }

        // Toggles the side menu. Only the exact locale string en_US picks the right-curve arrow
        // and the plain slide animations. Every other locale, including other English ones, gets
        // the left-curve arrow and the _ar animations.
        menuIcon.setOnClickListener {

            Log.d("testLanguage", "initViews: " + ConfigurationCompat.getLocales(resources.configuration).get(0))
            if (ConfigurationCompat.getLocales(resources.configuration).get(0).toString() == "en_US")
                requireView().findViewById<ImageView>(R.id.imageView119).setImageResource(R.drawable.ic_right_curve_arrow)
            else
                requireView().findViewById<ImageView>(R.id.imageView119).setImageResource(R.drawable.ic_curve_to_the_left)

            // Opening hides the price row, imageView117, the line, the orders tab and
            // imageView143, and shrinks the location title to _2ssp. The else branch shows each of
            // these again and returns the title to _4ssp.
            if (!isOpen) {
                val animation =
                    if (ConfigurationCompat.getLocales(resources.configuration).get(0).toString() == "en_US")
                        AnimationUtils.loadAnimation(requireContext(), R.anim.slide_left)
                    else
                        AnimationUtils.loadAnimation(requireContext(), R.anim.slide_left_ar)
                navMenu.startAnimation(animation)
                navMenu.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.priceActiveLay).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.imageView117).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.line).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.orders).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imageView143).visibility = View.GONE
                locationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._2ssp))
                isOpen = true

            } else {

                val animation =
                    if (ConfigurationCompat.getLocales(resources.configuration).get(0).toString() == "en_US")
                        AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out)
                    else
                        AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_ar)

                navMenu.startAnimation(animation)
                navMenu.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.priceActiveLay).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imageView117).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.line).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.orders).visibility = View.VISIBLE
                locationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
                requireView().findViewById<ImageView>(R.id.imageView143).visibility = View.VISIBLE
                isOpen = false

            }

        }

        /************************** setUp recycler views **********************************/
        // categories
        categoriesAdapter =
            CategoriesAdapter(
                getParentActivity().categories,
                context as Activity,
                this,
                object : CategoriesAdapter.OnCardClicked {
                    // Starts the shimmer as loading feedback, then empties the host's
                    // subCategories, subIDs and shops lists before navigating. This way the next
                    // screen does not find the previous category's entries in them.
                    override fun onCardClicked(
                        categoryID: String,
                        categoryImg: String,
                        categoryName: String
                    ) {
                        requireView().findViewById<ShimmerFrameLayout>(R.id.main_shimmer)
                            .startShimmerAnimation()
                        getParentActivity().subCategories.clear()
                        getParentActivity().subIDs.clear()
                        getParentActivity().shops.clear()
                        view.findNavController()
                            .navigate(
                                ShopsMainFragmentDirections.actionShopsMainFragmentToListOfShopsFragment(
                                    categoryID,
                                    categoryImg,
                                    categoryName
                                )
                            )
                    }
                })
        // All three lists scroll horizontally. Each adapter is given the host activity's list, and
        // the get methods clear and refill that same list object before calling
        // notifyDataSetChanged.
        requireView().findViewById<RecyclerView>(R.id.categories_recyclerview).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)


        requireView().findViewById<RecyclerView>(R.id.categories_recyclerview).adapter =
            categoriesAdapter

        /************************** setup popular shops **********************************/
        popularShopsAdapter = PopularShopsAdapter(getParentActivity().popularShops,
            context as Activity,
            this,
            object : PopularShopsAdapter.OnCardClicked {
                // isClosed comes from the value passed to setIsClosed in getPopularShops, so true
                // means closed. An open shop clears the host's shopCategories, shopMenuList and
                // cartItems, then opens the menu screen with no past order and isReorder false.
                override fun onCardClicked(
                    shopID: String,
                    shopName: String,
                    shopImg: String,
                    shopIcon: String,
                    shopLoc: ParseGeoPoint,
                    isClosed: Boolean,
                    shopUserId: String
                ) {
                    if (!isClosed) {
                        getParentActivity().shopCategories.clear()
                        getParentActivity().shopMenuList.clear()
                        getParentActivity().cartItems.clear()
                        view.findNavController().navigate(
                            ShopsMainFragmentDirections.actionShopsMainFragmentToShopsMenuFragment(
                                shopID, shopName, shopImg, shopIcon, shopLoc, null, false, shopUserId
                            )
                        )
                    } else {
                        // A closed shop shows closed_dialog on a transparent window for 1000 ms,
                        // and the dismiss is posted on a new local Handler. No navigation happens.
                        val dialog =
                            Dialog(requireActivity())
                        dialog.setContentView(R.layout.closed_dialog)
                        val window = dialog.window
                        window?.setBackgroundDrawableResource(R.color.transparent)
                        dialog.show()
                        val handler = Handler()
                        handler.postDelayed(Runnable {

                            dialog.dismiss()
                        }, 1000)
                    }

                }
            })

        requireView().findViewById<RecyclerView>(R.id.shops_recyclerview).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)


        requireView().findViewById<RecyclerView>(R.id.shops_recyclerview).adapter =
            popularShopsAdapter

        /***********************  Past orders ********************************/
        pastOrdersAdapter = PastOrdersAdapter(
            getParentActivity().pastOrders,
            context as Activity,
            this,
            object : PastOrdersAdapter.OnCardClicked {
                // Besides the menu and cart lists, a reorder also clears recentOrders. The items
                // are then turned into a JSON string with Gson so they can travel as a navigation
                // argument, and checkIfShopHasMenu decides whether to navigate.
                override fun onCardClicked(
                    shopID: String,
                    shopName: String,
                    shopImg: String,
                    shopIcon: String,
                    shopLoc: ParseGeoPoint,
                    pastOrder: ArrayList<Order2Entity>,
                    shopUserId: String
                ) {
                    getParentActivity().shopCategories.clear()
                    getParentActivity().shopMenuList.clear()
                    getParentActivity().cartItems.clear()
                    getParentActivity().recentOrders.clear()

                    val gson = Gson()
                    val pastOrderString = gson.toJson(pastOrder)
                    checkIfShopHasMenu(shopID, shopName, shopImg, shopIcon, shopLoc, pastOrderString, true, shopUserId)

                }
            }
        )

        requireView().findViewById<RecyclerView>(R.id.recent_recyclerview).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)


        requireView().findViewById<RecyclerView>(R.id.recent_recyclerview).adapter =
            pastOrdersAdapter
    }

    /**
     * Shows progressBar24 and asks the getShopMenu cloud function about market_id. Navigation to
     * the menu screen with the past-order JSON happens inside the callback, after this method has
     * already returned. It happens only when the reply's categories list has at least one entry;
     * an empty list leaves the screen as is, and an error only hides the spinner.
     */
    private fun checkIfShopHasMenu(
        marketId: String,
        shopName: String,
        shopImg: String,
        shopIcon: String,
        shopLoc: ParseGeoPoint,
        pastOrders: String?,
        isReorder: Boolean,
        shopUserId: String
    ): Boolean {
        requireView().findViewById<ProgressBar>(R.id.progressBar24).visibility =
            View.VISIBLE
        var boolean = false
        val params= HashMap<String, Any>()
        params["market_id"] = marketId

        ParseCloud.callFunctionInBackground("getShopMenu", params, object : FunctionCallback<Any> {
            override fun done(response: Any?, e: ParseException?) {
                if(e == null)
                {
                    val resultList = (response) as HashMap<String, Any>
                    // The reply can arrive after the view is destroyed, so view? is used. In that
                    // case the spinner update and the navigation are both skipped.
                    view?.findViewById<ProgressBar>(R.id.progressBar24)?.visibility =
                        View.GONE
                    val categories = (resultList["categories"] as ArrayList<Any>)

                    if (categories.size > 0) {
                        view?.let {
                            it.findNavController().navigate(
                                ShopsMainFragmentDirections.actionShopsMainFragmentToShopsMenuFragment(
                                    marketId,
                                    shopName,
                                    shopImg,
                                    shopIcon,
                                    shopLoc,
                                    pastOrders,
                                    true,
                                    shopUserId
                                )
                            )
                        }

                    }
                }
                else{
                    boolean = false
                    view?.findViewById<ProgressBar>(R.id.progressBar24)?.visibility =
                        View.GONE
                }
            }
        })
    return boolean
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Installs shops_toolbar as the support action bar and turns on the up and home affordances.
     * It runs from onViewCreated, so view is already set. It does nothing when the host is not an
     * AppCompatActivity.
     */
    private fun setToolbar() {
        val activity = activity
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(view?.findViewById<Toolbar>(R.id.shops_toolbar))
            if (activity.supportActionBar != null) {
                activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
            if (activity.supportActionBar != null) {
                activity.supportActionBar!!.setDisplayShowHomeEnabled(true)
            }
        }
    }


    /**
     * Fetches categories, popular shops and past orders in one getMainShops call, with the shimmer
     * running until the reply. On success the three host lists are rebuilt. On any error a toast
     * is shown and the whole host activity finishes.
     */
    private fun getData() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.main_shimmer).startShimmerAnimation()

// get main screen information from cloud code
        ParseCloud.callFunctionInBackground(
            "getMainShops",
            HashMap<String, Any>(),
            object : FunctionCallback<Any> {
                override fun done(response: Any?, e: ParseException?) {
                    // Skips all handling when the reply arrives after the view is gone, because
                    // requireView would throw at that point.
                    if (view?.findViewById<ShimmerFrameLayout>(R.id.main_shimmer) != null) {
                        requireView().findViewById<ShimmerFrameLayout>(R.id.main_shimmer).stopShimmerAnimation()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.main_shimmer).visibility =
                            View.GONE
                        if (e == null) {
                            if (response != null) {
                                // Only a map reply is unpacked. A list reply is ignored, so the
                                // shimmer stops and the sections stay as the layout left them.
                                if (response !is ArrayList<*>) {
                                    val resultList = (response) as HashMap<String, Any>
                                    getCategories(resultList.get("categories") as ArrayList<ParseObject>)
                                    globalShopsArray = resultList.get("popular_shops") as ArrayList<ParseObject>
                                    // Must run before getPastOrders: the past-order fallback for
                                    // shopUserId searches globalShopsArray, which is assigned just
                                    // above.
                                    getPopularShops(globalShopsArray)
                                    getPastOrders(resultList.get("pastOrders") as ArrayList<ParseObject>)
                                }

                            }
                        } else {
                            Toast.makeText(context, "Error happened", Toast.LENGTH_LONG).show()
                            activity?.finish()
                        }
                    }

                }
            })
    }


    /**
     * Clears the host's categories list and rebuilds it from each object's category, image and
     * objectId, then redraws the list. An empty reply leaves the list empty and the section not
     * shown.
     */
    private fun getCategories(categoriesArray: ArrayList<ParseObject>) {
        getParentActivity().categories.clear()
        for (category in categoriesArray) {
            val categoriesEntity =
                CategoriesEntity()
            categoriesEntity.category = category.getString("category")
            categoriesEntity.image = category.getString("image")
            categoriesEntity.objectID = category.objectId
            getParentActivity().categories.add(categoriesEntity)

        }
        if (categoriesArray.size != 0) // safety check ! Array is not empty
            categoryArrayIsFull = true

        showCategories(getParentActivity().categories)

    }

    /**
     * The heading and list are made visible only for a non-empty list and are never hidden here.
     * The adapter is notified in either case.
     */
    private fun showCategories(categories: ArrayList<CategoriesEntity>) {
        if (categories.size > 0) {
            requireView().findViewById<TextView>(R.id.categoriesText).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.categories_recyclerview).visibility =
                View.VISIBLE
        }

        categoriesAdapter.notifyDataSetChanged()
    }

    /**
     * Turns each popular-shop row into a PopularShopsEntity built from its market object. It
     * records the owner's objectId when a user pointer exists and marks the shop closed by today's
     * hours. Every row must carry a market object with an hours map, because both are dereferenced
     * without null handling.
     */
    private fun getPopularShops(shopsArray: ArrayList<ParseObject>) {
        getParentActivity().popularShops.clear()
        for (category in shopsArray) {
            val popularShopEntity =
                PopularShopsEntity()
            var marketObj = category.getParseObject("market")
            popularShopEntity.location = marketObj!!.getParseGeoPoint("locationmap")
            popularShopEntity.shop = marketObj!!.getString("shop")

            if(category.getParseObject("user")!= null){
                var userObject = category.getParseObject("user")
                var userObjByid = category.getParseObject("user")
                Log.d("TAG test userShopid", "getPopularShops: ${userObjByid!!.objectId}")

                popularShopEntity.shopUserId = userObject!!.objectId
            }

            val hours = marketObj.get("hours") as HashMap<String, Any>
            Log.i("hoursPopular", hours.toString())
            // Looks up today's entry by the English day name that getTimes set. An entry holds the
            // opening time in characters 0-4 and the closing time from character 6 on. For example
            // "09:00-23:00" splits into "09:00" and "23:00", and the separator is skipped. A
            // missing day counts as closed.
            val times = hours.get(dayOfWeek).toString()
            val hasHours = hours.get(dayOfWeek) != null
            val openingTime = if (hasHours) times.substring(0,5) else ""
            val closingTime = if (hasHours) times.substring(6) else ""
            // Example: with "10:00-22:00" stored for today and the clock at 21:30, checkIfOpen
            // gets 10:00 and 22:00. It returns false, so the shop is stored as not closed.
            var checkOpen = if (hasHours) checkIfOpen(openingTime, closingTime) else true
            Log.i("checkOpen", checkOpen.toString())

            // alternativeName is assigned only when the market has one; otherwise the entity keeps
            // its own default.
            if (marketObj!!.getString("alternative_name") != null)
                popularShopEntity.alternativeName = marketObj!!.getString("alternative_name")

            popularShopEntity.description = marketObj!!.getString("description")
            popularShopEntity.backgroundImage = marketObj!!.getString("background_photo")
            popularShopEntity.icon = marketObj!!.getString("icon")
            popularShopEntity.phone = marketObj!!.getString("phone")
            popularShopEntity.marketObjectID = marketObj!!.getObjectId()
            popularShopEntity.objectID = category.objectId
            // checkOpen is true when the shop is closed, despite its name, and that is the meaning
            // setIsClosed receives.
            popularShopEntity.setIsClosed(checkOpen)

            getParentActivity().popularShops.add(popularShopEntity)

        }
        if (shopsArray.size != 0) // safety check ! Array is not empty
            popularShopsArrayIsFull = true

        showPopularShops(getParentActivity().popularShops)
    }

    private fun showPopularShops(popularShops: ArrayList<PopularShopsEntity>) {
        if (popularShops.size > 0) {
            requireView().findViewById<TextView>(R.id.shopsText).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.shops_recyclerview).visibility =
                View.VISIBLE
        }

        popularShopsAdapter.notifyDataSetChanged()
    }

    /**
     * Clears the host's pastOrders list and rebuilds it. Each row's shopid market gives the
     * display data, and the order array gives the items and totals. shopUserId comes from the
     * orderId's user, or, when there is no orderId, from the matching popular shop.
     */
    private fun getPastOrders(pastOrdersArray: ArrayList<ParseObject>) {
        getParentActivity().pastOrders.clear()
        for (pastOrder in pastOrdersArray) {
            val pastOrdersEntity =
                PastOrdersEntity()
            var marketObj = pastOrder.getParseObject("shopid")
            var orderIdObj = pastOrder.getParseObject("orderId")
            var orderObject = pastOrder.get("order") as ArrayList<HashMap<String, Any>>

            // The market must have an otherimages list. Each string is added to the entity in
            // order.
            var otherImages = marketObj!!.get("otherimages") as ArrayList<String>
            if (pastOrder.getParseGeoPoint("location") != null)
                pastOrdersEntity.location = pastOrder.getParseGeoPoint("location")

            for (image in otherImages) {
                pastOrdersEntity.addOtherImages(image)
            }

            pastOrdersEntity.icon = marketObj.getString("icon")
            pastOrdersEntity.backgroundImage = marketObj!!.getString("background_photo")
            pastOrdersEntity.shopLocation = marketObj.getParseGeoPoint("locationmap")
            pastOrdersEntity.shop = marketObj.getString("shop")
            pastOrdersEntity.phone = marketObj.getString("phone")
            pastOrdersEntity.description = marketObj.getString("description")
            // With an orderId, the shop user comes from its user pointer. Without one,
            // globalShopsArray is scanned for a popular shop whose market has the same objectId,
            // and the last match that has a user wins. A shop that is not in the popular list
            // leaves shopUserId unset.
            if(orderIdObj != null){
                var userObject = orderIdObj.getParseObject("user")
                if(userObject != null){
                    pastOrdersEntity.shopUserId = userObject.objectId
                    Log.d("PAST_ORDERS_SHOP_ID", "getPastOrders:" + userObject.objectId + " " )


                }
            }
            else{
                for(market in globalShopsArray){
                    var shopObj = market.getParseObject("market")
                    if(marketObj.objectId == shopObj!!.objectId)
                    {
                        if(market.getParseObject("user") != null){
                            var shopUserObject = market.getParseObject("user")!!

                            pastOrdersEntity.shopUserId = shopUserObject.objectId

                        }
                    }
                }
            }


            if(marketObj!!.getString("alternative_name") != null)
                    pastOrdersEntity.alternativeName = marketObj.getString("alternative_name")
            pastOrdersEntity.marketObjectID = marketObj.objectId
            pastOrdersEntity.objectID = pastOrder.objectId
            var pastOrderQuant = 0
            var pastOrderPrice = 0.0
            // The total adds up quantity times price for each item. For example, 2 at "3.5" and 1
            // at "4" give a quantity of 3 and a totalPrice of 11.0. title is overwritten on each
            // pass, so it ends as the last item's title. The quantity must be stored as an Int,
            // while price only needs text that parses as a Double.
            for (order in orderObject) {
                val quantity = order["quantity"] as Int
                val price = order["price"].toString()
                 pastOrdersEntity.title = order["title"].toString()
                pastOrderPrice += quantity * price.toDouble()
                pastOrderQuant += quantity
                val orderEntity = Order2Entity(
                    order["quantity"].toString().toInt(),
                    order["title"].toString(),
                    order["price"].toString().toDouble(),
                    order["item_id"].toString()
                )
                pastOrdersEntity.addOrder(orderEntity)
            }
            pastOrdersEntity.quantity = pastOrderQuant
            pastOrdersEntity.totalPrice = pastOrderPrice
            getParentActivity().pastOrders.add(pastOrdersEntity)

        }
        // Shows the section for a non-empty reply. showPastOrders below makes the same check and
        // also notifies the adapter.
        if (pastOrdersArray.size != 0) // safety check ! Array is not empty
        {
            requireView().findViewById<TextView>(R.id.recentText).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recent_recyclerview).visibility =
                View.VISIBLE
        }

        showPastOrders(getParentActivity().pastOrders)

    }

    /**
     * Same pattern as showCategories: visible only when non-empty, never hidden here, and the
     * adapter is notified either way.
     */
    private fun showPastOrders(pastOrders: ArrayList<PastOrdersEntity>) {
        if (pastOrders.size > 0) {
            requireView().findViewById<TextView>(R.id.recentText).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recent_recyclerview).visibility =
                View.VISIBLE
        }

        pastOrdersAdapter.notifyDataSetChanged()

    }


    /**
     * Fills offerSlider with one fixed offer. The slider auto-cycles every 4 seconds in direction
     * 2, with white selected and gray unselected indicators. offerSlider is lateinit, so it must
     * be assigned before this runs.
     */
    fun getOffers() {

        val userOfferList = ArrayList<Offers>()

        val offer1 = Offers()
        offer1.offerTitle = "Burger offer"
        offer1.offerDetails = "2 burgers at the same price"
        offer1.shopIcon = ""
        offer1.offerBackGround = ""

        userOfferList.add(offer1)

        val sliderAdapter = SliderAdapter(userOfferList)

        offerSlider.setSliderAdapter(sliderAdapter)
        offerSlider.startAutoCycle()
        offerSlider.setIndicatorAnimation(IndicatorAnimationType.WORM)
        offerSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
        offerSlider.setIndicatorAnimation(IndicatorAnimationType.WORM)
        offerSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
        offerSlider.setAutoCycleDirection(2)
        offerSlider.setIndicatorSelectedColor(Color.WHITE)
        offerSlider.setIndicatorUnselectedColor(Color.GRAY)
        offerSlider.setScrollTimeInSec(4)
        offerSlider.startAutoCycle()
    }

    /**
     * Uses requireView, so it must only be called while the view exists. hideProgressDialog below
     * uses view? and does nothing when there is no view.
     */
    private fun showProgressDialog() {
        if (requireView().findViewById<ProgressBar>(R.id.shopsMain_horizontalPB) != null)
            requireView().findViewById<ProgressBar>(R.id.shopsMain_horizontalPB).visibility =
                View.VISIBLE
    }

    fun hideProgressDialog() {
        if (view?.findViewById<ProgressBar>(R.id.shopsMain_horizontalPB) != null)
            requireView().findViewById<ProgressBar>(R.id.shopsMain_horizontalPB).visibility =
                View.GONE
    }

    /**
     * Each time the screen returns, the location title is refreshed from the saved JSON, and all
     * three bottom tabs are reset to plain icons and black text, the home tab included.
     */
    override fun onResume() {
        val prefs: SharedPreferences =
            requireActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val restoredText = prefs.getString(
            "UserLocation",
            null
        )
        // Gson returns null for a null string, so a missing UserLocation entry ends up as the No
        // Location text.
        currentLocation = Gson().fromJson(restoredText, LocationEntity::class.java)
        if (currentLocation != null) {
            Log.i(
                "locationInformationMain",
                currentLocation!!.title.toString() + " ||" + currentLocation!!.description.toString()
            )
            locationTitle.text = currentLocation!!.title
        } else locationTitle.text = "No Location"

        requireView().findViewById<ImageView>(R.id.deliverTab)
            .setImageResource(R.drawable.ic_deliver_anything)
        requireView().findViewById<ImageView>(R.id.homeTab)
            .setImageResource(R.drawable.ic_home_off)
        requireView().findViewById<ImageView>(R.id.orderTab)
            .setImageResource(R.drawable.ic_orders_btn)

        requireView().findViewById<TextView>(R.id.textView17)
            .setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.textView19)
            .setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.textView20)
            .setTextColor(Color.parseColor("#000000"))

        super.onResume()
    }

    /**
     * Stops the shimmer so it does not keep animating while paused. requireView assumes the view
     * still exists at this point.
     */
    override fun onPause() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.main_shimmer).stopShimmerAnimation()
        super.onPause()
    }

    /**
     * Reads the day, hour and minute in the device's default time zone and maps the Calendar day
     * constant to the English name used as a key in each shop's hours map. For a Wednesday at
     * 14:05 it sets Wednesday, 14 and 5.
     */
    fun getTimes() {
        val calendar = Calendar.getInstance()
        val day = calendar[Calendar.DAY_OF_WEEK]
        currentHour = calendar[Calendar.HOUR_OF_DAY]
        currentMinute = calendar[Calendar.MINUTE]
        when( day )
        {
            Calendar.SUNDAY -> dayOfWeek = "Sunday"

            Calendar.MONDAY -> dayOfWeek= "Monday"

            Calendar.TUESDAY -> {
                Log.i("testDay", "Tuesday")
                dayOfWeek = "Tuesday"}

            Calendar.WEDNESDAY -> {
                Log.i("testDay", "Wednesday")
                dayOfWeek = "Wednesday"}

            Calendar.THURSDAY -> {
                Log.i("testDay", "Thursday")
                dayOfWeek = "Thursday"}

            Calendar.FRIDAY -> {
                Log.i("testDay", "Friday")
                dayOfWeek = "Friday"}

            Calendar.SATURDAY -> {
                Log.i("testDay", "Saturday")
                dayOfWeek = "Saturday"}
        }

    }

    /**
     * Returns true when the shop is closed, not when it is open; getPopularShops passes the result
     * straight to setIsClosed. Times are compared in minutes of the day: "09:30" opens at 09:30
     * and "23:45" closes at 23:45.
     */
    fun checkIfOpen(openingHours: String, closedHours: String) : Boolean
    {
        // For "09:30" this gives 9*60+30 = 570. Both strings need two-digit hours at positions 0-1
        // and minutes at positions 3-4.
        var openTime = openingHours.substring(0,2).toInt() * 60 + openingHours.substring(3,5).toInt()
        var closedTime = closedHours.substring(0,2).toInt() * 60 + closedHours.substring(3,5).toInt()
        // The current time in the same unit, so 14:05 becomes 845.
        var hour = currentHour * 60 + currentMinute

        // check if the closing time is after midnight
        if(closedTime < openTime) // after midnight
        {
            // A closing time below the opening time means the shift runs past midnight. For open
            // 18:00 and close 02:00, the closing time moves to 26:00. At 01:00 the time becomes
            // 25:00, which falls inside 18:00..26:00, so the shop counts as open. At 03:00 it
            // becomes 27:00, which is at or past 26:00, so it counts as closed.
            closedTime += 24 * 60
            // times before the opening time belong to the previous day's shift
            if (hour < openTime) hour += 24 * 60
        }

        // The window is half-open: the opening minute counts as open and the closing minute counts
        // as closed. If both times are equal, the window is empty and the shop always reads as
        // closed.
        if(hour < openTime || hour >= closedTime )
            return true

        else return false
    }


    /**
     * Finds the active-order card and its logo, name and price views. It then passes them, with
     * this fragment and the root view, to ActiveOrderCallback, which receives the
     * getCustomerActiveOrder reply. The request sends an empty parameter map.
     */
    private fun getActive(view: View) {
        var cardView = view.findViewById<CardView>(R.id.activeOrder)
        var iv_shopLogo = view.findViewById<ImageView>(R.id.shop_logo)
        var tv_shopName = view.findViewById<TextView>(R.id.shop_name)
        var tv_orderPrice = view.findViewById<TextView>(R.id.order_price)
        var tv_deliveryPrice = view.findViewById<TextView>(R.id.delivery_price)
        var tv_totalPrice = view.findViewById<TextView>(R.id.total_price)


        val params = HashMap<String, Any>()
        //getting all active orders from cloudcode
        ParseCloud.callFunctionInBackground("getCustomerActiveOrder", params, ActiveOrderCallback(this@ShopsMainFragment,cardView,view,iv_shopLogo,tv_shopName,tv_orderPrice,tv_deliveryPrice,tv_totalPrice))
    }


    /**
     * Swaps the cards and flips flagSlider on each call. With flagSlider true, it fades out the
     * active-order card and textView242 and fades in adv. With false, it runs the reverse
     * animations but shows the active-order card only when activeOrderFlag is set; otherwise adv
     * stays visible. Any exception, for example when the fragment is no longer attached, is logged
     * and leaves flagSlider unchanged.
     */
    private fun startSlider() {


        if (flagSlider) {
            try {
                var disappear = AnimationUtils.loadAnimation(requireContext(), R.anim.disappear)
                var appear = AnimationUtils.loadAnimation(requireContext(), R.anim.appear)
                requireView().findViewById<CardView>(R.id.activeOrder).startAnimation(disappear)
                requireView().findViewById<CardView>(R.id.adv).startAnimation(appear)
                requireView().findViewById<CardView>(R.id.adv).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.activeOrder).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textView242).startAnimation(disappear)
                requireView().findViewById<TextView>(R.id.textView242).visibility = View.GONE
                flagSlider = false
            } catch (e: Exception) {
                Log.d("errorAnim", "startSlider: $e")
            }
        } else {
            try {
                var disappear = AnimationUtils.loadAnimation(requireContext(), R.anim.disappear)
                var appear = AnimationUtils.loadAnimation(requireContext(), R.anim.appear)
                requireView().findViewById<CardView>(R.id.adv).startAnimation(disappear)
                requireView().findViewById<CardView>(R.id.activeOrder).startAnimation(appear)
                if (activeOrderFlag){
                    requireView().findViewById<CardView>(R.id.adv).visibility = View.GONE
                    requireView().findViewById<CardView>(R.id.activeOrder).visibility = View.VISIBLE
                }
                else{
                    requireView().findViewById<CardView>(R.id.activeOrder).visibility = View.GONE
                     requireView().findViewById<CardView>(R.id.adv).visibility = View.VISIBLE
                }
                flagSlider = true
            } catch (e: Exception) {
                Log.d("errorAnim", "startSlider: $e")
            }
        }
    }

}

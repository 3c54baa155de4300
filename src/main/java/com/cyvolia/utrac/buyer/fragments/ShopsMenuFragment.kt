/*
 * Shows one shop's menu inside a ShopsActivity host. It reads the shop's details from navigation
 * arguments, loads categories and menu items from the "getShopMenu" Parse cloud function, and
 * lists them through ShopMenuAdapter with one tab per category. The category, menu, recent-order
 * and cart lists live on the host activity, so this fragment and the adapter work on the same
 * lists, and each fetch clears and refills them in place. initViews must run before any fetch,
 * because it creates the adapter that every fetch notifies. addToCart and removeFromCart edit the
 * host's cart and refresh the floating basket bar, which opens checkout with the cart as JSON.
 */
package com.cyvolia.utrac.buyer.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.ShopsActivity
import com.cyvolia.utrac.buyer.adapters.ShopMenuAdapter
import com.cyvolia.utrac.buyer.entities.AdditionalOptions
import com.cyvolia.utrac.buyer.entities.CartItem
import com.cyvolia.utrac.buyer.entities.OptionsList
import com.cyvolia.utrac.buyer.entities.Order2Entity
import com.cyvolia.utrac.buyer.entities.ShopCategoriesEntity
import com.cyvolia.utrac.buyer.entities.ShopMenuEntity
import com.cyvolia.utrac.main.data.CountryProfile
import com.cyvolia.utrac.signup.helpers.ConfigPreferences
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseGeoPoint
import com.parse.ParseObject
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

class ShopsMenuFragment : Fragment() {
    var total: Double = 0.0
    private lateinit var searchView : EditText
    /**
     * True while the search box holds text; it decides whether a fetched reply is filtered by item
     * title.
     */
    private var onSearch = false
    /**
     * Set to true only after a reply has been parsed into the menu; until then the system back
     * press is consumed and does nothing.
     */
    private var isLoaded = false
    /**
     * Counts fetches started. Each fetch keeps its own number, and its callback compares that
     * number with this counter to drop stale replies.
     */
    private var fetchCount = 0

    private var totalItems =0

    /**
     * Created in initViews; getShopCategories, showShopCategories and removeFromCart all notify
     * it, so none of them may run before initViews.
     */
    private lateinit var shopMenuAdapter: ShopMenuAdapter
    private var marketId: String = ""
    private var marketName: String = ""
    private var marketBackground :String = ""
    /**
     * Passed to checkout together with marketId, marketBackground and shopUserId.
     */
    private var marketLocation = ParseGeoPoint()
    private var marketIcon = ""
    private var pastOrder: ArrayList<Order2Entity>?=null
    /**
     * Becomes true only when past orders were decoded and handed to the host. It is passed into
     * the adapter as its first argument.
     */
    private var isOrder = false
    private var shopUserId=""
    private var country = ""
    /**
     * Reloaded on each setFloatingLayout call from the saved "Country" preference; it supplies the
     * currency suffix of the basket total.
     */
    private var countryProfile: CountryProfile?=null

    /**
     * Copies the Safe Args values into fields. args!! throws if the fragment was opened without an
     * arguments bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)

        val args = arguments?.let { ShopsMenuFragmentArgs.fromBundle(it) }
        marketId = args!!.shopID
        marketName = args.shopName
        marketBackground = args.shopImg
        marketIcon = args.shopIcon
        marketLocation = args.shopLocation
        shopUserId = args.shopUserId
        Log.d("TAG menu id", "onCreate: $shopUserId")
        isOrder = false
        val gson = Gson()
        // The type token describes a List, and Gson builds an ArrayList for it, so the cast to
        // ArrayList<Order2Entity> holds for a JSON array.
        val type = object : TypeToken<List<Order2Entity?>?>() {}.type
        if(args.pastOrder!=null){
            pastOrder = gson.fromJson<Any>(args.pastOrder, type) as ArrayList<Order2Entity>
            // If the host cannot be reached or is not a ShopsActivity, the exception is swallowed
            // here and isOrder stays false.
            try{
                parentActivity.recentOrders=pastOrder;
                isOrder=true;
            }catch (e:Exception){}

        }

    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.fragment_shops_menu, container, false)

        // The callback is tied to viewLifecycleOwner, so it is removed when this view is
        // destroyed. While the callback is registered and enabled, the system back press never
        // reaches the default handling.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Before the first successful load, back does nothing. After it, back pops
                    // this destination.
                    if(isLoaded){
                        try {
                            rootView.findNavController().popBackStack()
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }
            }
        )

        return rootView
    }

    /**
     * Resolved again on every access. If the cast fails, the fallback cast of a new Activity also
     * throws ClassCastException, so the caller still gets an exception; most callers sit inside
     * try blocks.
     */
    val parentActivity: ShopsActivity
        get() = try {
            requireActivity() as ShopsActivity
        } catch (e: Exception) {
            Activity() as ShopsActivity
        }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

       try{

           initViews(view)

           // Example: on first open both host lists have size 0, so the menu is fetched. On
           // returning from checkout the host still holds the lists, so they are shown again
           // without a network call.
           if (parentActivity.shopCategories.size == 0 && parentActivity.shopMenuList.size == 0) {
               getShopCategories("")

           } else {
               // Reusing the kept data: the shimmer is hidden, and the tabs, basket bar and list
               // are rebuilt from the host's lists.
               requireView().findViewById<ShimmerFrameLayout>(R.id.menu_shimmer).visibility = View.GONE
               setTabLayout()
               setFloatingLayout()
               requireView().findViewById<ConstraintLayout>(R.id.floutingLayout).visibility=
                   View.VISIBLE
               showShopCategories()
           }


        }catch (e:Exception){
            // An exception from any step above ends the setup at that point and is only logged.
            Log.d("exception captured", "onViewCreated: "+e.message.toString())
        }


    }



    private fun initViews(rootView: View) {
        // Only the exact locale string "en_US" gets the back arrow and the white half circle. Any
        // other locale, "en_GB" included, gets the forward arrow and the left half circle.
        if (ConfigurationCompat.getLocales(resources.configuration)[0].toString() == "en_US") {
            //for en_US
            requireView().findViewById<ImageView>(R.id.backButton)
                .setImageResource(R.drawable.ic_arrow_back_white)
            requireView().findViewById<ConstraintLayout>(R.id.logoLayout)
                .setBackgroundResource(R.drawable.half_circle_white)

        } else {
            requireView().findViewById<ImageView>(R.id.backButton)
                .setImageResource(R.drawable.ic_arrow_forward_white)
            requireView().findViewById<ConstraintLayout>(R.id.logoLayout)
                .setBackgroundResource(R.drawable.half_circle_left)

        }


        searchView=rootView.findViewById(R.id.menuSearchView)

        // The screen width and the toolbar's height in its layout params are the resize target,
        // and centerCrop fills that box with the shop image.
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels

        val mToolbar = requireView().findViewById<Toolbar>(R.id.shops_menu_toolbar)
        val height = mToolbar.layoutParams.height

        if (marketBackground != null) {
            Picasso.get()
                .load(marketBackground)
                .resize(width, height)
                .centerCrop()
                .into(requireView().findViewById<ImageView>(R.id.toolbarImg))
        }


        // Tapping the basket bar serializes the cart to JSON and opens checkout. When cartItems is
        // empty, checkoutCartItems is serialized instead.
        requireView().findViewById<ConstraintLayout>(R.id.floutingLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                var gson=Gson()
                var priceText=gson.toJson(parentActivity.cartItems)
                if(parentActivity.cartItems.size==0){
                    priceText=gson.toJson(parentActivity.checkoutCartItems)
                }

                Log.i("totalPriceSM",priceText)

                val bundle = Bundle()
                bundle.putString("marketImage", marketBackground)
                bundle.putString("marketId", marketId)
                bundle.putParcelable("marketLocation", marketLocation)
                // Checkout receives the cart JSON, the location, the shop id, the shop image and
                // the shop owner's user id, in that order.
                rootView.findNavController().navigate(
                    ShopsMenuFragmentDirections.actionShopsMenuFragmentToCheckoutFragment(
                        priceText,
                        marketLocation,
                        marketId,
                        marketBackground,
                        shopUserId
                    )
                )
            }
        })

        val mTitle = requireView().findViewById<TextView>(R.id.market_name)
        mTitle.text = marketName
        Picasso.get()
            .load(marketIcon)
            .into(requireView().findViewById<CircleImageView>(R.id.market_img))


        // The toolbar back button pops only while both the category list and the menu list are
        // non-empty. The system back press instead checks isLoaded.
        requireView().findViewById<ImageView>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (parentActivity.shopCategories.size > 0 && parentActivity.shopMenuList.size > 0) {
                    rootView.findNavController().popBackStack()

                }
            }
        })

        // The adapter is built over the host's category, menu and recent-order lists, and receives
        // this fragment as its last argument.
        shopMenuAdapter = ShopMenuAdapter(isOrder,
            parentActivity.shopCategories,
            parentActivity.shopMenuList,
            parentActivity.recentOrders,
            context as Activity,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.shopMenuRecycler).adapter = shopMenuAdapter
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.shopMenuRecycler).layoutManager = mLayoutManager

        // Both onTextChanged and afterTextChanged start a fetch. The later one raises fetchCount,
        // so only its reply is applied.
        searchView.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                parentActivity.shopMenuList.clear()
                // text!! throws if the framework passes null. Clearing the box sets onSearch to
                // false and fetches the whole menu.
                if (text!!.isNotEmpty()) {

                    onSearch = true
                    getShopCategories(text.toString())

                } else if(text.isEmpty()) {
                    onSearch = false
                    getShopCategories("")
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // A non-null Editable always takes the first branch, even when empty. Then onSearch is
            // true with the filter "", and since every title contains "", the whole menu is kept.
            override fun afterTextChanged(text: Editable?) {

                if (text != null) {
                    onSearch = true
                    getShopCategories(text.toString())

                } else if (text == null) {
                    onSearch = false
                    getShopCategories("")
                }
            }

        })

        // Tapping this image only hides the soft keyboard.
        requireView().findViewById<ImageView>(R.id.imageView141).setOnClickListener {
            hideSoftKeyboard(activity)
        }


    }
/**
 * The cloud call receives only market_id. searchText is applied on this device, to item titles,
 * after the full reply arrives. The menu and tabs are cleared at once, and the shimmer shows until
 * the reply is handled.
 */
@SuppressLint("NotifyDataSetChanged")
private fun getShopCategories(searchText: String) {
        try{

            // Every fetch, including one per search keystroke, empties the menu. The cart
            // (cartItems, the same list as checkoutCartItems once the view has resumed) is kept.
            requireView().findViewById<ShimmerFrameLayout>(R.id.menu_shimmer).visibility = View.VISIBLE
            requireView().findViewById<ShimmerFrameLayout>(R.id.menu_shimmer).startShimmerAnimation()

            parentActivity.shopCategories.clear()
            parentActivity.shopMenuList.clear()
            shopMenuAdapter.notifyDataSetChanged()
            // Captured before the call, so the callback can tell whether a newer fetch has started
            // since.
            val fetchId = ++fetchCount
            val map = HashMap<String, Any?>()
            map["market_id"] = marketId
            ParseCloud.callFunctionInBackground("getShopMenu", map, object : FunctionCallback<Any?> {
                override fun done(`object`: Any?, e: ParseException?) {
                    // A reply that arrives after the view was destroyed, or after a newer fetch
                    // started, is dropped. The outer try does not cover this callback, because it runs later.
                    if (view == null || fetchId != fetchCount) return
                    // The shimmer is stopped and hidden for every reply that is not dropped,
                    // whether it succeeded or failed.
                    if(requireView().findViewById<ShimmerFrameLayout>(R.id.menu_shimmer)!=null) {
                        requireView().findViewById<ShimmerFrameLayout>(R.id.menu_shimmer)
                            .stopShimmerAnimation()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.menu_shimmer).visibility =
                            View.GONE
                    }
                    // The reply is parsed only when it is a map holding "categories" (maps with
                    // "name" and "id") and "menu" (ParseObjects). An error, a null reply or a list
                    // reply skips parsing, leaves isLoaded unchanged and still reaches
                    // showShopCategories.
                    if (e == null && `object` != null && `object` !is ArrayList<*>) {
                        val data = `object` as HashMap<String, Any?>
                        val categories = data["categories"] as ArrayList<HashMap<String, Any>>
                        // Each keystroke starts two fetches: the reply replaces the menu, not adds to it.
                        parentActivity.shopCategories.clear()
                        parentActivity.shopMenuList.clear()
                        for (category in categories) {
                            val entity = ShopCategoriesEntity()
                            entity.name = category["name"] as String
                            entity.setID(category["id"] as String)
                            Log.i("tabs", category["name"] as String)
                            parentActivity.shopCategories.add(entity)
                        }
                        // The tabs are rebuilt from the categories before the menu items are
                        // parsed.
                        setTabLayout()
                        val menu = data["menu"] as ArrayList<ParseObject>

                        Log.i("shopMenuTest", menu.size.toString())
                        for (m in menu) {
                            // Menu items without a menu_category pointer are skipped entirely.
                            if (m.getParseObject("menu_category") != null) {

                                val category = m.getParseObject("menu_category")

                                val entity = ShopMenuEntity()

                                // Obtain additional options from Array
                                if (m.get("options") != null) {
                                    // Each option group carries "name", "type" and its own
                                    // "options" list of entries with "name", "price" and
                                    // "selected".
                                    val data2 = m["options"] as ArrayList<HashMap<String, Any>>
                                    for (op in data2) {
                                        val optionsList = OptionsList()
                                        optionsList.name = "${op["name"]}"
                                        optionsList.type = "${op["type"]}"

                                        val options =
                                            op["options"] as ArrayList<HashMap<String, Any>>
                                        val optionList = ArrayList<AdditionalOptions>()
                                        for (opt in options) {
                                            // A missing name becomes the text "null" through the
                                            // string template, so entries whose name is empty or
                                            // absent are dropped. Example: {"name": null} renders
                                            // as "null" and is skipped.
                                            if (("${opt["name"]}").isNotEmpty() && ("${opt["name"]}")!="null") {
                                                val aOption = AdditionalOptions()
                                                aOption.name = "${opt["name"]}"
                                                // The price is parsed from its text form, so a
                                                // stored 2 or 2.5 both become a Double.
                                                aOption.price = "${opt["price"]}".toDouble()
                                                // "selected" must hold a Boolean, or this cast
                                                // throws.
                                                aOption.selected = opt["selected"] as Boolean
                                                optionList.add(aOption)
                                            }
                                        }
                                        optionsList.options = optionList
                                        entity.options.add(optionsList)
                                    }
                                }


                                // The list is made visible as soon as any item with a category is
                                // processed.
                                if (requireView().findViewById<RecyclerView>(R.id.shopMenuRecycler) != null) {
                                    requireView().findViewById<RecyclerView>(R.id.shopMenuRecycler).visibility = View.VISIBLE



                                }
                                // The search ignores case, using the default locale, and matches
                                // any part of the title. Example: "pi" matches "Pizza Margherita".
                                // Options are parsed before this check, even for items the filter
                                // then drops.
                                if (onSearch) {
                                    if (("${m.getString("title")}").lowercase(Locale.getDefault())
                                            .contains(searchText.lowercase(Locale.getDefault()))

                                    ) {
                                        entity.options
                                        entity.title = m.getString("title")
                                        Log.i("titleSearch", "" + m.getString("title"))
                                        entity.description = m.getString("description")
                                        entity.price = m.getDouble("price")
                                        entity.image = m.getString("image")
                                        entity.weight = m.getString("weight")
                                        // The item's category name and id come from its
                                        // menu_category pointer, not from the "categories" list.
                                        entity.menuCategoryName = category.getString("name")
                                        entity.menuCategoryID = category.objectId
                                        entity.id = m.objectId

                                        parentActivity.shopMenuList.add(entity)
                                    }

                                } else {
                                    entity.options
                                    entity.title = m.getString("title")
                                    Log.i("titleSearch", "" + m.getString("title"))
                                    entity.description = m.getString("description")
                                    entity.price = m.getDouble("price")
                                    entity.image = m.getString("image")
                                    entity.weight = m.getString("weight")
                                    entity.menuCategoryName = category.getString("name")
                                    entity.menuCategoryID = category.objectId
                                    entity.id = m.objectId

                                    parentActivity.shopMenuList.add(entity)
                                }
                            }
                        }
                        // A rebuilt card of an item without options shows its basket line's count.
                        for (item in parentActivity.shopMenuList) if (item.options.isEmpty())
                            // Example: if the cart holds the item's id with numOfItems 3, the
                            // card's count becomes 3; if no cart line matches, it becomes 0.
                            item.count = parentActivity.cartItems.find { it.item.id == item.id }?.numOfItems ?: 0
                        // This is the only place isLoaded becomes true, which enables the system
                        // back press.
                        isLoaded = true
                        shopMenuAdapter.notifyDataSetChanged()
                    }
                    // This runs for every reply that is not dropped, so the adapter is refreshed
                    // after failed replies too.
                    showShopCategories()
                }
            })

        }catch (e:Exception){
            Log.d("exception captured", "getShopCategories: ")
        }


    }

    /**
     * Only refreshes the adapter from the host's current lists; no data is loaded here.
     */
    private fun showShopCategories() {

        shopMenuAdapter.notifyDataSetChanged()



    }

    /**
     * An item with options is always added as a new cart line, since two lines of it may carry
     * different choices. An item without options has its existing line overwritten, not added to:
     * numOfItems is the new absolute count. Example: a line for A with 2 becomes 3 and 9.0 after
     * addToCart(A, 3, 9.0).
     */
    fun addToCart(menuItem: ShopMenuEntity, numOfItems: Int, total: Double) {
        val item = CartItem(menuItem, numOfItems, total)

        if (parentActivity.cartItems.isEmpty()) {
            // In the empty-cart branch, menuItem.count is left as it was.
            parentActivity.cartItems.add(item)
        } else {
            if (menuItem.options.size > 0) {
                parentActivity.cartItems.add(item)
            } else {
                var added = false
                // The loop does not stop at the first match, so every line with this id gets the
                // new count and total.
                for (cartItem in parentActivity.cartItems) {
                    if (cartItem.item.id == menuItem.id) {
                        menuItem.count=numOfItems
                        cartItem.numOfItems=numOfItems
                        cartItem.totalPrice=total
                        added = true
                    }
                }

                if (!added) {
                    parentActivity.cartItems.add(item);
                    menuItem.count=numOfItems
                }
            }
        }

        setFloatingLayout()
    }

    /**
     * A line with a count above 1 takes the new count and total. A line at 1 or less is removed,
     * and the card's count is reset to 0.
     */
    fun removeFromCart(menuItem: ShopMenuEntity, numOfItems: Int, total: Double) {
        // Only the first cart entry with this item's ID is updated
        for (cartItem in parentActivity.cartItems) {
            if (cartItem.item.id == menuItem.id) {
                if (cartItem.numOfItems > 1) {
                    cartItem.numOfItems=numOfItems
                    cartItem.totalPrice=total
                } else {
                    menuItem.count=0
                    parentActivity.cartItems.remove(cartItem)
                }
                // Removing from the list inside the for loop is safe only because the loop stops
                // right after it, before the iterator advances.
                break;

            }
        }
        shopMenuAdapter.notifyShopsCategoryMenu()
        setFloatingLayout()
    }


    private fun setFloatingLayout() {
        // When cartItems is empty, the bar is computed from checkoutCartItems instead.
        var items = if (parentActivity.cartItems.size == 0) parentActivity.checkoutCartItems else parentActivity.cartItems
        var quantity = 0
        var total = 0.00
        country = ConfigPreferences.getString(ConfigPreferences.getPreferences(context),"Country")
        countryProfile = CountryProfile.getInsrtance(context,country)
        // For a line with options, totalPrice is multiplied by its count; for a plain line,
        // totalPrice is added as is. Example: an option line at 2.5 × 3 plus a plain line with
        // total 4.0 and count 2 gives 11.5 for 5 items.
        for (cartItem in items) {
            if (cartItem.item.options.size > 0) {
                total =total+ (cartItem.totalPrice * cartItem.numOfItems)
                quantity =quantity+ cartItem.numOfItems
            } else {
                quantity =quantity+ cartItem.numOfItems
                total = total + cartItem.totalPrice
            }
        }
        // The bar is shown only when at least one item is counted.
        if(quantity>0)requireView().findViewById<ConstraintLayout>(R.id.floutingLayout).visibility= View.VISIBLE
        else requireView().findViewById<ConstraintLayout>(R.id.floutingLayout).visibility= View.GONE
        // The total always has three decimals and uses Locale.ENGLISH, so the separator is a dot:
        // 11.5 shows as "11.500" plus the currency. countryProfile!! throws if no profile was
        // found for the saved country.
        requireView().findViewById<TextView>(R.id.totalPrice).text= String.format(Locale.ENGLISH,"%.3f",total)+" "+ countryProfile!!.currency
        requireView().findViewById<TextView>(R.id.numOfItems).text= quantity.toString()
    }


    /**
     * Rebuilds the tabs: "All" first, then one tab per host category in list order. Any exception
     * is logged and leaves the tabs as far as they were built.
     */
    private fun setTabLayout() {
        try{

            requireView().findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText("All"))
            for (tab in parentActivity.shopCategories) {
                requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(tab.name))
            }
                requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
                requireView().findViewById<TabLayout>(R.id.tabLayout).tabGravity = TabLayout.GRAVITY_FILL

            // Old listeners are removed first, so repeated rebuilds do not stack several scroll
            // handlers.
            requireView().findViewById<TabLayout>(R.id.tabLayout).clearOnTabSelectedListeners()
            requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // Tab position p > 0 scrolls the list to adapter position p - 1, and "All"
                        // scrolls to 0. Example: the third category tab, at position 3, scrolls to
                        // position 2.
                        if (tab!!.position>0)
                        requireView().findViewById<RecyclerView>(R.id.shopMenuRecycler).scrollToPosition(tab.position-1)
                        else if (tab.position==0)
                            requireView().findViewById<RecyclerView>(R.id.shopMenuRecycler).scrollToPosition(0)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {}
                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                })


        }catch (e:Exception){
            Log.d("errorException", "setTabLayout: "+e.message.toString())
        }

    }

    //Search by text
    @SuppressLint("NotifyDataSetChanged")
    private fun getDataBySearch(searchContent: String) {
        parentActivity.shopMenuList.clear()
        for (menu in parentActivity.shopMenuList) {
            Log.i("titleSearch", menu.title)
            if (menu.title.contains(searchContent)) {
                Toast.makeText(activity, menu.title, Toast.LENGTH_SHORT).show()
                val entity = ShopMenuEntity()
                entity.title = menu.title
                entity.description = menu.description
                entity.image = menu.image
                entity.price = menu.price
                entity.weight = menu.weight
                entity.menuCategoryName = menu.menuCategoryName
                entity.menuCategoryID = menu.menuCategoryID
                entity.id = menu.id
                parentActivity.shopMenuList.add(entity)
            }
        }
        shopMenuAdapter.notifyDataSetChanged()
    }


    fun hideSoftKeyboard(activity: FragmentActivity?) {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE. When no view has focus,
        // the window's decor view supplies the token.
        val inputMethodManager = activity?.getSystemService("input_method") as InputMethodManager
        if (activity != null) {
            inputMethodManager.hideSoftInputFromWindow(
                (activity.currentFocus ?: activity.window.decorView).windowToken,
                0
            )
        }
    }

    private fun showProgressDialog() {
        if (requireView().findViewById<ProgressBar>(R.id.shopsMenu_horizontalPB) != null) {
            requireView().findViewById<ProgressBar>(R.id.shopsMenu_horizontalPB).visibility = View.VISIBLE
        }
    }


    private fun hideProgressDialog() {
        if (requireView().findViewById<ProgressBar>(R.id.shopsMenu_horizontalPB) != null) {
            requireView().findViewById<ProgressBar>(R.id.shopsMenu_horizontalPB).visibility = View.GONE
        }
    }

    override fun onResume() {
        // From here on, cartItems is the same list as checkoutCartItems, so cart edits made on
        // this screen reach checkout.
        parentActivity.cartItems = parentActivity.checkoutCartItems
        Log.i("cartItemsSize",parentActivity.cartItems.size.toString())
        // An empty cart hides the bar directly; otherwise the count and total are recomputed.
        if(parentActivity.cartItems.size==0){
            requireView().findViewById<ConstraintLayout>(R.id.floutingLayout).visibility= View.GONE
        }else{
            setFloatingLayout()
        }
        super.onResume()
        // The shimmer is started on every resume and stopped again in onPause, before
        // super.onPause.
        requireView().findViewById<ShimmerFrameLayout>(R.id.menu_shimmer).startShimmerAnimation()
    }

    override fun onPause() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.menu_shimmer).stopShimmerAnimation()
        super.onPause()

    }


}

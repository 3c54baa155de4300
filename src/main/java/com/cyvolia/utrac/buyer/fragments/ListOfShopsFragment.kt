/*
 * Shows the shops of one category, loaded page by page from the Parse cloud function
 * "getCategoryShops", with a tab for each sub-category and a search box that narrow the query.
 * onViewCreated either starts a fetch through getAllData or reuses the shop and sub-category lists
 * kept on ShopsActivity, which is what lets a recreated view skip the network. Each response goes
 * to getShops, which marks every shop open or closed with checkIfOpen, to getSubCategories while
 * isShops is false, and then to the adapter. getTimes and initViews must run before the first
 * response, because getShops reads dayOfWeek and currentHour and the callback uses shopsAdapter.
 */
package com.cyvolia.utrac.buyer.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.ShopsActivity
import com.cyvolia.utrac.buyer.adapters.ListOfShopsAdapter
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.cyvolia.utrac.buyer.entities.MarketSubCategory
import com.cyvolia.utrac.buyer.entities.ShopSubCategoryEntity
import com.cyvolia.utrac.buyer.entities.SubCategoriesEntity
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseGeoPoint
import com.parse.ParseObject
import java.util.Calendar
import java.util.Locale

class ListOfShopsFragment : Fragment() {

    /**
     * Never reassigned in this class, so every call that passes this field asks for the first page
     * (skip 0).
     */
    private var skip = 0
    /**
     * Copied from catID in onViewCreated and sent as category_id on every request.
     */
    private var categoryID: String = ""

    private lateinit var shopsAdapter: ListOfShopsAdapter
    /**
     * catID, catName and catImg come from the navigation arguments in onCreate.
     */
    private var catID: String = ""
    private var catName: String = ""
    private var catImg: String = ""
    /**
     * Query of the last getAllData call, reused by load-more, tab selection and swipe refresh.
     */
    private var subCatId: String = ""
    private var search: String = ""
    /**
     * Set to true once getShops parses a shops list; until then the back-press callback does
     * nothing.
     */
    private var isLoaded = false
    private lateinit var searchIcon: ImageView
    private lateinit var searchView: SearchView
    private lateinit var newSearchBox: EditText
    var sizeOfShops: Int = 0
    /**
     * Request code checked in onActivityResult.
     */
    val LIST_PICK_LOCATION = 312
    /**
     * Preferences file shared by onResume, which reads "UserLocation", and onActivityResult, which
     * writes it.
     */
    var MY_PREFS_NAME = "locationPref"
    /**
     * False until setTabLayout runs; while false, each response is also parsed for sub-categories
     * and builds the tabs.
     */
    private var isShops: Boolean = false
    /**
     * Key looked up in each market's "hours" map, set by getTimes.
     */
    private var dayOfWeek = "Sunday"
    /**
     * Hour of day from 0 to 23, compared by checkIfOpen against the opening and closing values.
     */
    private var currentHour: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs navigation arguments; the !! throws if the fragment was created without them.
        val bundle = ListOfShopsFragmentArgs.fromBundle(arguments!!)
        catID = bundle.categoryID
        catName = bundle.categoryName
        catImg = bundle.categoryImg
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_list_of_shops, container, false)

        // Tied to viewLifecycleOwner, so it is removed with the view, and because it is enabled it
        // takes every back press, which pops the back stack only after the first shops list has
        // loaded.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (isLoaded) {
                        try {
                            view.findNavController().popBackStack()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        return view
    }


    /**
     * Throws ClassCastException unless the host activity is ShopsActivity, and the shop and
     * sub-category lists it holds are shared with the adapter.
     */
    private val parentActivity: ShopsActivity
        get() = requireActivity() as ShopsActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getTimes runs before any response can reach getShops, and initViews creates shopsAdapter
        // before getAllData or showShops use it.
        getTimes()
        initViews(view)
        categoryID = catID

        requireView().findViewById<TextView>(R.id.list_name).text = catName

        // Empty lists on the activity mean nothing has been loaded; otherwise the stored lists are
        // shown again and setTabLayout(false) rebuilds the tabs without a request.
        if (parentActivity.subCategories.size == 0 && parentActivity.subIDs.size == 0 && parentActivity.shops.size == 0) {
            getAllData(isShops, subCatId, search, skip)
        } else {
            requireView().findViewById<ShimmerFrameLayout>(R.id.listOfShops_shimmer).visibility = View.GONE
            setTabLayout(false)
            showShops(parentActivity.shops)
        }
    }

    fun initViews(view: View) {
        // Only the exact locale "en_US" gets the back arrow; any other locale, including other
        // English variants, gets the forward arrow.
        val config: Configuration = resources.configuration
        val modernAsyncTaskHelper: LocaleListCompat = ConfigurationCompat.getLocales(config)
        val localeKu: Locale = modernAsyncTaskHelper.get(0)
        if (localeKu.toString() == "en_US") {
            requireView().findViewById<ImageView>(R.id.backButton)
                .setImageResource(R.drawable.ic_arrow_back_white)
        } else {
            requireView().findViewById<ImageView>(R.id.backButton)
                .setImageResource(R.drawable.ic_arrow_forward_white)
        }

        searchIcon = view.findViewById(R.id.searchIcon)
        searchView = view.findViewById(R.id.searchView)
        newSearchBox = view.findViewById(R.id.search)

        // Swaps the title and back button for the animated search view and opens it expanded.
        searchIcon.setOnClickListener {
            val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.search_animation)
            searchView.startAnimation(animation)

            searchView.visibility = View.VISIBLE
            searchIcon.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.list_name).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.backButton).visibility = View.GONE

            searchView.isIconifiedByDefault = true
            searchView.isFocusable = true
            searchView.isIconified = false
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(p0: String?): Boolean {
                // Empty submissions are ignored; a non-empty query fetches the first page of
                // matches across all sub-categories.
                if (p0 != null && p0.isNotEmpty()) {
                    getAllData(true, "", p0, 0)
                }
                hideKeyBoard()
                return true
            }

            override fun onQueryTextChange(p0: String?): Boolean {
                // Clearing the text reloads the unfiltered first page.
                if (p0 != null && p0.isEmpty()) {
                    getAllData(true, "", "", 0)
                }
                return true
            }

        })
        // Searches with the text of the separate search box, or reloads everything when it is
        // empty; the callback hides progressBar23 again.
        requireView().findViewById<ImageView>(R.id.imageView140).setOnClickListener {
            requireView().findViewById<ProgressBar>(R.id.progressBar23).visibility = View.VISIBLE
            if (newSearchBox.text.isNotEmpty()) {
                getAllData(true, "", newSearchBox.text.toString(), 0)
            } else {
                getAllData(true, "", "", 0)
            }
        }
        // Restores the header and reloads unfiltered; returning false keeps SearchView's default
        // close handling.
        searchView.setOnCloseListener {
            searchView.visibility = View.GONE
            searchIcon.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.list_name).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.backButton).visibility = View.VISIBLE

            getAllData(true, "", "", 0)
            false
        }

        requireView().findViewById<ImageView>(R.id.arrowDown).setOnClickListener {
            val bottomSheet = NewLocationBottomSheet()
            bottomSheet.show(requireActivity().supportFragmentManager, "newAddressLocation")
        }
        requireView().findViewById<ImageView>(R.id.backButton).setOnClickListener {
            view.findNavController().popBackStack()
        }

        // The adapter wraps parentActivity.shops itself, so changes to that list show after
        // notifyDataSetChanged.
        shopsAdapter = ListOfShopsAdapter(parentActivity.shops, this, object : ListOfShopsAdapter.OnCardClicked {
            override fun onCardClicked(shopID: String, shopName: String, shopImg: String, shopIcon: String, shopLoc: ParseGeoPoint, shopUserId: String) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.listOfShops_shimmer).startShimmerAnimation()
                // Empties the activity's per-shop lists before navigating to the selected shop.
                parentActivity.shopCategories.clear()
                parentActivity.shopMenuList.clear()
                parentActivity.cartItems.clear()
                view.findNavController().navigate(
                    ListOfShopsFragmentDirections
                        .actionListOfShopsFragmentToShopsMenuFragment(shopID, shopName, shopImg, shopIcon, shopLoc, null, false, shopUserId)
                )
            }
        })
        // Uses the number of shops already loaded as skip, so with 20 shops loaded the next
        // request sends skip 20 with the same sub-category and search.
        shopsAdapter.setOnLoadMoreTriggered {
            getAllData(isShops, subCatId, search, parentActivity.shops.size)
        }

        requireView().findViewById<RecyclerView>(R.id.list_recycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter = shopsAdapter

        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list_recycler).layoutManager = linearLayoutManager

    }

    private fun hideKeyBoard() {
        val inputManager: InputMethodManager = (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        // When nothing has focus, a new unattached View supplies the window token.
        inputManager.hideSoftInputFromWindow((requireActivity().currentFocus ?: View(activity)).windowToken, 0)
    }

    /**
     * Every request sends category_id. sub_category_id is sent only when subCatId is non-empty,
     * and search only when search is non-empty. The search text is lower-cased only when no
     * sub-category is given. isShops false also parses sub_categories and builds the tabs.
     * subCatId and search are kept, so load-more asks for the next page of the same query.
     */
    private fun getAllData(isShops: Boolean, subCatId: String, search: String, skip: Int) {
        this.subCatId = subCatId
        this.search = search

        Log.i("information", isShops.toString() + " + " + subCatId + " + " + search + " + " + skip + categoryID)
        // Started on every request and stopped in the callback only if the view still exists.
        requireView().findViewById<ShimmerFrameLayout>(R.id.listOfShops_shimmer).startShimmerAnimation()

        val hashMap = hashMapOf<String, Any>()
        if (subCatId == "" && search == "") {
            hashMap["category_id"] = categoryID
        }
        if (subCatId != "" && search == "") {
            hashMap["category_id"] = categoryID
            hashMap["sub_category_id"] = subCatId
        }
        if (subCatId == "" && search != "") {
            hashMap["category_id"] = categoryID
            hashMap["search"] = search.toLowerCase()
        }
        if (subCatId != "" && search != "") {
            hashMap["category_id"] = categoryID
            hashMap["sub_category_id"] = subCatId
            hashMap["search"] = search
        }
        // Always sent: 0 replaces the list and any other value appends a page.
        hashMap["skip"] = skip

        ParseCloud.callFunctionInBackground("getCategoryShops", hashMap, FunctionCallback<Any> { any, e ->
            // The fragment's view may be gone by the time the cloud call returns
            if (view?.findViewById<ShimmerFrameLayout>(R.id.listOfShops_shimmer) != null) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.listOfShops_shimmer).stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.listOfShops_shimmer).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayout11).visibility = View.VISIBLE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.VISIBLE

                if (e == null) {
                    requireView().findViewById<ProgressBar>(R.id.progressBar23).visibility = View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                    // Only a map response is parsed; a list response changes no data, but the
                    // loading views are still hidden and showShops still runs.
                    if (any != null && any !is ArrayList<*>) {
                        val item = any as HashMap<String, Any>?
                        if (!isShops) {
                            getSubCategories(item!!)
                        }
                        // A first-page request replaces the shared list and a later page appends
                        // to it.
                        if (skip == 0) {
                            parentActivity.shops.clear()
                        }
                        getShops(item!!)
                        shopsAdapter.notifyDataSetChanged()
                        // "count" is compared with the total number of shops held. For example,
                        // with count 25, holding 20 keeps load-more on and holding 25 turns it
                        // off.
                        val castedCount = item["count"] as Int
                        Log.i("testSizeHash", castedCount.toString())
                        if (parentActivity.shops.size >= castedCount) {
                            shopsAdapter.updateHasMoreItems(false)
                            shopsAdapter.finishLoading()
                        } else {
                            shopsAdapter.updateHasMoreItems(true)
                        }
                    }
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progressBar23).visibility = View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                    Toast.makeText(context, "Error happened", Toast.LENGTH_LONG).show()
                }
                // Runs after both success and error, so the empty-state view always matches the
                // current list.
                showShops(parentActivity.shops)
            }
        })
    }

    /**
     * Each shop must point to a "market" that has "shopsubcategory" and "hours", since the casts
     * throw when any of these is missing. Parsed shops are appended to parentActivity.shops, and
     * getAllData clears that list first on page one.
     */
    private fun getShops(hashMap: HashMap<String, Any>) {
        val shops = hashMap["shops"] as ArrayList<ParseObject>
        if (shops != null) {
            isLoaded = true
            shops.forEach {
                val market = it["market"] as ParseObject
                val subcategory = market["shopsubcategory"] as ParseObject
                val marketSub = MarketSubCategory()
                val subCat = SubCategoriesEntity()

                val openingHours = market["hours"] as HashMap<String, Any>
                // The hours entry for today must read like "08:00-22:30": characters 0-4 become
                // "08:00" and everything from index 6 becomes "22:30". A missing day counts as
                // closed.
                val time = openingHours[dayOfWeek].toString()
                val hasHours = openingHours[dayOfWeek] != null
                val openingTime = if (hasHours) time.substring(0, 5) else ""
                val closingTime = if (hasHours) time.substring(6) else ""

                // A shop with no entry for today skips checkIfOpen and gets true.
                val checkIfOpen = if (hasHours) checkIfOpen(openingTime, closingTime) else true

                Log.i("testStrings", time)
                Log.i("testStrings", "$openingTime :: $closingTime")
                Log.i("testIfClosed", checkIfOpen.toString())

                subCat.subCategory = subcategory.getString("subcategory")
                subCat.objectID = subcategory.objectId
                marketSub.shopName = it.getString("name")
                marketSub.openingHours = openingHours
                marketSub.backgroundPhoto = market.getString("background_photo")
                marketSub.description = market.getString("description")
                marketSub.subCategory = subCat
                marketSub.objectID = market.objectId
                marketSub.location = market.getParseGeoPoint("locationmap")
                marketSub.icon = market.getString("icon")
                // The owner id is optional; without a user pointer shopUserId keeps its default.
                if (it.get("user") != null) {
                    val user = it.get("user") as ParseObject
                    Log.d("TAG List Id", "getShops: ${user.objectId}")
                    if (user.objectId != null) {
                        marketSub.shopUserId = user.objectId
                        Log.d("testObjectId", "getShops:${user.objectId} ")
                    }
                }
                // alternativeName is never set here, so it passes whatever default
                // MarketSubCategory gives it.
                val shopSubCategory = ShopSubCategoryEntity(
                    marketSub.shopName,
                    marketSub.alternativeName,
                    marketSub.description,
                    marketSub.backgroundPhoto,
                    marketSub.icon,
                    subCat.subCategory,
                    subCat.objectID,
                    marketSub.objectID,
                    it.objectId,
                    marketSub.location, openingHours, checkIfOpen
                )
                shopSubCategory.shopUserId = marketSub.shopUserId
                parentActivity.shops.add(shopSubCategory)
            }
        }
    }

    /**
     * Names and ids are added in pairs in the same order, which onTabSelected relies on when it
     * maps a tab position to subIDs.
     */
    private fun getSubCategories(hashMap: HashMap<String, Any>) {
        parentActivity.subCategories.clear()
        val subCategoriesList = hashMap["sub_categories"] as ArrayList<ParseObject>
        if (subCategoriesList != null) {
            subCategoriesList.forEach {
                val subCategoriesEntity = SubCategoriesEntity()
                subCategoriesEntity.subCategory = it.getString("subcategory")
                subCategoriesEntity.objectID = it.objectId
                parentActivity.subCategories.add(subCategoriesEntity.subCategory)
                parentActivity.subIDs.add(subCategoriesEntity.objectID)
            }
        }
        setTabLayout(true)
    }

    /**
     * Every call in this class passes parentActivity.shops, so the empty-state view follows the
     * shared list.
     */
    private fun showShops(shops: ArrayList<ShopSubCategoryEntity>) {
        Log.i("testSize", parentActivity.shops.size.toString())
        if (shops.isEmpty()) {
            requireView().findViewById<View>(R.id.no_shops).visibility = View.VISIBLE
        } else requireView().findViewById<View>(R.id.no_shops).visibility = View.GONE
        shopsAdapter.notifyDataSetChanged()
    }

    private fun setTabLayout(fromApi: Boolean) {
        // From here on, responses skip sub-category parsing.
        isShops = true
        // Sub-category of the currently selected tab, reused on refresh
        var subID = ""
        // Reloads the first page for all sub-categories, keeping any current search text.
        if (fromApi) {
            subCatId = subID
            getAllData(isShops, subCatId, search, skip)
        }
        // Position 0 is "All" and position p maps to subIDs[p - 1]; with tabs All, A and B,
        // tapping B uses subIDs[1].
        requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText("All"))

        for (it in parentActivity.subCategories) {
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(it))
        }
        searchView.visibility = View.GONE
        requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        requireView().findViewById<TabLayout>(R.id.tabLayout).tabGravity = TabLayout.GRAVITY_FILL

        // Each selection fetches the first page of the chosen sub-category, or of all of them for
        // "All", and stores the id in subID for swipe refresh.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab!!.position

                if (position > 0) {
                    subID = parentActivity.subIDs[position - 1]
                    subCatId = subID
                    getAllData(isShops, subCatId, search, skip)
                    Log.d("subID", subID)
                } else {
                    subID = ""
                    subCatId = subID
                    getAllData(isShops, subCatId, search, skip)
                }
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

        })
        // A pull to refresh reloads the first page of the tab selected last.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
            subCatId = subID
            getAllData(isShops, subCatId, search, skip)
        }
    }

    private fun showProgressDialog() {
        // findViewById returns null when the layout has no such bar, so the visibility change is
        // skipped then.
        if (requireView().findViewById<ProgressBar>(R.id.listOfShops_horizontalPB) != null) {
            requireView().findViewById<ProgressBar>(R.id.listOfShops_horizontalPB).visibility = View.VISIBLE
        }
    }

    private fun hideProgressDialog() {
        if (requireView().findViewById<ProgressBar>(R.id.listOfShops_horizontalPB) != null) {
            requireView().findViewById<ProgressBar>(R.id.listOfShops_horizontalPB).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        val prefs = requireActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val value = prefs.getString("UserLocation", null)
        // Gson returns null for a null string, so a missing preference ends up as "No Location".
        val locationEntity = Gson().fromJson(value, LocationEntity::class.java)
        if (locationEntity != null) {
            requireView().findViewById<TextView>(R.id.locationTitle).text = locationEntity.title
        } else requireView().findViewById<TextView>(R.id.locationTitle).text = "No Location"

        // Started again on each resume and stopped in onPause, whether or not data is still
        // loading.
        requireView().findViewById<ShimmerFrameLayout>(R.id.listOfShops_shimmer).startShimmerAnimation()
    }

    override fun onPause() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.listOfShops_shimmer).stopShimmerAnimation()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Shows "title , description" at once and saves the whole entity as JSON, and from then on
        // onResume shows only the title.
        if (requestCode == LIST_PICK_LOCATION && resultCode == Activity.RESULT_OK) {
            val locationEntity = data?.getParcelableExtra<LocationEntity>("location_result")
            if (locationEntity != null) {
                activity?.findViewById<TextView>(R.id.locationTitle)?.text = locationEntity.title + " , " + locationEntity.description
                val getPrefs = requireActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                val editor = getPrefs.edit()
                editor.putString("UserLocation", Gson().toJson(locationEntity))
                editor.apply()
            }
        }
    }

    /**
     * Uses local time once, when the view is created, and does not refresh it while the fragment
     * stays open. The names must match the day keys of each market's "hours" map.
     */
    fun getTimes() {
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DAY_OF_WEEK)
        currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        when (day) {
            Calendar.SUNDAY -> {
                dayOfWeek = "Sunday"
            }
            Calendar.MONDAY -> {
                dayOfWeek = "Monday"
            }
            Calendar.TUESDAY -> {
                Log.i("testDay", "Tuesday")
                dayOfWeek = "Tuesday"
            }
            Calendar.WEDNESDAY -> {
                Log.i("testDay", "Wednesday")
                dayOfWeek = "Wednesday"
            }

            Calendar.THURSDAY -> {
                Log.i("testDay", "Thursday")
                dayOfWeek = "Thursday"
            }
            Calendar.FRIDAY -> {
                Log.i("testDay", "Friday")
                dayOfWeek = "Friday"
            }
            Calendar.SATURDAY -> {
                Log.i("testDay", "Saturday")
                dayOfWeek = "Saturday"
            }
        }
    }

    fun checkIfOpen(openingHours: String, closedHours: String): Boolean {
        val openHour = openingHours.substring(0, 2).toDouble()
        val closeHour = closedHours.substring(0, 2).toDouble()
        val openExtraMinute = openingHours.substring(3).toDouble()
        val closeExtraMinute = closedHours.substring(3).toDouble()
        var deviationUp = 0.0
        var deviationDown = 0.0
        if (openExtraMinute > 0) {
            deviationUp = 0.5
        }
        if (closeExtraMinute > 0) {
            deviationDown = 0.5
        }
        var exactOpeningHour = openHour + deviationUp
        var exactClosingHour = closeHour + deviationDown
        // currentHour is a whole hour, so with an opening value of 8.5 the hour 8 still counts as
        // before opening.
        var hour = currentHour
        // A closing time earlier than the opening time is treated as the next day. For example,
        // "18:00" to "02:00" gives 18.0 to 26.0, and 01:00 counts as hour 25 of that shift.
        if (exactClosingHour < exactOpeningHour) {
            exactClosingHour += 24
            if (hour < exactOpeningHour) hour += 24
        }
        Log.i("hoursTest", "$exactOpeningHour ::: $exactClosingHour")

        // Returns true only when the hour is before the opening value or at or after the
        // closing value. For example, with 9.0 to 17.5, hour 8 gives true and hour 10 gives false.
        return if (hour < exactOpeningHour || hour >= exactClosingHour) {
            true
        } else false
    }


}

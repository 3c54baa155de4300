/*
 * Builds the checkout screen for one shop from the navigation arguments: a JSON cart, the market
 * id, the image and the location. The cart is copied into the activity's shared list, which
 * BasketAdapter edits, and BasketAdapter reports each change back through addPrice and subPrice so
 * that orderTotal keeps pace. The delivery fee comes from a cloud function, measured first from
 * the market location and then again from a chosen branch. A counter makes sure only the newest
 * answer is kept. confirmOrder refuses to go on until there are items, a location and a fee, and
 * then sends the details on as JSON.
 */
package com.cyvolia.utrac.buyer.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.ShopsActivity
import com.cyvolia.utrac.buyer.adapters.BasketAdapter
import com.cyvolia.utrac.buyer.api.BranchId
import com.cyvolia.utrac.buyer.api.Branches
import com.cyvolia.utrac.buyer.entities.CartItem
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.cyvolia.utrac.buyer.entities.OrderDetails
import com.cyvolia.utrac.buyer.fragments.statesUi.di.HeadersClass
import com.cyvolia.utrac.main.data.CountryProfile
import com.cyvolia.utrac.signup.helpers.ConfigPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseGeoPoint
import com.parse.ParseUser
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows the basket of one shop with the delivery fee for the stored delivery location, lets the
 * buyer pick a branch of the shop, and opens ConfirmOrderFragment with the order details. The
 * basket lives in the activity's checkoutCartItems, which ConfirmOrderFragment sends.
 */
class CheckoutFragment : Fragment() {

    private val TAG = "CheckoutFragment"
    /**
     * Name of the SharedPreferences file that holds the "UserLocation" JSON read in onViewCreated.
     */
    var MY_PREFS_NAME = "locationPref"

    private lateinit var basketAdapter: BasketAdapter
    private var marketId = ""
    private var marketImage = ""
    /**
     * A placeholder until onCreate replaces it with the marketLocation argument.
     */
    private var marketLocation = ParseGeoPoint()
    private var location: LocationEntity? = null
    private var currency = ""

    // Running price of the basket, without the delivery fee.
    private var orderTotal = 0.0
    /**
     * Null while a zone request is pending, and also after a failed one. confirmOrder blocks on
     * null.
     */
    private var deliveryFee: Double? = null
    private var deliveryZoneId: String? = null
    /**
     * The reason there is no fee. confirmOrder shows it when the buyer presses confirm too early.
     */
    private var zoneError: String? = null
    // Only the answer to the latest zone request is used.
    private var zoneRequest = 0

    /**
     * These three lists run in parallel: index i in each describes the same branch. A branch
     * location is null when the server sends none.
     */
    private val branchNames = ArrayList<String>()
    private val branchIds = ArrayList<String>()
    private val branchLocations = ArrayList<ParseGeoPoint?>()
    /**
     * An empty string means no branch has been chosen. These values are passed on as they are.
     */
    private var branchName = ""
    private var branchId = ""

    val parentActivity: ShopsActivity
        get() = requireActivity() as ShopsActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = CheckoutFragmentArgs.fromBundle(requireArguments())
        marketId = args.marketId
        marketImage = args.marketImage
        marketLocation = args.marketLocation
        // A TypeToken keeps the generic element type, so Gson builds CartItem objects rather than
        // plain maps.
        val type = object : TypeToken<ArrayList<CartItem>>() {}.type
        val items: ArrayList<CartItem> = Gson().fromJson(args.cartItems, type)
        // The list is cleared first, so recreating the fragment does not add the same cart lines
        // twice to the activity's list.
        parentActivity.checkoutCartItems.clear()
        parentActivity.checkoutCartItems.addAll(items)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_checkout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val country = ConfigPreferences.getString(ConfigPreferences.getPreferences(context), "Country")
        // With no profile for the stored country, prices are shown without a currency.
        currency = CountryProfile.getInsrtance(context, country)?.currency ?: ""

        if (marketImage.isNotEmpty()) {
            Picasso.get().load(marketImage).into(view.findViewById<ImageView>(R.id.checkoutShopImage))
        }
        view.findViewById<ImageView>(R.id.checkoutBack).setOnClickListener {
            findNavController().popBackStack()
        }

        basketAdapter = BasketAdapter(parentActivity.checkoutCartItems, requireActivity(), this)
        view.findViewById<RecyclerView>(R.id.basketRecycler).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.basketRecycler).adapter = basketAdapter

        // The delivery location is the one chosen on the home screen, stored as LocationEntity JSON.
        val prefs = requireActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        // With no stored value, Gson returns null for a null string, so location is null and "No
        // Location" is shown.
        location = Gson().fromJson(prefs.getString("UserLocation", null), LocationEntity::class.java)
        view.findViewById<TextView>(R.id.checkoutLocation).text = location?.title ?: "No Location"

        view.findViewById<Button>(R.id.checkoutButton).setOnClickListener { confirmOrder() }

        // The total is computed before the first zone request. Clearing the branch before
        // getBranches makes the spinner's first automatic selection count as a change, so that the
        // fee is asked again from that branch.
        getOrderTotal()
        getDeliveryZone(marketLocation)
        branchId = ""
        branchName = ""
        getBranches()
    }

    /**
     * Called by BasketAdapter when count more units of price are added.
     */
    fun addPrice(count: Int, price: Double) {
        // For example, count 2 at price 1.5 adds 3.0 to the running total.
        orderTotal += count * price
        showTotals()
    }

    /**
     * Called by BasketAdapter when count units of price are taken away.
     */
    fun subPrice(count: Int, price: Double) {
        orderTotal -= count * price
        showTotals()
    }

    /**
     * Adds the basket up again. A line with options keeps its unit price in totalPrice; a line
     * without options is priced from the menu item.
     */
    fun getOrderTotal(): Double {
        var total = 0.0
        for (cartItem in parentActivity.checkoutCartItems) {
            // For example, a line with options, totalPrice 4.0 and numOfItems 2 adds 8.0, while a
            // line without options at a menu price of 1.25 times 3 adds 3.75.
            val unitPrice = if (cartItem.item.options.size > 0) cartItem.totalPrice else cartItem.item.price
            total += unitPrice * cartItem.numOfItems
        }
        orderTotal = total
        showTotals()
        return orderTotal
    }

    private fun showTotals() {
        // Before the view exists, or after it is destroyed, the values are kept and nothing is
        // drawn.
        val root = view ?: return
        root.findViewById<TextView>(R.id.checkoutOrderPrice).text = formatPrice(orderTotal) + " " + currency
        val fee = deliveryFee
        root.findViewById<TextView>(R.id.checkoutDeliveryFee).text =
            if (fee != null) formatPrice(fee) + " " + currency else "-"
        // While the fee is unknown it counts as 0 in the total. For example, an orderTotal of 12.5
        // shows a total of "12.500".
        root.findViewById<TextView>(R.id.checkoutTotal).text = formatPrice(orderTotal + (fee ?: 0.0)) + " " + currency
    }

    private fun formatPrice(value: Double): String {
        // Always three decimals, with a dot, whatever the device locale is. For example, 2.0
        // becomes "2.000".
        return String.format(Locale.ENGLISH, "%.3f", value)
    }

    /**
     * Asks the server for the delivery zone and fee from senderLocation to the stored delivery
     * location.
     */
    private fun getDeliveryZone(senderLocation: ParseGeoPoint) {
        val latLng = location?.location
        if (latLng == null) {
            zoneError = "Please choose delivery location"
            showTotals()
            return
        }
        val params = HashMap<String, Any>()
        params["sender_location"] = senderLocation
        params["receiver_location"] = ParseGeoPoint(latLng.latitude, latLng.longitude)
        // The fee and zone are cleared before the request, so confirmOrder cannot use a fee from
        // an earlier origin while the new one is pending.
        deliveryFee = null
        deliveryZoneId = null
        // For example, the market request takes number 1 and a branch choice takes number 2. If
        // answer 1 arrives later, it is dropped at the check below.
        val request = ++zoneRequest
        requireView().findViewById<ProgressBar>(R.id.checkoutProgress).visibility = View.VISIBLE
        ParseCloud.callFunctionInBackground("getUserDeliveryZone", params, FunctionCallback<Any?> { result, e ->
            val root = view ?: return@FunctionCallback
            // A stale answer returns here without hiding the progress bar, because the newer
            // request still owns it.
            if (request != zoneRequest) return@FunctionCallback
            root.findViewById<ProgressBar>(R.id.checkoutProgress).visibility = View.GONE
            if (e == null && result is Map<*, *>) {
                deliveryFee = result["delivery_fee"].toString().toDouble()
                deliveryZoneId = result["objectId"]?.toString()
                zoneError = null
            } else {
                // A result that is not a map, with no exception, is reported with this fallback
                // text.
                zoneError = e?.message ?: "Error happened"
                Toast.makeText(context, zoneError, Toast.LENGTH_LONG).show()
            }
            showTotals()
        })
    }

    /**
     * Loads the shop's branches (driver-api/shopBranches). When the shop has any, the buyer picks
     * the one that prepares the order, and the fee is asked again from that branch.
     */
    private fun getBranches() {
        // A new Retrofit instance is built on each call. The main-thread executor makes the
        // callbacks run on the UI thread.
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(ContextCompat.getMainExecutor(requireContext())) // the answer fills views
            .build()
        retrofit.create(Branches::class.java).getBranches(HeadersClass.headersMap(), BranchId(marketId))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // A body that is not a list, including a null body from an error response,
                    // ends here with no change.
                    val list = response.body() as? List<*> ?: return
                    branchNames.clear()
                    branchIds.clear()
                    branchLocations.clear()
                    for (branch in list) {
                        // Entries without an objectId are skipped. A missing name falls back to
                        // the id, so the three lists stay the same length.
                        val map = branch as? Map<*, *> ?: continue
                        val id = map["objectId"]?.toString() ?: continue
                        branchIds.add(id)
                        branchNames.add(map["name"]?.toString() ?: id)
                        // A branch location is expected as a map with latitude and longitude
                        // entries.
                        val point = map["location"] as? Map<*, *>
                        branchLocations.add(
                            if (point != null) ParseGeoPoint(point["latitude"].toString().toDouble(), point["longitude"].toString().toDouble())
                            else null
                        )
                    }
                    showBranches()
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    Log.d(TAG, "getBranches: ${t.message}")
                }
            })
    }

    private fun showBranches() {
        val root = view ?: return
        // When the shop has no branches, the layout stays hidden and the fee stays the one
        // measured from the market location.
        if (branchIds.isEmpty()) return
        root.findViewById<LinearLayout>(R.id.checkoutBranchLayout).visibility = View.VISIBLE
        val spinner = root.findViewById<Spinner>(R.id.checkoutBranchSpinner)
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, branchNames)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Choosing the branch that is already selected sends no new zone request.
                if (branchId == branchIds[position]) return
                branchId = branchIds[position]
                branchName = branchNames[position]
                // A branch without coordinates is measured from the market location instead.
                getDeliveryZone(branchLocations[position] ?: marketLocation)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun confirmOrder() {
        val deliveryLocation = location
        val fee = deliveryFee
        // The checks run in order: cart, then location, then fee. The first one that fails shows
        // its message and stops.
        if (parentActivity.checkoutCartItems.isEmpty()) {
            Toast.makeText(context, "Please add items to your cart", Toast.LENGTH_SHORT).show()
            return
        }
        if (deliveryLocation?.location == null) {
            Toast.makeText(context, "Please choose delivery location", Toast.LENGTH_SHORT).show()
            return
        }
        if (fee == null) {
            Toast.makeText(context, zoneError ?: "Please wait for the delivery fee", Toast.LENGTH_SHORT).show()
            return
        }

        val currentUser = ParseUser.getCurrentUser()
        val orderDetails = OrderDetails()
        orderDetails.customerName = currentUser?.getString("nickname")
        orderDetails.customerPhone = currentUser?.username
        orderDetails.marketID = marketId
        orderDetails.locationTitle = deliveryLocation.title
        orderDetails.deliveryLocation = deliveryLocation
        orderDetails.deliveryZoneId = deliveryZoneId
        // The amounts are sent as three-decimal strings, not as numbers, and orderPrice leaves out
        // the fee.
        orderDetails.orderPrice = formatPrice(orderTotal)
        orderDetails.deliveryFee = formatPrice(fee)
        // ConfirmOrderFragment strips the "JDs" suffix before reading the amount.
        orderDetails.totalAmount = formatPrice(orderTotal + fee) + " JDs"
        orderDetails.note = requireView().findViewById<EditText>(R.id.checkoutNote).text.toString()
        // Only the clock time is sent, in 12-hour form with AM or PM, and no date.
        orderDetails.orderTime = SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(Date())

        val bundle = Bundle()
        bundle.putString("order_details", Gson().toJson(orderDetails))
        bundle.putString("branch", branchName)
        // When the shop has no branches, both branch values are empty strings.
        bundle.putString("branchId", branchId)
        findNavController().navigate(R.id.action_checkoutFragment_to_confirmOrderFragment, bundle)
    }
}

/*
 * Lets a sender place one or more delivery orders on a chosen driver's trip between two cities,
 * and sends each order to the Parse cloud function "addUserRelatedOrders". Trip, driver and
 * destination arrive as fragment arguments. The sender location is first geocoded from the trip's
 * first city and can later be replaced from the location picker, which can also replace the
 * receiver location. The submit button either confirms and sends the single order in the form
 * (prepareOrder) or, after orders were queued with the add button, walks through two summary
 * dialogs and sends the queue one order at a time (prepareMultiOrder). The flags addOrder,
 * isLastOrder and submitMultiOrders steer which path setupOrderEntity and the cloud callbacks
 * take. On success, orderPlaced returns the order to the host activity and finishes it.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.LocationPickerMapActivity2
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.cyvolia.utrac.buyer.entities.OrderEntity
import com.cyvolia.utrac.buyer.fragments.statesUi.Adapters.Multi_orders_state_adapter
import com.cyvolia.utrac.buyer.fragments.statesUi.Adapters.MultipleOrdersAdapter
import com.cyvolia.utrac.main.utils.ParseErrors
import com.cyvolia.utracshop.shop.entites.DriverObject
import com.cyvolia.utracshop.shop.entites.Trip
import com.google.android.gms.maps.model.LatLng
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.parse.FunctionCallback
import com.parse.GetCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseGeoPoint
import com.parse.ParseObject
import com.parse.ParseUser

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class checkOut : Fragment() {


    /**
     * These three are filled only in onCreate from the arguments "trip", "driverObject" and
     * "location", so the fragment must be created with all three; otherwise init fails when it
     * first reads them.
     */
    private lateinit var trip: Trip
    private lateinit var driverObj: DriverObject
    private lateinit var destinationObj: LocationEntity
    /**
     * Sender fields come from geocoding trip.city1, from gettingSenderInformation or from the
     * pickup picker. Receiver fields come only from the drop-off picker and, while null, the
     * senders fall back to destinationObj.
     */
    private var senderLatLng: LatLng? = null
    private var receiverLatLng: LatLng? = null
    private var senderAddress: String? = null
    private var receiverAddress: String? = null
    private var senderPhoneNumber: String? = null
    /**
     * Starts as the user's nickname in init, may be replaced by the shop name in
     * gettingSenderInformation, and is sent as both shopname and sendername.
     */
    private lateinit var senderName: String
    private var shopUserId: String? = null
    private var isExpanded: Boolean = false
    /**
     * Orders queued by the add button plus the final form on submit; a non-empty list switches
     * submit to the multi-order path and is walked by index in prepareMultiOrder.
     */
    var ordersList = ArrayList<OrderEntity>()
    /**
     * True only while the add button's validation runs, so setupOrderEntity queues the form
     * instead of opening a dialog.
     */
    private var addOrder: Boolean = false
    /**
     * Set when submit is pressed with queued orders; it stops prepareOrder's success callback from
     * calling orderPlaced.
     */
    private var submitMultiOrders: Boolean = false
    /**
     * Created in prepareOrder or lazily in prepareMultiOrder, and dismissed by the cloud callbacks
     * and gettingSenderInformation.
     */
    lateinit var pd: ProgressDialog
    /**
     * Copied into each order's branch, which prepareMultiOrder sends as "branch".
     */
    private var branchName: String = ""
    /**
     * Makes setupOrderEntity append the current form to ordersList before showing the multi-order
     * dialog; clearData resets it.
     */
    private var isLastOrder: Boolean = false
    private var nextOrder: Boolean = false
    /**
     * The single-order confirmation dialog, built once in init; onActivityResult writes picked
     * addresses into this same instance, so it has to stay a field.
     */
    private lateinit var dialog: Dialog

    /**
     * Request codes that let onActivityResult tell the two picker launches apart.
     */
    private val PICKUP_LOCATION = 16
    private val DROPOFF_LOCATION = 17


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // The !! throws if a key is missing from the arguments.
            trip = it.getParcelable("trip")!!
            driverObj = it.getParcelable("driverObject")!!
            destinationObj = it.getParcelable("location")!!
        }

    }

    /**
     * init receives the inflated view directly because the fragment's own view is not set until
     * onCreateView returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_check_out, container, false)


        init(view)


        return view
    }

    /**
     * Fills the form from the trip, driver and current user and wires the back, submit and add
     * buttons; orders are only built later from button clicks.
     */
    private fun init(view: View?) {

        dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.confirm_order_states)

        // Runs the blocking Geocoder lookup here, so a sender location and address exist before
        // any order is built; if city1 is null they stay unset until the pickup picker sets them.
        trip.city1?.let { getLocationByCityName(it) }


        val currentUser = ParseUser.getCurrentUser()
        // The user's username is used as the sender phone number.
        val senderPhoneNum = currentUser.username
        val sendername = ParseUser.getCurrentUser()["nickname"].toString()
        senderPhoneNumber = senderPhoneNum
        senderName = sendername

        Log.d("senderAddress", "gettingSenderInformation: $senderAddress")
        Log.d("senderAddress", "gettingSenderInformation: ${destinationObj.location.latitude}")


        view?.findViewById<EditText>(R.id.senderPhone)?.setText(senderPhoneNumber)
        view?.findViewById<EditText>(R.id.senderName)?.setText(senderName)

        val shopuserid = ParseUser.getCurrentUser().objectId
        shopUserId = shopuserid

        // The back arrow pops the navigation back stack.
        view?.findViewById<ImageView>(R.id.imageView89)?.setOnClickListener {
            view.findNavController().popBackStack()
        }

        view?.findViewById<TextView>(R.id.city1)?.text = trip.city1
        view?.findViewById<TextView>(R.id.city2)?.text = trip.city2
        view?.findViewById<TextView>(R.id.leavingTime)?.text = trip.leavingTime1

        // The colour name is matched case-insensitively, so "Silver" and "SILVER" both pick
        // R.color.silver; a null or unlisted colour leaves the default background.
        when (driverObj.driverCarColor?.lowercase(Locale.getDefault())) {
            "silver" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.silver)
            "white" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.white)
            "black" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.black)
            "blue" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.bluenew)
            "green" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.green)
            "pink" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.quantum_pink)
            "red" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.red)
            "brown" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.quantum_brown)
            "orange" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.orange)
            "purple" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.quantum_purple)
            "gold" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.gold)
            "champagne" -> view?.findViewById<View>(R.id.rideColor)?.setBackgroundResource(R.color.champagne)
        }

        view?.findViewById<TextView>(R.id.carPlates)?.text = driverObj.driverCarPlate



        // With queued orders, the form must have phone, name and price filled to become the last
        // order; otherwise nothing happens and no error is shown. With an empty queue, it runs the
        // single-order validation.
        view?.findViewById<Button>(R.id.submit)?.setOnClickListener {
            if (ordersList.size > 0) {
                submitMultiOrders = true
                if (fieldsAreFilled()) {
                    prepareLastOrder()
                }
            } else {
                addOrder = false
                validateInputs(view)
            }


        }



        // With an empty queue the form is validated before queueing; once the queue has entries,
        // validateInputs passes the form on without checks.
        view?.findViewById<ImageView>(R.id.addMoreOrders)?.setOnClickListener {

            addOrder = true
            validateInputs(view)

        }


    }

    /**
     * addOrder false sends setupOrderEntity to its dialog branch, and isLastOrder true makes it
     * queue this form first.
     */
    private fun prepareLastOrder() {
        isLastOrder = true
        addOrder = false
        setupOrderEntity()
    }

    /**
     * Returns true only when recipient phone, recipient name and price are all non-empty; the note
     * is optional.
     */
    private fun fieldsAreFilled(): Boolean {
        if (view?.findViewById<EditText>(R.id.recipentPhone)?.text?.isNotEmpty()!!) {
            if (view?.findViewById<EditText>(R.id.recipentName)?.text?.isNotEmpty()!!) {
                if (view?.findViewById<EditText>(R.id.orderPrice)?.text?.isNotEmpty()!!) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Checks only apply while the queue is empty: the first empty field in the order phone, name,
     * price gets a "required" error and nothing is built. For example, with the name empty and the
     * price empty, only the name field is marked.
     */
    private fun validateInputs(view: View?) {
        if (ordersList.size == 0) {
            if (view?.findViewById<EditText>(R.id.recipentPhone)?.text?.isNotEmpty()!!) {
                if (view?.findViewById<EditText>(R.id.recipentName)?.text?.isNotEmpty()!!) {
                    if (view?.findViewById<EditText>(R.id.orderPrice)?.text?.isNotEmpty()!!) {
                        setupOrderEntity()
                    } else {
                        view?.findViewById<EditText>(R.id.orderPrice)?.setError("required")
                    }
                } else {
                    view?.findViewById<EditText>(R.id.recipentName)?.setError("required")
                }
            } else {
                view?.findViewById<EditText>(R.id.recipentPhone)?.setError("required")
            }
        } else {
            setupOrderEntity()
        }
    }


    /**
     * Fetches the current user's "shopid" object and takes the sender location from "locationmap",
     * the address from "full_address" and the name from "shop". It dismisses pd on both outcomes,
     * so pd must already be created.
     */
    fun gettingSenderInformation() {


        ParseUser.getCurrentUser().getParseObject("shopid").fetchInBackground(object : GetCallback<ParseObject> {
            override fun done(parseObject: ParseObject?, e: ParseException?) {

                if (e == null && parseObject != null) {

                    val senderL: ParseGeoPoint? = parseObject.getParseGeoPoint("locationmap")
                    if (senderL != null) {
                        senderLatLng = LatLng(senderL.latitude, senderL.longitude)

                    }
                    senderAddress = parseObject.getString("full_address")


                    senderName = parseObject.getString("shop")!!
                    pd.dismiss()

                } else {
                    Toast.makeText(requireContext(), "ERROR", Toast.LENGTH_SHORT).show()
                    pd.dismiss()

                }
            }
        })
    }

    /**
     * Builds an OrderEntity from the form and the fragment state, then queues it or opens a dialog
     * depending on addOrder and isLastOrder.
     */
    private fun setupOrderEntity() {
        var orderEntity = OrderEntity()
        view!!.let {
            orderEntity.receiverPhoneNumber = it.findViewById<EditText>(R.id.recipentPhone)?.text.toString()
            orderEntity.receiverName = it.findViewById<EditText>(R.id.recipentName)?.text.toString()
            val str = it.findViewById<EditText>(R.id.orderPrice)?.text.toString()
            // Only the text before the first whitespace is kept as the price, so "25 extra"
            // becomes "25".
            val list = str.split("\\s+".toRegex())
            orderEntity.priceValue = list[0]
            // Transport, delivery fee and payment method are fixed for every order built here.
            orderEntity.transport = "car"

            orderEntity.deliveryValue = "5.00"
            orderEntity.paymentMethod = "cash"
            orderEntity.receiverFullAddress = destinationObj.title
            // Sender location and address are copied only when known, so the entity keeps its own
            // defaults otherwise.
            senderLatLng?.let {
                orderEntity.senderLocation = it
            }
            senderAddress?.let {
                orderEntity.senderFullAddress = it
            }
            orderEntity.senderName = senderName
            // An empty note is stored as "no note".
            if (it.findViewById<EditText>(R.id.note).text.isNotEmpty()) {
                orderEntity.note = it.findViewById<EditText>(R.id.note).text.toString()
            } else {
                orderEntity.note = "no note"
            }

            orderEntity.branch = branchName


            // Example: add pressed twice, then submit with a filled form gives three queued
            // orders, the label "Order : 2" after the second add, and then the multi-order dialog.
            // With no queue, submit opens the single confirmation dialog.
            if (addOrder) {
                ordersList.add(orderEntity)
                view?.findViewById<Button>(R.id.submit)?.text = "Place All Orders"
                view?.findViewById<TextView>(R.id.textView116)?.text = "Order : ${ordersList.size}"
                clearData()
            } else {
                if (isLastOrder) {
                    ordersList.add(orderEntity)
                    clearData()
                }

                if (ordersList.size > 0) {
                    showMultiDialogOrders()
                } else {
                    showConfirmationDialog(orderEntity)
                }
            }


        }
    }

    /**
     * Sends one order to the cloud function. It is called from the confirmation dialog's confirm
     * card, and success leads to orderPlaced unless the multi-order flag is set.
     */
    private fun prepareOrder(orderEntity: OrderEntity) {

        pd = ProgressDialog(requireContext())
        pd.setMessage("Loading...")
        pd.show()

        val mapParams: HashMap<String, Any?> = hashMapOf()
        // getValidNumber returns null when the number cannot be validated, and the order is then
        // not sent.
        val buyerPhone = getValidNumber(orderEntity.receiverPhoneNumber)
        if (buyerPhone == null) {
            pd.dismiss()
            Toast.makeText(requireActivity(), getString(R.string.could_not_place_order), Toast.LENGTH_SHORT).show()
            return
        }
        mapParams["buyerphone"] = buyerPhone
        mapParams["buyername"] = orderEntity.receiverName
        mapParams["orderprice"] = orderEntity.orderPrice.toDouble()
        mapParams["paymentmethod"] = orderEntity.paymentMethod
        mapParams["shopname"] = senderName
        mapParams["sendername"] = senderName
        mapParams["senderphone"] = senderPhoneNumber.toString()
        mapParams["type"] = "person"


        // Requires a sender location from geocoding or the pickup picker; the !! throws otherwise.
        val sLocation = senderLatLng!!
        val sLocationMap = HashMap<String, Any>()
        sLocationMap["latitude"] = sLocation.latitude
        sLocationMap["longitude"] = sLocation.longitude

        mapParams["senderlocation"] = sLocationMap


        // A drop-off picked in the picker wins over the destination passed in the arguments, for
        // both location and address.
        val rLocation = receiverLatLng ?: destinationObj.location
        mapParams["buyercurrlocation"] = ParseGeoPoint(rLocation.latitude, rLocation.longitude)


        val destinationAddress = receiverAddress ?: orderEntity.receiverFullAddress
        mapParams["receiver_full_address"] = destinationAddress
        mapParams["receiver_address"] = destinationAddress
        mapParams["delivery_zone_id"] = "xgBzzvgLKd"


        // The current time in milliseconds is sent as the session id.
        mapParams["sessionid"] = Date().time.toString()

        mapParams["driverid"] = driverObj.driverId.toString()
        mapParams["isState"] = true
        mapParams["payer"] = "receiver"

        mapParams["note"] = view?.findViewById<EditText>(R.id.note)?.text.toString()

        // The callback always dismisses pd; on error it shows the Parse error, logs it and shows a
        // toast, and the form stays as it is.
        ParseCloud.callFunctionInBackground("addUserRelatedOrders", mapParams,
                object : FunctionCallback<Any?> {
                    override fun done(`object`: Any?, e: ParseException?) {
                        if (e == null) {
                            pd.dismiss()

                            if (!submitMultiOrders) {
                                orderPlaced(orderEntity)
                            }

                        } else {
                            ParseErrors.showError(requireActivity(), e)
                            Log.d("errAddToServer", "prepareOrder: ${e.message}")
                            Toast.makeText(requireActivity(), getString(R.string.could_not_place_order), Toast.LENGTH_SHORT).show()

                            pd.dismiss()
                        }
                    }
                })
    }

    /**
     * Shows the animation popup, then after 2000 ms returns the order under "order_entity" with
     * RESULT_OK and finishes the host activity; the cast requires OrderEntity to be Parcelable.
     */
    fun orderPlaced(orderEntity: OrderEntity) {
        val sendDialog = Dialog(requireContext())
        sendDialog.setContentView(R.layout.animation_popup)
        sendDialog.window?.setWindowAnimations(R.style.popup_anim)
        sendDialog.window?.setBackgroundDrawableResource(R.color.transparent)
        Log.d("onPlaceOrderCheckOut", "orderPlaced: $orderEntity")
        sendDialog.show()
        Handler().postDelayed({
            val intent = Intent()
            intent.putExtra("order_entity", orderEntity as Parcelable)
            requireActivity().setResult(Activity.RESULT_OK, intent)

            requireActivity().finish()
            sendDialog.dismiss()
        }, 2000)
    }


    /**
     * The country code is read from textView135. If it does not parse as an Int, "+" is replaced
     * by "00" first, so "+44" becomes "0044", which parses to 44. The number is parsed with that
     * region, and only a valid number is returned, formatted internationally with all whitespace
     * removed, e.g. "+44 20 7946 0000" becomes "+442079460000". A parse failure, an invalid number
     * or a NullPointerException anywhere in the chain yields null.
     */
    private fun getValidNumber(phNumber: String): String? {

        var phNumberr: String? = null
        try {
            var countryCode = view?.findViewById<TextView>(R.id.textView135)?.text.toString()

            var regionCode: String? = null
            val phoneUtil = PhoneNumberUtil.getInstance()
            try {
                regionCode = phoneUtil.getRegionCodeForCountryCode(countryCode.toInt());
            } catch (e: NumberFormatException) { // the country code may carry a '+' prefix
                regionCode = phoneUtil.getRegionCodeForCountryCode(countryCode.replace("+", "00").toInt());
            }
            var phoneNumber: Phonenumber.PhoneNumber? = null
            try {
                phoneNumber = phoneUtil.parse(phNumber, regionCode)
            } catch (e: NumberParseException) {
                System.err.println(e)
            }
            if (phoneUtil.isValidNumber(phoneNumber) && phoneNumber != null) {
                val formattedNumber: String = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                phNumberr = formattedNumber.replace("\\s".toRegex(), "")
                return phNumberr
            }
        } catch (e: NullPointerException) {
            // no usable number: null is returned
        }
        return phNumberr
    }

    /**
     * Fills the shared dialog for one order. Confirm sends it with prepareOrder, and the two
     * address views launch the picker so onActivityResult can change the pickup or drop-off before
     * sending.
     */
    private fun showConfirmationDialog(orderEntity: OrderEntity) {


        val locale = Locale.getDefault()
        // Arabic locales get a mirrored arrow image.
        if (locale.language == "ar") {
            dialog.findViewById<ImageView>(R.id.imageView70).setImageResource(R.drawable.arrow_ar)
        } else {
            dialog.findViewById<ImageView>(R.id.imageView70).setImageResource(R.drawable.line_location)

        }

        val date = Date()
        // The order date is today's date in yyyy-MM-dd format.
        val sfd = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        val orderDate = sfd.format(date)

        dialog.findViewById<TextView>(R.id.shopName).text = senderName
        dialog.findViewById<TextView>(R.id.orderTime).text = orderDate
        dialog.findViewById<TextView>(R.id.leavingTime2).text = trip.leavingTime1
        dialog.findViewById<TextView>(R.id.orderPrice2).text = orderEntity.priceValue
        dialog.findViewById<TextView>(R.id.deliveryFee2).text = orderEntity.deliveryValue
        dialog.findViewById<TextView>(R.id.recipentName2).text = orderEntity.receiverName
        dialog.findViewById<TextView>(R.id.recipentNumber2).text = orderEntity.receiverPhoneNumber
        dialog.findViewById<TextView>(R.id.transportType2).text = "car"
        dialog.findViewById<TextView>(R.id.driverName2).text = driverObj.driverName
        dialog.findViewById<TextView>(R.id.dropOffAddress2).text = trip.city2
        dialog.findViewById<TextView>(R.id.pickUpAddress2).text = senderAddress
        dialog.findViewById<CardView>(R.id.cardView102).setOnClickListener {
            prepareOrder(orderEntity)
        }

        dialog.findViewById<TextView>(R.id.imageView148).setOnClickListener {
            val intent = Intent(requireActivity(), LocationPickerMapActivity2::class.java)
            startActivityForResult(intent, PICKUP_LOCATION)
        }
        dialog.findViewById<TextView>(R.id.imageView149).setOnClickListener {
            val intent = Intent(requireActivity(), LocationPickerMapActivity2::class.java)
            startActivityForResult(intent, DROPOFF_LOCATION)
        }


        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.show()

    }


    /**
     * Shows the queued orders in a horizontal list; its confirm card opens the final confirmation
     * and closes this dialog.
     */
    private fun showMultiDialogOrders() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.multiple_orders_confirm_state)

        dialog.findViewById<RecyclerView>(R.id.recyclerView3).apply {

            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)


            val adapter = Multi_orders_state_adapter(this@checkOut, ordersList, driverObj, trip)
            dialog.findViewById<RecyclerView>(R.id.recyclerView3).adapter = adapter

            dialog.findViewById<CardView>(R.id.cardView102).setOnClickListener {
                showFinalConfirmationOrder()
                dialog.dismiss()

            }
        }


        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.show()
    }

    /**
     * Empties the four form fields and also resets isLastOrder, so a queued form is not added
     * twice.
     */
    private fun clearData() {
        view?.findViewById<EditText>(R.id.orderPrice)?.text?.clear()
        view?.findViewById<EditText>(R.id.recipentPhone)?.text?.clear()
        view?.findViewById<EditText>(R.id.recipentName)?.text?.clear()
        view?.findViewById<EditText>(R.id.note)?.text?.clear()
        isLastOrder = false

    }

    /**
     * Lists all queued orders and their total. Example: prices 10.5 and 4 show the total_price
     * text followed by " : 14.5". Its confirm card starts sending at index 0.
     */
    private fun showFinalConfirmationOrder() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.states_multi_orders_confirmation)
        dialog.findViewById<RecyclerView>(R.id.recOrders).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

            val adapter = MultipleOrdersAdapter(requireActivity(), ordersList)
            dialog.findViewById<RecyclerView>(R.id.recOrders).adapter = adapter
            var totalOrderPrices = 0.0
            for (order in ordersList) {
                totalOrderPrices += order.orderPrice.toDouble()
            }

            dialog.findViewById<TextView>(R.id.totalPriceStates).text = requireActivity().resources.getString(R.string.total_price) + " : $totalOrderPrices"

            dialog.findViewById<CardView>(R.id.cardView10).setOnClickListener {
                prepareMultiOrder(0)
            }


        }
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.show()

    }

    /**
     * Sends ordersList[pos]. Each success schedules the next index after 3000 ms, and the last
     * success dismisses pd and calls orderPlaced with that last order. For three orders: send 0,
     * wait, send 1, wait, send 2, then finish. An error stops the chain, so orders after pos are
     * not sent.
     */
    fun prepareMultiOrder(pos: Int) {
        // pd may not exist yet when prepareOrder never ran on this path.
        if (!::pd.isInitialized) pd = ProgressDialog(requireContext())
        pd.show()
        // A fixed delivery fee of 5.0 is sent with every queued order.
        val deliverFees: Double = 5.0
        val element = ordersList[pos]

        val mapParams: HashMap<String, Any?> = hashMapOf()
        mapParams["buyerphone"] = getValidNumber(element.receiverPhoneNumber).toString()
        mapParams["buyername"] = element.receiverName
        mapParams["deliveryfee"] = deliverFees
        mapParams["orderprice"] = element.orderPrice.toDouble()
        mapParams["paymentmethod"] = element.paymentMethod
        mapParams["shopname"] = senderName
        // senderAddress comes from geocoding the trip's first city or from the pickup picker.
        // Without it the trip's first city name is sent.
        mapParams["sender_full_address"] = senderAddress ?: trip.city1
        mapParams["type"] = "shop"
        mapParams["branch"] = element.branch


        mapParams["sessionid"] = Date().time.toString()

        val rLocation = receiverLatLng ?: destinationObj.location
        mapParams["buyercurrlocation"] = ParseGeoPoint(rLocation.latitude, rLocation.longitude)


        val destinationAddress = receiverAddress ?: element.receiverFullAddress

        mapParams["receiver_full_address"] = destinationAddress
        mapParams["receiver_address"] = destinationAddress
        mapParams["driverid"] = driverObj.driverId.toString()
        mapParams["isState"] = true
        mapParams["note"] = element.note


        ParseCloud.callFunctionInBackground("addUserRelatedOrders", mapParams,
                object : FunctionCallback<Any?> {
                    override fun done(`object`: Any?, e: ParseException?) {
                        if (e == null) {
                            // orders are sent one after another, 3 seconds apart
                            if (pos + 1 < ordersList.size) {
                                Handler().postDelayed({
                                    prepareMultiOrder(pos + 1)
                                }, 3000)
                            } else {
                                pd.dismiss()
                                orderPlaced(element)
                            }

                        } else {
                            ParseErrors.showError(requireActivity(), e)
                            Log.d("errAddToServer", "prepareOrder: ${e.message}")
                            Toast.makeText(requireActivity(), getString(R.string.could_not_place_order), Toast.LENGTH_SHORT).show()
                            pd.dismiss()

                        }
                    }
                })

    }


    /**
     * Blocking Geocoder lookup of up to 10 matches; only the first one is used, setting the sender
     * location and, as the address, its locality. Any exception, including an empty or null
     * result, is only logged and leaves both fields unchanged.
     */
    private fun getLocationByCityName(city: String) {
        var addressList: List<Address>
        val geocoder = Geocoder(context, Locale.getDefault())

        try {
            addressList = geocoder.getFromLocationName(city, 10)!!
            if (addressList.size > 0) {

                Log.d("gecoder", "getLocationByCityName: ${addressList.get(0).latitude} -- ${addressList.get(0).longitude} --- ${addressList.get(0).locality}")

                senderLatLng = LatLng(addressList.get(0).latitude, addressList.get(0).longitude)
                senderAddress = addressList.get(0).locality

            } else Log.d("gecoder", "getLocationByCityName: faild")

        } catch (e: Exception) {
            Log.d("gecoder", "getLocationByCityName: ${e.localizedMessage}")
        }
    }

    /**
     * The picker returns a LocationEntity under "location_result" and a name under "locationName";
     * both are required here, because the !! throws without them. Results other than RESULT_OK are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PICKUP_LOCATION && resultCode == Activity.RESULT_OK) {
            val locationName = data?.getParcelableExtra<LocationEntity>("location_result")
            val locationTitle = data?.getStringExtra("locationName")
            val lat = locationName!!.location.latitude
            val lng = locationName.location.longitude

            // The pickup result replaces the geocoded sender and updates the open confirmation
            // dialog.
            senderLatLng = LatLng(lat, lng)
            senderAddress = locationTitle!!
            dialog.findViewById<TextView>(R.id.pickUpAddress2).text = senderAddress

        } else if (requestCode == DROPOFF_LOCATION && resultCode == Activity.RESULT_OK) {
            val locationName = data?.getParcelableExtra<LocationEntity>("location_result")
            val locationTitle = data?.getStringExtra("locationName")
            val lat = locationName!!.location.latitude
            val lng = locationName.location.longitude

            // The drop-off result is what prepareOrder and prepareMultiOrder send instead of
            // destinationObj. An empty name still counts as the address, because their fallback
            // applies only to null.
            receiverLatLng = LatLng(lat, lng)
            receiverAddress = locationTitle!!
            Log.d("ONRESULT_LOCATION", "onActivityResult: ${locationName.location.latitude}")

            // The dialog shows the entity's title when the picked name is empty.
            if (receiverAddress != null && receiverAddress != "") {
                dialog.findViewById<TextView>(R.id.dropOffAddress2).text = receiverAddress
            } else {
                if (locationName.title != null) {
                    dialog.findViewById<TextView>(R.id.dropOffAddress2).text = locationName.title
                }
            }
        }
    }

}

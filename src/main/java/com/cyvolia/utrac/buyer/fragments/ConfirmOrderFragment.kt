/*
 * Shows a dialog that summarizes an order received as JSON and, on confirm, sends it to the Parse
 * cloud function checkoutV2. onCreate reads the order and branch from the arguments, and initData
 * fills the text views. checkoutV2 combines these with the cart of the hosting ShopsActivity to
 * build the request map. On success a submitted dialog shows for two seconds, then the task is
 * finished and OrdersActivity opens. On a script error the fragment signs up or logs in with the
 * number typed into new_phone; loginToServer then sets both flags and calls checkoutV2 again, so
 * this automatic retry happens only once.
 */
package com.cyvolia.utrac.buyer.fragments

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.OrdersActivity
import com.cyvolia.utrac.buyer.activities.ShopsActivity
import com.cyvolia.utrac.buyer.entities.OptionsList
import com.cyvolia.utrac.buyer.entities.OrderDetails
import com.google.gson.Gson
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.parse.FunctionCallback
import com.parse.LogInCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseGeoPoint
import com.parse.ParseUser

class ConfirmOrderFragment : DialogFragment() {

    /**
     * Set by loginToServer after a successful login; while true, a script error from checkoutV2 no
     * longer calls login.
     */
    var ONCE_FLAG = false
    /**
     * Also set after that login; once true, checkoutV2 ignores new_phone and sends the current
     * Parse user's username instead.
     */
    private var NEW_CUST_PH = false

    var orderDetails: OrderDetails = OrderDetails()
    var branchName: String = ""
    var branchId: String = ""
    var customerPhoneNew: String = ""
    var customerPass: String = ""

    val TAG = "ConfirmOrderFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gson = Gson()
        orderDetails = gson.fromJson(arguments?.getString("order_details"), OrderDetails::class.java)
        // Calling toString on a missing argument gives the text "null", not an empty string, so
        // branchId's isNotEmpty check in checkoutV2 passes in that case.
        branchName = arguments?.getString("branch").toString()
        branchId = arguments?.getString("branchId").toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_confirm_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("branchCheckOut" , "onViewCreated: $branchName --- $branchId")
        initData()
    }

    /**
     * checkoutV2 reads checkoutCartItems from the host, so this fragment must be shown from
     * ShopsActivity, or the cast throws ClassCastException.
     */
    private fun getParentActivity(): ShopsActivity {
        return requireActivity() as ShopsActivity
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)

        // The dialog window exists by onStart, so it is sized here: width is 80% of the screen,
        // e.g. 1080 px gives 864 px, and height wraps the content.
        val width: Int = (dm.widthPixels * 0.80).toInt()
        val height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog?.window?.setLayout(width, height)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.border)
    }


    private fun initData() {


        requireView().findViewById<TextView>(R.id.locationName).text = orderDetails.deliveryLocation?.description
        requireView().findViewById<TextView>(R.id.customerName).text = orderDetails.customerName
        requireView().findViewById<TextView>(R.id.customerPhone).text = orderDetails.customerPhone
        requireView().findViewById<TextView>(R.id.orderTime).text = orderDetails.orderTime
        requireView().findViewById<TextView>(R.id.orderPrice).text = orderDetails.orderPrice
        requireView().findViewById<TextView>(R.id.deliveryFee).text = orderDetails.deliveryFee
        requireView().findViewById<TextView>(R.id.promoCode).text = orderDetails.promoCode
        requireView().findViewById<TextView>(R.id.totalAmount).text = orderDetails.totalAmount
        requireView().findViewById<TextView>(R.id.paymentOption).text = orderDetails.paymentOpt
        requireView().findViewById<TextView>(R.id.title).text = orderDetails.locationTitle
        requireView().findViewById<TextView>(R.id.donation).text = orderDetails.donations

        requireView().findViewById<Button>(R.id.confirm).setOnClickListener {
            // The button is disabled before submitting so repeated taps cannot send the order
            // twice; the error branch of the checkoutV2 callback enables it again.
            it.isEnabled = false
            checkoutV2()
        }

    }


    private fun checkoutV2() {

        showProgressDialog()
        val orderInfo = HashMap<String, Any?>()


        try {

            // The typed number is used only on the first attempt; after loginToServer sets
            // NEW_CUST_PH, the retry uses the username of the newly logged-in user, which login
            // set to the +962 form of that number.
            if (requireView().findViewById<EditText>(R.id.new_phone).text.isNotEmpty() && !NEW_CUST_PH) {

                customerPhoneNew = requireView().findViewById<EditText>(R.id.new_phone).text.toString()
                customerPass = requireView().findViewById<EditText>(R.id.new_phone).text.toString()


            } else {

                customerPhoneNew = ParseUser.getCurrentUser().username
                customerPass = ParseUser.getCurrentUser().username

                Log.d(TAG, "checkoutV2: $customerPhoneNew")
            }

        } catch (e: Exception) {
            // If reading the fields throws, for example because ParseUser.getCurrentUser() returns
            // no user, the error is only logged, and customerPhoneNew and customerPass keep their
            // earlier values.
            Log.d(TAG, "onViewCreated: ${e.message}")
        }




        orderInfo["userid"] = customerPhoneNew
        orderInfo["password"] = customerPass
        orderInfo["delivery_zone_id"] = orderDetails.deliveryZoneId
        orderInfo["payment_method"] = orderDetails.paymentOpt
        orderInfo["donation"] = orderDetails.donations

        val location = orderDetails.deliveryLocation
        if (location != null) {
            if (location.objectId != null)
                // The location's objectId is sent only when present; coordinates, if any, are sent
                // separately as a ParseGeoPoint.
                orderInfo["favourite_location_id"] = location.objectId

            location.location?.let {
                orderInfo["location"] = ParseGeoPoint(it.latitude, it.longitude)

            }
        }

        // A non-empty branchId from the arguments takes precedence over the market id stored on
        // the order.
        if (branchId.isNotEmpty())
            orderInfo["shop_id"] = branchId
        else
            orderInfo["shop_id"] = orderDetails.marketID
        orderInfo["promo_code_id"] = orderDetails.promoID
        orderInfo["delivery_note"] = orderDetails.note
        orderInfo["branch"] = branchName

        val deliveryFee = orderDetails.deliveryFee?.toDouble()
        // orderPrice is the total, with the JDs suffix removed, minus the delivery fee: a total of
        // "5.50JDs" and a fee of "1.00" give 4.5. With no total, order_price is sent as null.
        val totalAmount = orderDetails.totalAmount?.replace("JDs", "")?.toDouble()
        var orderPrice: Double? = null
        if (totalAmount != null) {
            orderPrice = totalAmount - deliveryFee!!
        }

        orderInfo["order_price"] = orderPrice

        val itemsList = ArrayList<Any>()
        // Only cart lines with a positive count are sent; each one becomes a map of id, quantity,
        // unit price, title, note and line total.
        for (item in getParentActivity().checkoutCartItems) {
            if (item.numOfItems > 0) {
                val itemHashMap = HashMap<String, Any?>()
                itemHashMap["item_id"] = item.item.id
                itemHashMap["quantity"] = item.numOfItems
                itemHashMap["price"] = item.item.price
                itemHashMap["title"] = item.item.title
                itemHashMap["note"] = item.item.note
                itemHashMap["item_price"] = item.totalPrice
                // For each option group, only choices whose selected flag is exactly true are
                // sent, as a list of names under the group name; a group with nothing selected is
                // still sent with an empty list.
                val arrayListNull: ArrayList<OptionsList>? = item.item.options
                if (arrayListNull != null) {
                    val optionsList = ArrayList<Any>()

                    for (itesm in arrayListNull) {
                        val singleOption = HashMap<String, Any?>()
                        singleOption["name"] = itesm.name
                        val singleItemOption = ArrayList<String>()

                        for (i in itesm.options) {
                            if (i.selected == true) {
                                Log.i("testOptions", i.name)
                                singleItemOption.add(i.name)
                            }
                        }
                        singleOption["options"] = singleItemOption
                        optionsList.add(singleOption)

                    }

                    itemHashMap["options"] = optionsList
                }

                itemsList.add(itemHashMap)
            }
        }

        orderInfo["order"] = itemsList
        Log.i("orderInfo", orderInfo.toString())


        ParseCloud.callFunctionInBackground("checkoutV2", orderInfo, object : FunctionCallback<Any> {
            override fun done(`object`: Any?, e: ParseException?) {

                // The callback arrives later; if the fragment has lost its activity by then,
                // nothing is updated.
                if (activity == null)
                    return

                hideProgressDialog()
                if (e == null) {
                    val dialog = Dialog(requireContext())
                    dialog.setContentView(R.layout.order_submited)
                    dialog.window?.setBackgroundDrawableResource(R.color.transparent)
                    dialog.show()
                    // After 2000 ms the confirmation closes, the whole task is finished, and
                    // OrdersActivity starts with go_to_orders set to true; the isAdded check skips
                    // this if the fragment was removed in the meantime.
                    Handler().postDelayed({
                        dialog.dismiss()
                        if (!isAdded) return@postDelayed
                        requireActivity().finishAffinity()

                        val intent = Intent(activity, OrdersActivity::class.java)
                        intent.putExtra("go_to_orders", true)

                        startActivity(intent)

                    }, 2000)
                } else {
                    Log.i("errorParseOrder", "" + e.code)
                    Log.d(TAG, "errorParseOrder:" + e.message)
                    view?.findViewById<Button>(R.id.confirm)?.isEnabled = true
                    // Error 141: register or log in with the entered number, then retry once
                    if (e.code == ParseException.SCRIPT_ERROR && !ONCE_FLAG)
                        login()

                }
            }
        })

    }


    /**
     * Drops one leading zero from new_phone and adds +962, e.g. "0791111111" becomes
     * "+962791111111". It then signs up with that string as username, password and phone. Sign-up
     * success or a taken username both lead to a login with the same number; any other sign-up
     * error is shown as a toast. Empty or invalid input only shows a toast.
     */
    fun login() {
        var mobileno = requireView().findViewById<EditText>(R.id.new_phone).text.toString()
        if (mobileno.trim().isNotEmpty()) {
            if (mobileno[0].equals('0'))
                mobileno = mobileno.substring(1, mobileno.length)

            val validMobileNum = isPhoneNumberValid("+962", mobileno)
            if (validMobileNum) {
                val mobileNumber = "+962$mobileno"
                val user = ParseUser()
                user.username = mobileNumber
                user.setPassword(mobileNumber)
                user.email = "$mobileNumber@buyers.example"
                user.put("type", "Buyer")
                user.put("phone", mobileNumber)
                user.signUpInBackground { e ->
                    if (e != null) {
                        if (e.code == ParseException.USERNAME_TAKEN) {
                            loginToServer(mobileNumber)
                        } else {
                            context?.let { Toast.makeText(it, e.localizedMessage, Toast.LENGTH_SHORT).show() }
                        }
                    } else {
                        loginToServer(mobileNumber)
                    }
                }

            } else {
                Toast.makeText(requireContext(), R.string.invalid_phone_number_title, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(requireContext(), R.string.invalid_phone_number_message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Turns the calling code into an int, so "+962" becomes 962 (toInt accepts a leading plus; the
     * catch retries with + replaced by 00). It finds the matching region and validates the number
     * with libphonenumber. A parse failure is printed to stderr and counts as invalid.
     */
    private fun isPhoneNumberValid(countryCode: String, phNumber: String): Boolean {
        val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
        val countryCodeInt: Int
        var regionCode: String? = ""
        countryCodeInt = try {
            countryCode.toInt()
        } catch (ex: NumberFormatException) {
            countryCode.replace("+", "00").toInt()
        }
        regionCode = phoneUtil.getRegionCodeForCountryCode(countryCodeInt)
        var phonenumber: Phonenumber.PhoneNumber? = null
        try {
            phonenumber = phoneUtil.parse(phNumber, regionCode)
        } catch (e: NumberParseException) {
            System.err.println(e)
        }
        return phonenumber != null && phoneUtil.isValidNumber(phonenumber)
    }

    /**
     * Uses the progress bar inside the layout instead of a separate dialog; it needs the view, so
     * it must be called while the view exists.
     */
    private fun showProgressDialog() {
        requireView().findViewById<ProgressBar>(R.id.confirmation_horizontalPB)?.apply {
            visibility = View.VISIBLE
        }


    }

    fun hideProgressDialog() {
        requireView().findViewById<ProgressBar>(R.id.confirmation_horizontalPB)?.apply {
            // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
            visibility = View.GONE
        }
    }


    /**
     * Logs in with the number as both username and password, matching the sign-up in login. The
     * result is dropped if the fragment's view is gone. On success both flags are set before
     * checkoutV2 runs again, so the retry uses the logged-in username and a second script error
     * does not call login again.
     */
    private fun loginToServer(fullMobileNumber: String) {

        ParseUser.logInInBackground(
            fullMobileNumber,
            fullMobileNumber,
            LogInCallback { parseUser, e ->
                if (!isAdded || view == null) return@LogInCallback
                if (e == null) {

                    ONCE_FLAG = true
                    NEW_CUST_PH = true
                    Log.d(TAG, "done: true ")

                    checkoutV2()

                } else {

                    Toast.makeText(requireContext(), e.localizedMessage, Toast.LENGTH_SHORT).show()
                    Log.d(TAG, "done: ${e.localizedMessage} ")
                }
            })
    }

}

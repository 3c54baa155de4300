/*
 * Lets the customer choose a delivery location from a bottom sheet. It lists up to two favourite
 * locations from a Parse cloud function, deletes one after a swipe and a confirmation, opens a map
 * picker for a new or different location, and can reverse-geocode the device's current position.
 * Picking a location through a card tap, a picker result or a geocoded position does the same
 * three things. It saves the location as JSON under "UserLocation" in the "locationPref"
 * preferences, sets it on the home fragment shown under the sheet, and writes its title into the
 * activity's locationTitle view. init wires all listeners and starts the first favourites load,
 * and getFavouriteLocations refills `list`, which the adapter was built on.
 */
package com.cyvolia.utrac.buyer.fragments

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.LocationPickerMapActivity2
import com.cyvolia.utrac.buyer.adapters.AddressesAdapter
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.cyvolia.utrac.buyer.helpers.CurrentLocationNew
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseGeoPoint
import com.parse.ParseObject

import java.util.Locale

class NewLocationBottomSheet : BottomSheetDialogFragment() {
    private var newAddressBtn: ConstraintLayout? = null
    /**
     * Request code for the "newAddress" row; onActivityResult treats it like
     * DIFFERENT_LOCATION_CODE except when no location comes back.
     */
    val LOCATION_PICKER2_CODE = 123
    /**
     * Request code for the "deliver to a different location" row; it is the only code that reloads
     * favourites even when no location is returned.
     */
    val DIFFERENT_LOCATION_CODE = 321
    private lateinit var progressBar: ProgressBar
    private var locManager: LocationManager? = null
    private var googleApiClient: GoogleApiClient? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    val arrayOfAddresses = ArrayList<LocationEntity>()

    private lateinit var recyclerOfAddress: RecyclerView
    private lateinit var addressesAdapter: AddressesAdapter
    val MY_PREFS_NAME = "locationPref"
    /**
     * Backing list handed to the adapter; getFavouriteLocations clears and refills it in place, so
     * the adapter sees changes after each notifyDataSetChanged.
     */
    val list = arrayListOf<LocationEntity>()
    /**
     * Stays null until the first tap on "deliver to current location"; once set, it makes later
     * taps return before building another helper.
     */
    var currentLocation: CurrentLocationNew? = null


    /**
     * Read once in init from the shown home fragment, only to fill the currentLocation text.
     */
    var currentCustomerLocation: LocationEntity? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_new_location_bottom_sheet, container, false
        )

        init(view)

        return view
    }

    /**
     * Must run after inflation and before any favourites load, because getFavouriteLocations and
     * the swipe handler use the lateinit progressBar and addressesAdapter set here.
     */
    fun init(view: View) {
        progressBar = view.findViewById(R.id.progressBar18)
        recyclerOfAddress = view.findViewById(R.id.rec)
        recyclerOfAddress.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The adapter shares `list` rather than copying it, but it is only attached to the
        // RecyclerView once a favourites load succeeds.
        addressesAdapter = AddressesAdapter(
            list,
            "newLocationBottom",
            requireContext(),
            2,
            object : AddressesAdapter.OnCardClicked {
                // Tapping a favourite makes it the selected location, stored and shown the same
                // way as a picker result, and then closes the sheet.
                override fun onCardClicked(locationEntity: LocationEntity) {
                    // locationTitle is looked up in the host activity's layout, not in this sheet;
                    // requireActivity throws if the fragment is detached.
                    val email: TextView = requireActivity().findViewById(R.id.locationTitle)
                    email.text = locationEntity.title
                    Log.i("testToday", locationEntity.title + " --" + locationEntity.description)
                    val editor =
                        requireActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                            .edit()
                    editor.putString("UserLocation", Gson().toJson(locationEntity))
                    editor.apply()
                    shownHome()?.currentLocation = locationEntity
                    Toast.makeText(context, "Your Location Has Been Updated !", Toast.LENGTH_SHORT).show()
                    dismiss()
                }

                override fun onDeleteAddress(locationEntity: LocationEntity, position: Int) {

                }
            })
        // Both rows open the same picker activity; only the request code tells their results apart
        // in onActivityResult.
        val newAddress: ConstraintLayout = view.findViewById(R.id.newAddress)
        newAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, LocationPickerMapActivity2::class.java)
                startActivityForResult(intent, LOCATION_PICKER2_CODE)
            }
        })
        val deliverToDifferentLocation: ConstraintLayout = view.findViewById(R.id.deliverToDifferentLocation)
        deliverToDifferentLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, LocationPickerMapActivity2::class.java)
                startActivityForResult(intent, DIFFERENT_LOCATION_CODE)
            }
        })
        // The shown home gives its current location. A null result (or another screen shown)
        // shows "No Location detected".
        currentCustomerLocation = shownHome()?.currentLocation
        if (currentCustomerLocation != null) {
            val currentLocation: TextView = view.findViewById(R.id.currentLocation)
            currentLocation.text = currentCustomerLocation?.title.toString()
        } else {
            val currentLocation: TextView = view.findViewById(R.id.currentLocation)
            currentLocation.text = "No Location detected"
        }
        // Drag flags are 0, so rows cannot be dragged, while a swipe in any of the four directions
        // opens the delete confirmation for that row.
        val disableSwipe = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean {
                Toast.makeText(activity, "Moved", Toast.LENGTH_SHORT).show()
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position is taken at swipe time and kept until the user answers the dialog.
                deleteAddress(viewHolder.adapterPosition)
            }
        })
        disableSwipe.attachToRecyclerView(recyclerOfAddress)
        val deliverToCurrentLocation: ConstraintLayout = view.findViewById(R.id.deliverToCurrentLocation)
        // The first tap builds a CurrentLocationNew with 5000 ms and 2000 ms intervals and
        // registers it as an observer of this fragment's lifecycle. Later taps reuse it.
        deliverToCurrentLocation.setOnClickListener {
            var locationLatLng: LatLng? = null
            progressBar.visibility = View.VISIBLE
            // Later taps stop here, so the progress bar is shown but no second helper is created
            // or observed.
            if (currentLocation != null) return@setOnClickListener
            currentLocation = CurrentLocationNew.Builder(requireActivity())
                .setInterval(5000)
                .setFastestInterval(2000)
                .setListener(object : CurrentLocationNew.EasyLocationCallback {
                    override fun onGoogleAPIClient(apiClient: GoogleApiClient?, apiResponse: String?) {
                    }

                    // Each update the helper delivers is reverse-geocoded and becomes the selected
                    // location, replacing any earlier one.
                    override fun onLocationUpdated(latitude: Double, longitude: Double) {
                        Log.i("EasyLocationProvider",
                            "onLocationUpdated:: Latitude: " + latitude.toString() + " Longitude: " + longitude.toString())
                        locationLatLng = LatLng(latitude, longitude)
                        progressBar.visibility = View.GONE
                        getLocationInformation(latitude, longitude)
                        //Location fetched
                    }

                    override fun onLocationUpdateRemoved() {
                    }
                }).build()
            // Binding the helper to this fragment's lifecycle is what starts it; it is built
            // before being registered, so the order matters.
            lifecycle.addObserver(currentLocation!!)
        }
        // Starts the first favourites load as soon as the sheet's views are wired.
        getFavouriteLocations()
    }

    /**
     * Shows a confirmation dialog for the swiped row. "Yes" asks the server to delete it, and "no"
     * redraws the list so the swiped row comes back into place, since ItemTouchHelper otherwise
     * leaves it swiped away.
     */
    private fun deleteAddress(adapterPosition: Int) {
        val applicationContext: Context = requireActivity().applicationContext
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.custome_dialog_for_addresses)
        val yes: LinearLayout = dialog.findViewById(R.id.yesLay)
        val no: LinearLayout = dialog.findViewById(R.id.noLay)
        yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Reads the entity at the position saved at swipe time, after the user has
                // confirmed.
                val model: LocationEntity = addressesAdapter.getLocationAtPos(adapterPosition)
                deleteAddressFromServer(model, adapterPosition)
                dialog.dismiss()
            }
        })
        no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                addressesAdapter.notifyDataSetChanged()
                dialog.dismiss()
            }
        })
        val window = dialog.window
        if (window != null) {
            // A transparent window background lets only the dialog layout's own drawn background
            // show.
            window.setBackgroundDrawableResource(com.cyvolia.utrac.R.color.transparent)
        }
        dialog.show()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The show listener is needed because the sheet's internal design_bottom_sheet view can be
     * looked up only after the dialog is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener {
            setupBottomSheet(it)
        }

        return dialog
    }

    private fun setupBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheetDialog = dialogInterface as BottomSheetDialog
        val bottomSheetInternal = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
        // Clearing the container's background lets the fragment layout's own shape show at the
        // edges.
        bottomSheetInternal?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result from "newAddress" or "deliver to a different location" becomes the selected
        // location: it is saved to "UserLocation", shown in the activity's locationTitle view, and
        // the favourites are reloaded.
        if ((requestCode == LOCATION_PICKER2_CODE || requestCode == DIFFERENT_LOCATION_CODE) && resultCode == RESULT_OK) {
            // Customer selected location
            val location = data!!.getParcelableExtra<LocationEntity?>("location_result")
            // A null "location_result" leaves the saved and displayed location unchanged.
            if (location != null) {
                shownHome()?.currentLocation = location
                val email: TextView = requireActivity().findViewById(R.id.locationTitle)
                email.text = location.title
                val editor =
                    requireActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit()
                editor.putString("UserLocation", Gson().toJson(location))
                editor.apply()
            }
            // Without a location only "deliver to a different location" reloads the favourites.
            if (location != null || requestCode == DIFFERENT_LOCATION_CODE) getFavouriteLocations()
        }
    }

    // The ShopsMainFragment the nav host shows under this sheet, if the home is the current screen.
    private fun shownHome() = activity?.supportFragmentManager?.primaryNavigationFragment
        ?.childFragmentManager?.primaryNavigationFragment as? ShopsMainFragment

    /**
     * Saves a location as a favourite through "updateMyFavoriteLocation". The title fills both
     * locationtitle and locationarea, the note is empty, defaultflage is false, and the position
     * is sent as a ParseGeoPoint. Building and apartment are sent only when non-empty.
     */
    fun addLocationToMyLocations(locationEntity: LocationEntity) {
        val params = HashMap<String, Any?>()
        params.putAll(hashMapOf(
            "locationtitle" to locationEntity.title,
            "locationdescription" to locationEntity.description,
            "locationarea" to locationEntity.title,
            "locationnote" to "",
            "defaultflage" to false,
        )
        )
        params["currentgeolocation"] = ParseGeoPoint(
            locationEntity.location.latitude,
            locationEntity.location.longitude
        )
        if (locationEntity.building.isNotEmpty()) {
            locationEntity.building.also { locationEntity.building = it }
            params["building"] = locationEntity.building
        }
        if (locationEntity.apartment.isNotEmpty()) {
            locationEntity.apartment.also { locationEntity.apartment = it }
            params["apartment"] = locationEntity.apartment
        }
        ParseCloud.callFunctionInBackground("updateMyFavoriteLocation", params,
            object : FunctionCallback<Any?> {
                override fun done(`object`: Any?, e: ParseException?) {
                    // The list is reloaded only when the call returns a non-null object; the
                    // exception argument is not inspected.
                    if (`object` as ParseObject? !== null) {
                        getFavouriteLocations()
                    }
                }
            })
    }

    /**
     * Reverse-geocodes one coordinate into a LocationEntity. Its title is the feature name, its
     * description is the first address line and its area is the admin area, and it is then saved
     * and shown as the selected location.
     */
    fun getLocationInformation(Latitude: Double, Longitude: Double) {

        try {
            val geoCoder = Geocoder(requireActivity(), Locale.getDefault())
            // Only the first match is requested. An empty result makes addresses[0] throw, and a
            // null featureName makes the !! below throw; both cases end in the catch block.
            val addresses: List<Address> =
                geoCoder.getFromLocation(Latitude, Longitude, 1)

            val address =
                addresses[0].getAddressLine(0)
            val city = addresses[0].locality
            val state = addresses[0].adminArea
            val country = addresses[0].countryName
            val knownName = addresses[0].featureName

            val locationEntity = LocationEntity()
            locationEntity.area = state
            locationEntity.location = LatLng(Latitude, Longitude)
            locationEntity.title = knownName!!
            locationEntity.description = address
            val editor =
                requireActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("UserLocation", Gson().toJson(locationEntity))
            editor.apply()
            shownHome()?.currentLocation = locationEntity

            val email: TextView = requireActivity().findViewById(R.id.locationTitle)
            email.text = locationEntity.title

        } catch (ex: Exception) {
            // Any failure in geocoding or saving is logged and shown, and the stored location is
            // left as it was.
            Log.d("exeption", ex.message)
            context?.let { Toast.makeText(it, R.string.please_choose_a_location, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Reloads the favourites from "getMyFavoriteLocation" with no parameters and shows the
     * progress bar until the answer arrives.
     */
    private fun getFavouriteLocations() {
        // The list is emptied before the request is sent, and the adapter is notified. If the
        // call fails, it stays empty.
        list.clear()
        addressesAdapter.notifyDataSetChanged()
        progressBar.visibility = View.VISIBLE
        val params: HashMap<String, Any?> = HashMap()
        ParseCloud.callFunctionInBackground("getMyFavoriteLocation", params,
            object : FunctionCallback<Any?> {
                override fun done(`object`: Any?, e: ParseException?) {
                    // If the fragment's view was destroyed before the answer came back, the result
                    // is dropped without touching any views.
                    if (view == null) return
                    progressBar.visibility = View.GONE
                    if (e == null) {
                        val arrayList =
                            `object` as java.util.ArrayList<ParseObject?>
                        var addTwoFavorites = 0
                        // Walks the results from last to first and keeps the first two valid ones
                        // it meets. With five results, if index 4 is invalid and 3 and 2 are
                        // valid, the list becomes [3, 2].
                        for (i in arrayList.indices.reversed()) {
                            val parseObject = `object`[i]
                            val locationEntity = LocationEntity()
                            locationEntity.isCollapsed = true
                            locationEntity.objectId = parseObject!!.objectId
                            locationEntity.title = parseObject.getString("locationtitle")
                            locationEntity.description = parseObject.getString("locationdescription")
                            locationEntity.note = parseObject.getString("locationnote")
                            locationEntity.area = parseObject.getString("locationarea")
                            locationEntity.building = parseObject.getString("building")
                            locationEntity.apartment = parseObject.getString("apartment")
                            val geoPoint = parseObject.getParseGeoPoint("geolocation")
                            // An entry is valid only with a geo point whose latitude is not 0.0
                            // and with a non-null title and description; invalid entries do not
                            // count toward the two.
                            if (geoPoint != null && geoPoint.latitude != 0.0 && locationEntity.title != null && locationEntity.description != null) {
                                locationEntity.location =
                                    LatLng(geoPoint.latitude, geoPoint.longitude)
                                // isPrimary comes from the server's "default" field.
                                locationEntity.isPrimary = parseObject.getBoolean("default")
                                if (addTwoFavorites < 2) {
                                    list.add(locationEntity)
                                    addTwoFavorites++
                                }
                            }
                        }
                        addressesAdapter.notifyDataSetChanged()
                        // The layout manager and adapter are set on the "rec" view after every
                        // successful load; this is the only place the adapter is attached.
                        val favLocations: RecyclerView = requireView().findViewById(R.id.rec)
                        favLocations.layoutManager =
                            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                        val recyclerView: RecyclerView = requireView().findViewById(R.id.rec)
                        recyclerView.adapter = addressesAdapter
                    }
                }
            })
    }

    /**
     * Asks the server to mark the favourite with this objectId as deleted. On success the row is
     * removed locally without reloading the list; on failure a toast is shown and the list is left
     * unchanged.
     */
    private fun deleteAddressFromServer(itemAtPos: LocationEntity, adapterPosition: Int) {
        val params: java.util.HashMap<String, Any?> = java.util.HashMap()
        params["objectid"] = itemAtPos.objectId
        ParseCloud.callFunctionInBackground("markFavoriteLocationAsDelete", params,
            object : FunctionCallback<Any?> {
                override fun done(`object`: Any?, e: ParseException?) {

                    if (e == null) {
                        // Removes the row at the position captured when it was swiped, not by
                        // looking up the entity again.
                        addressesAdapter?.removeAt(adapterPosition)
                        addressesAdapter.notifyDataSetChanged()
                    } else {
                        Toast.makeText(
                            requireActivity(),
                            "Unable to delete location!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

}

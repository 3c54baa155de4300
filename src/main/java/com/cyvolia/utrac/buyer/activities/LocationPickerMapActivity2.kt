/*
 * A full-screen map screen lets the user pick a delivery location and returns it to the caller as
 * a LocationEntity under LOCATION_RESULT, with the address text under "locationName". A
 * LocationPicker2 drives the map. Its address callback feeds mapLocationTitle into the bottom
 * sheet, and its camera callback drops any place chosen through the search screen. Tapping the
 * search bar opens LocationPickerSearchActivity, whose result moves the marker and fills the title
 * and detail fields. The confirm button works in two steps tracked by isFirst: the first tap
 * expands the details form, and a later tap either returns the search result directly or saves the
 * location through a Parse cloud function in updateLocationDetails before finishing.
 */
package com.cyvolia.utrac.buyer.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.os.ConfigurationCompat
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.cyvolia.utrac.buyer.helpers.LocationPicker2
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseGeoPoint
import com.parse.ParseObject

class LocationPickerMapActivity2: AppCompatActivity() {
    /**
     * Created in setupLocationPicker during onCreate. It is nullable, so every use goes through
     * safe calls, and its marker position backs getCurrentLocationEntity.
     */
    private var locationPicker : LocationPicker2 ?= null
    /**
     * Reassigned from the view_delivery layout on each setBottomSheet or confirmCurrentLocation
     * call.
     */
    private var confirmOrderBottomSheet : BottomSheetBehavior<View> ?= null
    private lateinit var placesClient: PlacesClient
    private lateinit var searchLay: ConstraintLayout
    private lateinit var backArrow: ImageView
    /**
     * Holds the place returned by the search screen. It is set in onActivityResult and is null
     * when no searched place is held, either at start or after the picker reports a camera change.
     */
    private var searchLocationEntity: LocationEntity? = null
    /**
     * Latest address text from the picker's address callback; it is shown in the sheet and
     * returned as the "locationName" extra.
     */
    private var mapLocationTitle : String? = null
    /**
     * Stays true until the confirm button has expanded the details form once; setBottomSheet uses
     * it to choose the compact or expanded layout.
     */
    private var isFirst = true
    /**
     * Copied from the search result in onActivityResult and from title_edit on confirm. It refills
     * title_edit when the sheet expands and is the fallback title in getCurrentLocationEntity.
     */
    private var title = ""
    private var building = ""
    /**
     * Holds the search result's description and becomes the description of an entity built by
     * getCurrentLocationEntity.
     */
    private var floor = ""
    private var flat = ""

    companion object {
        /**
         * Request code for the location permission prompt; onRequestPermissionsResult only reacts
         * to this value.
         */
        const val PERMISSION_FLAG = 123
        const val SEARCH_REQUEST_CODE = 456
        /**
         * Intent extra key used both to read the search screen's result and to return the chosen
         * location to the caller.
         */
        const val LOCATION_RESULT = "location_result"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView; this lets content draw beneath
        // the action bar, which is hidden right after.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY)
        setContentView(R.layout.activity_location_picker_map2)
        supportActionBar?.hide()

        // Runs before the other views are wired, with no initial position, so the picker and its
        // listeners exist before any click can reach them.
        setupLocationPicker(null)

        placesClient = Places.createClient(this)

        backArrow = findViewById(R.id.imageView32)

        // to show search layout
        searchLay = findViewById(R.id.cv_location_picker)
        // The chosen place comes back through onActivityResult under SEARCH_REQUEST_CODE.
        searchLay.setOnClickListener {
            val intent = Intent(this, LocationPickerSearchActivity::class.java)
            startActivityForResult(intent, SEARCH_REQUEST_CODE)
        }
        backArrow.setOnClickListener {
            finish()
        }

        when {
            // Left-to-right locales get the back arrow; right-to-left locales get the forward
            // arrow.
            TextUtils.getLayoutDirectionFromLocale(ConfigurationCompat.getLocales(resources.configuration)[0]) == View.LAYOUT_DIRECTION_LTR ->  {
                findViewById<ImageView>(R.id.imageView32).setImageResource(R.drawable.ic_arrow_back_white)
            }
            else -> {
                findViewById<ImageView>(R.id.imageView32).setImageResource(R.drawable.ic_arrow_forward_white)
            }
        }

        // Starts in the compact layout with the details form hidden.
        setBottomSheet(isFirst)
        findViewById<Button>(R.id.confirmLocationButton).setOnClickListener {
            // Keeps whatever the user typed in the title field, so a later setBottomSheet(false)
            // can put it back.
            if (searchLocationEntity?.title != null) {
                title =
                    findViewById<EditText>(R.id.title_edit).text.toString()
                Log.i("testLoc1", "here")
            }
            if (searchLocationEntity?.area != null) {
                findViewById<TextInputEditText>(R.id.area).setText(searchLocationEntity?.area)
                Log.i("testLoc1", "here")
            }
                // Fast path: a search result with a title plus a non-empty building or apartment
                // is returned at once, without the cloud call. Example: title "Home", building ""
                // and apartment "5" qualifies; title "Home" with both empty falls through to the
                // two-step flow.
                if ((searchLocationEntity?.title != null && searchLocationEntity?.title?.isNotEmpty()!!) &&
                    (searchLocationEntity?.building != null && searchLocationEntity?.building?.isNotEmpty()!! ||
                            (searchLocationEntity?.apartment != null && searchLocationEntity?.apartment?.isNotEmpty()!!))
                ) {
                    Log.i("testLoc1", "here")
                    val intent = Intent()
                    // Once the form has been shown, the typed building and floor/flat replace the
                    // search values. For example, floor "3" and flat "12" give apartment "3 / 12".
                    if (!isFirst) {
                        searchLocationEntity!!.building =
                            findViewById<EditText>(R.id.building_edit2).text.toString()
                        searchLocationEntity!!.apartment =
                            findViewById<EditText>(R.id.floor_edit2).text.toString() + " / " + findViewById<EditText>(
                                R.id.flat_edit
                            ).text.toString()
                    }
                    intent.putExtra(
                        LOCATION_RESULT, searchLocationEntity ?: getCurrentLocationEntity()
                    )
                    intent.putExtra("locationName", mapLocationTitle)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    return@setOnClickListener
                }
            // Otherwise, the first tap expands the details form and flips isFirst, and a later tap
            // saves through updateLocationDetails.
            setBottomSheet(false)
            if (isFirst) {
                isFirst = false
                setBottomSheet(isFirst)
                Log.i("testLoc1", "here")
            } else {
                Log.i("testLoc1", "here")
                updateLocationDetails()
            }
        }
        // Switches the sheet to the compact confirm layout without changing isFirst.
        findViewById<TextView>(R.id.useCurrentLocation2).setOnClickListener {
            confirmCurrentLocation(true)
        }
    }

    /**
     * Second step of the confirm flow. It builds the result from the search entity, or from the
     * marker position if there is none, and every path ends the activity through confirmLocation.
     */
    private fun updateLocationDetails() {
        val title = findViewById<EditText>(R.id.title_edit).text.toString()
        val locationEntity = searchLocationEntity ?: getCurrentLocationEntity()

        locationEntity.title = title

        // An empty description falls back to the area field, so the cloud call and the sheet still
        // carry some text.
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.locationInformation).text.toString())) {
            findViewById<TextView>(R.id.locationInformation).text = findViewById<TextInputEditText>(R.id.area).text.toString()
        }

        // Only a titled location is sent to the server; with an empty title the entity is returned
        // as it is.
        if (title.isNotEmpty()) {
            val params = hashMapOf<String, Any>(
                "locationtitle" to title,
                "locationdescription" to findViewById<TextView>(R.id.locationInformation).text.toString(),
                "locationarea" to findViewById<TextInputEditText>(R.id.area).text.toString(),
                "locationnote" to "",
                "defaultflage" to false,
                "currentgeolocation" to ParseGeoPoint(locationEntity.location.latitude, locationEntity.location.longitude),
                "building" to findViewById<EditText>(R.id.building_edit2).text.toString(),
                "apartment" to findViewById<EditText>(R.id.floor_edit2).text.toString() + " B , " +
                        findViewById<EditText>(R.id.flat_edit).text.toString() + " Floor"
            )

            // The callback runs after the cloud function returns. A non-null result is cast to
            // ParseObject and its objectId is kept on the entity. A null result still confirms,
            // without an id, and the exception argument is not read.
            ParseCloud.callFunctionInBackground("updateMyFavoriteLocation", params, FunctionCallback<Any> { objectId: Any?, _: ParseException? ->
                if (objectId != null) {
                    locationEntity.objectId = (objectId as ParseObject).objectId
                    confirmLocation(locationEntity)
                } else {
                    confirmLocation(locationEntity)
                }
            })
        } else {
            confirmLocation(locationEntity)
        }
    }


    /**
     * Returns the entity and the last address text as RESULT_OK, then closes the screen.
     */
    private fun confirmLocation(locationEntity: LocationEntity) {
        Log.i("confirmLocation", "confirm2")
        val intent = Intent()
        intent.putExtra(LOCATION_RESULT, locationEntity)
        intent.putExtra("locationName", mapLocationTitle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Each call looks up the sheet again. The first layout only hides the details. The expanded
     * layout restores any saved title, shows the details and address text, hides the header,
     * expands the sheet and relabels the confirm button.
     */
    private fun setBottomSheet(first: Boolean) {

        val bottomSheetLayout: View = findViewById<LinearLayout>(R.id.view_delivery)
        confirmOrderBottomSheet = BottomSheetBehavior.from(bottomSheetLayout)

        if (first){
            bottomSheetLayout.findViewById<LinearLayout>(R.id.locDetails).visibility = View.GONE
        }
        else{
            if (title.isNotEmpty()) bottomSheetLayout.findViewById<EditText>(R.id.title_edit).setText(title)
            bottomSheetLayout.findViewById<LinearLayout>(R.id.locDetails).visibility = View.VISIBLE
            bottomSheetLayout.findViewById<ConstraintLayout>(R.id.headerLayout).visibility = View.GONE
            bottomSheetLayout.findViewById<TextView>(R.id.locationInformation).text = mapLocationTitle
            confirmOrderBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
            val buttonText = resources.getString(R.string.confirmPinStr)
            findViewById<Button>(R.id.confirmLocationButton).text = buttonText
        }

    }

    /**
     * With first true, the details and header are hidden and the button is relabelled, leaving the
     * sheet state untouched. With first false, only the behavior is fetched again.
     */
    private fun confirmCurrentLocation(first: Boolean){

        val bottomSheetLayout: View = findViewById<LinearLayout>(R.id.view_delivery)
        confirmOrderBottomSheet = BottomSheetBehavior.from(bottomSheetLayout)

        if (first){
            bottomSheetLayout.findViewById<LinearLayout>(R.id.locDetails).visibility = View.GONE
            bottomSheetLayout.findViewById<ConstraintLayout>(R.id.headerLayout).visibility = View.GONE
            val buttonText = resources.getString(R.string.confirmPinStr)
            findViewById<Button>(R.id.confirmLocationButton).text = buttonText
        }
    }

    /**
     * Builds an entity from the picker marker for when no search result is held; if the picker or
     * its marker is null, the position is null.
     */
    private fun getCurrentLocationEntity(): LocationEntity {

        val currentMarker = locationPicker?.marker
        val currentPosition = currentMarker?.position

        val locationEntity = LocationEntity()
        locationEntity.placeId = ""

        // A typed title wins; otherwise the title copied from an earlier search result is used.
        locationEntity.title = if (TextUtils.isEmpty(findViewById<EditText>(R.id.title_edit).text.toString())) title else findViewById<EditText>(R.id.title_edit).text.toString()
        locationEntity.description = floor
        locationEntity.location = currentPosition
        locationEntity.apartment = findViewById<EditText>(R.id.floor_edit2).text.toString() + " B , " + findViewById<EditText>(R.id.flat_edit).text.toString() + " Floor"

        return locationEntity
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("onResultHr", "true")
        if (requestCode == SEARCH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled search or a missing extra leaves the current selection unchanged.
                val mResult: LocationEntity? = data?.getParcelableExtra(LOCATION_RESULT)
                if (mResult != null) {
                    // Camera change events clear searchLocationEntity, so they are switched off
                    // while the marker moves to the result. They stay off for 6000 ms until the
                    // Handler turns them back on.
                    locationPicker?.setEnableCameraChangeListener(false)
                    findViewById<TextView>(R.id.deliveryLocationText).text = mResult.title
                    locationPicker?.updateMarker(mResult.location, null, true)
                    searchLocationEntity = mResult
                    mResult.placeId?.let { Log.d("placeID", it) }
                    // toString() on a null field gives the text "null", so these fields are never
                    // null after a search.
                    title = searchLocationEntity?.title.toString()
                    floor = searchLocationEntity?.description.toString()
                    building = searchLocationEntity?.building.toString()
                    flat = searchLocationEntity?.apartment.toString()
                    // The area field is prefilled with the result's title.
                    findViewById<TextInputEditText>(R.id.area).setText(searchLocationEntity?.title.toString())
                    Log.d("details", "$title\n $floor\n $building\n $flat")
                    Handler().postDelayed({
                        locationPicker?.setEnableCameraChangeListener(true)
                    }, 6000)
                }
            }
        }
    }

    /**
     * Gives the action bar a translucent gray background (alpha 70 of 255) and an up arrow.
     */
    private fun setToolbar() {
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.argb(70,80,80,80)))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The action bar up button closes the screen without setting a result.
            android.R.id.home -> {
                finish()
                true
            }
            else ->
                super.onOptionsItemSelected(item)

        }
    }

    /**
     * Listeners are registered before showMap and start, so the first address and camera events
     * are handled.
     */
    private fun setupLocationPicker(initialLocation: LatLng?) {
        locationPicker = LocationPicker2(this,
            findViewById(R.id.mapLayout),
            initialLocation,
            false)

        locationPicker?.setAddressListener(object : LocationPicker2.OnAddressListener {
            override fun onAddressReady(mLocation: String) {
                mapLocationTitle = mLocation
                // Refreshes the sheet with the new address text in whichever layout isFirst
                // selects.
                setBottomSheet(isFirst)
            }
        })

        locationPicker?.setCameraChangeListener(object : LocationPicker2.OnCameraChangedListener {
            override fun OnCameraChanged() {
                // Moving the map means the pin no longer matches the searched place, so the
                // selection and its label are cleared.
                searchLocationEntity = null
                findViewById<TextView>(R.id.deliveryLocationText).text = ""
            }
        })

        locationPicker?.showMap()
        locationPicker?.hideSearch()
        startLocationPicker()
        locationPicker?.setMarkerText("Add new address")
        locationPicker?.setMarkerIcon(R.drawable.add_address_marker)
    }

    /**
     * Either fine or coarse permission is enough to start. If neither is held, only fine location
     * is requested, and the picker stays unstarted until onRequestPermissionsResult.
     */
    private fun startLocationPicker() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSION_FLAG
            )
        } else {
            // When permission is already granted at launch, the picker's onStart runs here and
            // again from the activity's onStart.
            locationPicker?.start()
            locationPicker?.onStart()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is checked, matching the single permission requested; a
        // denial leaves the map without a started picker.
        if (requestCode == PERMISSION_FLAG &&
            grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Checks permission again and starts the picker now that access is granted.
            startLocationPicker()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Forwards the lifecycle event to the picker, as onDestroy does below.
     */
    override fun onStart() {
        super.onStart()
        locationPicker?.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        locationPicker?.onDestroy()
    }
}

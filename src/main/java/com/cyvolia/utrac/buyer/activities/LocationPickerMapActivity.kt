/*
 * Lets the user choose a delivery location, either by moving a map marker through LocationPicker2
 * or by picking a place in LocationPickerSearchActivity. It returns the choice to the caller as a
 * LocationEntity under LOCATION_RESULT, with the address text under "locationName". The picker's
 * address listener keeps mapLocationTitle and the bottom sheet current, and its camera listener
 * drops any searched place once the map is moved by hand. The confirm button works in two stages:
 * the first press reveals the title, building, floor and flat fields, and a later press saves
 * those details through the updateMyFavoriteLocation cloud function before finishing. A searched
 * place that already has a title and a building or apartment skips both stages and is returned at
 * once.
 */
package com.cyvolia.utrac.buyer.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.cyvolia.utrac.buyer.helpers.LocationPicker2
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseGeoPoint
import com.parse.ParseObject
import java.util.HashMap

class LocationPickerMapActivity: AppCompatActivity(){
    private var confirmOrderBottomSheet: BottomSheetBehavior<View>? = null
    private var locationPicker: LocationPicker2? = null
    private var placesClient: PlacesClient? = null
    /**
     * Place returned by the search screen; set back to null whenever the camera is moved by hand,
     * so the marker position is used instead.
     */
    private var searchLocationEntity : LocationEntity? = null
    /**
     * Latest address text from the picker; shown in the sheet and returned as "locationName".
     */
    private var mapLocationTitle: String? = null
    /**
     * True until the first confirm press reveals the detail fields; each address update passes it
     * to setBottomSheet so the sheet stays in its current stage.
     */
    private var isFirst = true
    /**
     * Details shared between the search result, the edit fields and getCurrentLocationEntity,
     * which refreshes building, floor and flat from the fields.
     */
    private var title = ""
    private var building = ""
    private var floor = ""
    private var flat = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Overlay mode lets the map draw beneath the translucent action bar set in setToolbar.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY)
        setContentView(R.layout.activity_location_picker_map)

        setToolbar()
        setTitle("PICK LOCATION")

        setupLocationPicker(null)
        placesClient = Places.createClient(this)

        findViewById<ConstraintLayout>(R.id.cv_location_picker).setOnClickListener {
            startActivityForResult(Intent(this, LocationPickerSearchActivity::class.java), SEARCH_REQUEST_CODE)
        }

        setBottomSheet(isFirst)


        findViewById<Button>(R.id.confirmLocationButton).setOnClickListener {
            // Keeps the searched title so that a later setBottomSheet(false) can fill it into an
            // empty title field.
            if (searchLocationEntity != null && searchLocationEntity?.title != null)
                title = searchLocationEntity!!.title!!

            // A searched place with a title and a building or apartment is returned as it is
            if (searchLocationEntity != null &&
                    (searchLocationEntity!!.building != null || searchLocationEntity!!.apartment != null) &&
                    !searchLocationEntity!!.title.isNullOrEmpty() &&
                    (!searchLocationEntity!!.building.isNullOrEmpty() || !searchLocationEntity!!.apartment.isNullOrEmpty())
            ) {
                val intent = Intent()
                // searchLocationEntity is known to be non-null here, so the searched entity itself
                // is returned.
                intent.putExtra(LOCATION_RESULT, (if(searchLocationEntity != null) searchLocationEntity else getCurrentLocationEntity()) as Parcelable)
                intent.putExtra("locationName", mapLocationTitle)
                setResult(AppCompatActivity.RESULT_OK, intent)
                finish()
            } else {
                // In every other case the detail fields are shown; the first press stops there,
                // and later presses save the entered details and finish.
                setBottomSheet(false)
                if (isFirst) {
                    isFirst = false
                    setBottomSheet(isFirst)
                } else {
                    updateLocationDetails()
                }

            }

        }
    }

    /**
     * Reads the title field and, when it is non-empty and a position is known, saves the details
     * through the cloud function before finishing; otherwise it finishes at once without saving.
     * It uses the searched place if there is one, else an entity built from the marker.
     */
    private fun updateLocationDetails() {
        title = findViewById<EditText>(R.id.title_edit).text.toString()

        // The local name shadows the field, so the field itself is left unchanged.
        var searchLocationEntity = if (searchLocationEntity != null) searchLocationEntity!! else getCurrentLocationEntity()

        if (title.isNotEmpty() && searchLocationEntity != null && searchLocationEntity.location != null) {
            val params = HashMap<String, Any?>()
            params["locationtitle"] = title
            // Description and area both take the address text shown in the sheet.
            params["locationdescription"] = findViewById<TextView>(R.id.location).text.toString()
            params["locationarea"] = findViewById<TextView>(R.id.location).text.toString()
            params["locationnote"] = ""
            params["defaultflage"] = false
            params["currentgeolocation"] = ParseGeoPoint(
                searchLocationEntity.location!!.latitude,
                searchLocationEntity.location!!.longitude
            )
            params["building"] = findViewById<EditText>(R.id.building_edit).text.toString()
            // Floor and flat are joined with a slash, so floor 3 and flat 12 are sent as "3 / 12".
            params["apartment"] = "${findViewById<EditText>(R.id.floor_edit).text} / ${findViewById<EditText>(R.id.flat_edit).text}"
            val locationEntity = searchLocationEntity
            // The call runs in the background, so the screen finishes only when the callback runs.
            ParseCloud.callFunctionInBackground(
                "updateMyFavoriteLocation",
                params,
                FunctionCallback<Any> { response, parseException ->
                    val res = response as ParseObject?
                    res?.apply {
                        // Stores the saved object's id on the entity before returning it to the
                        // caller.
                        locationEntity.objectId = this.objectId

                        confirmLocation(locationEntity)
                    } ?: kotlin.run {
                        // A null response still confirms the entity, without an id.
                        confirmLocation(locationEntity)
                    }
                })
        } else {
            confirmLocation(searchLocationEntity)
        }
    }

    companion object {
        /**
         * Extra key used both to read the search screen's result and to return the chosen
         * location.
         */
        const val LOCATION_RESULT = "location_result"
        /**
         * Request codes matched in onActivityResult and onRequestPermissionsResult.
         */
        const val SEARCH_REQUEST_CODE = 456
        const val PERMISSION_FLAG = 123
    }

    /**
     * Returns the entity, which may be null, with the current address text as a successful result,
     * then closes the screen.
     */
    private fun confirmLocation(locationEntity: LocationEntity?) {
        Log.i("confirmLocation", "confirm2")
        val intent = Intent()
        intent.putExtra(LOCATION_RESULT, locationEntity as Parcelable?)
        intent.putExtra("locationName", mapLocationTitle)
        setResult(AppCompatActivity.RESULT_OK, intent)
        finish()
    }

    /**
     * Called again on every address update so the location text tracks the map. false shows the
     * details, pre-fills a non-empty title into an empty title field and expands the sheet.
     */
    private fun setBottomSheet(isFirst : Boolean) {
        val bottomSheetConfirmOrderLayout = findViewById<LinearLayout>(R.id.view_delivery)
        // The behavior is fetched from the layout again on every call.
        confirmOrderBottomSheet = BottomSheetBehavior.from(bottomSheetConfirmOrderLayout)
        val location = bottomSheetConfirmOrderLayout.findViewById<TextView>(R.id.location)
        location.text = mapLocationTitle
        if (isFirst) {
            bottomSheetConfirmOrderLayout.findViewById<LinearLayout>(R.id.locDetails).visibility = View.GONE
        } else {

            if (title.isNotEmpty() && bottomSheetConfirmOrderLayout.findViewById<EditText>(R.id.title_edit).text.isEmpty()) {
                bottomSheetConfirmOrderLayout.findViewById<EditText>(R.id.title_edit).setText(title)
            }
            bottomSheetConfirmOrderLayout.findViewById<LinearLayout>(R.id.locDetails).visibility = View.VISIBLE
            confirmOrderBottomSheet?.state =
                BottomSheetBehavior.STATE_EXPANDED
        }
    }

    // Builds an entity from the marker position and the entered details
    private fun getCurrentLocationEntity(): LocationEntity? {
        // Null when the picker has no marker yet, so the entity may have no position;
        // updateLocationDetails then skips the save.
        val location = locationPicker?.getMarker()?.position
        // As a side effect, refreshes the cached building, floor and flat from the fields.
        building = findViewById<EditText>(R.id.building_edit).text.toString()
        floor = findViewById<EditText>(R.id.floor_edit).text.toString()
        flat = findViewById<EditText>(R.id.flat_edit).text.toString()
        val entity = LocationEntity()
        entity.placeId = ""
        entity.title = title
        // Floor is stored as the description, matching how onActivityResult reads floor back from
        // a searched entity.
        entity.description = floor
        entity.location = location
        entity.apartment = flat
        entity.building = building
        // A new entity is always returned, never null.
        return entity
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("onResultHr", "true")

        // Cancelled searches and other request codes leave the current state as it is.
        if (requestCode == SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
            val entity: LocationEntity? = data?.getParcelableExtra(LOCATION_RESULT)
            entity?.apply {
                // Moving the camera to the place would otherwise fire OnCameraChanged and clear
                // the searched entity that is set just below.
                locationPicker?.setEnableCameraChangeListener(false)
                findViewById<TextView>(R.id.deliveryLocationText).text = entity.title
                locationPicker?.updateMarker(entity.location, null, true)
                searchLocationEntity = entity

                placeId?.apply {
                    Log.d("placeID", this)
                }
                this@LocationPickerMapActivity.title = searchLocationEntity?.title ?: ""
                // Description holds the floor, as in getCurrentLocationEntity.
                floor = searchLocationEntity?.description ?: ""
                this@LocationPickerMapActivity.building = searchLocationEntity?.building ?: ""
                flat = searchLocationEntity?.apartment ?: ""
                // Because the title field is filled now, setBottomSheet will not overwrite it
                // later.
                findViewById<EditText>(R.id.title_edit).setText(this@LocationPickerMapActivity.title)

                Log.d("details", "$title\n $floor\n $building\n $flat")
                // Camera changes are ignored until the map has moved to the picked place
                Handler().postDelayed({
                    locationPicker?.setEnableCameraChangeListener(true)
                }, 6000)
            }


        }
    }

    private fun setToolbar() {
        // Grey at alpha 70 of 255 keeps the bar see-through over the map.
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.argb(70, 80, 80, 80)))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupLocationPicker(bundle: LatLng?) {
        // No starting LatLng is given.
        locationPicker = LocationPicker2(this, findViewById<ConstraintLayout>(R.id.mapLayout), bundle, false)
        locationPicker?.setAddressListener(object: LocationPicker2.OnAddressListener {
            // Called by the picker with a new address; redraws the sheet in its current stage.
            override fun onAddressReady(address: String) {
                mapLocationTitle = address
                setBottomSheet(isFirst)
            }

        })
        locationPicker?.setCameraChangeListener(object: LocationPicker2.OnCameraChangedListener {
            // After a manual camera move, the marker position rather than the searched place is
            // the location.
            override fun OnCameraChanged() {
                searchLocationEntity = null
                findViewById<TextView>(R.id.deliveryLocationText).text = ""
            }
        })
        locationPicker?.showMap()
        locationPicker?.hideSearch()
        // Starting depends on location permission; the marker text and icon below are set either
        // way.
        startLocationPicker()
        locationPicker?.setMarkerText("Delivery Location")
        locationPicker?.setMarkerIcon(R.drawable.checkout_marker)
    }

    private fun startLocationPicker() {
        // The picker starts if either fine or coarse access is already granted; if neither is,
        // only fine access is requested, and the picker starts from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSION_FLAG
            )
        } else {
            locationPicker?.start()
            locationPicker?.onStart()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // 0 equals PackageManager.PERMISSION_GRANTED; the retry checks permission again and starts
        // the picker, while a denial leaves the picker unstarted.
        if (requestCode == PERMISSION_FLAG && grantResults.isNotEmpty() && grantResults[0] == 0) {
            startLocationPicker()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        // startLocationPicker also calls onStart, so on launch the picker can receive it twice.
        locationPicker?.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        locationPicker?.onDestroy()
    }
}

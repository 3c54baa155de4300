/*
 * Lets the buyer set a delivery location in one of two ways: share the current position, which is
 * reverse-geocoded and stored, or pick a point on a map activity and store what it returns. Both
 * ways write a LocationEntity as JSON under "UserLocation" in the "locationPref" preferences, so
 * the most recent write is the one kept. The share path then polls isLoaded every 3 seconds until
 * getLocationInformation has stored an address. The map path hands the entity to ShopsActivity as
 * a Parcelable extra and finishes the host activity.
 */
package com.cyvolia.utrac.buyer.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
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
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.LocationPickerMapActivity
import com.cyvolia.utrac.buyer.activities.ShopsActivity
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.cyvolia.utrac.buyer.helpers.CurrentLocationNew
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import java.util.Locale

class SelectLocationBottomSheet : Fragment() {
    /**
     * Preference file name used by both the share path and the map path.
     */
    val MY_PREFS_NAME = "locationPref"
    /**
     * Only results carrying this code are handled in onActivityResult.
     */
    private val LOCATION_PICKER_REQUEST_CODE = 123
    var currentLocation: CurrentLocationNew? = null
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Set to true only by getLocationInformation after an address is stored, and read by the
     * polling runnable. Nothing in this class sets it back to false, so a later tap after one
     * success navigates at the first 3-second check.
     */
    var isLoaded:Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view =inflater.inflate(R.layout.select_location_bottom_sheet, container, false)

        // The prompt appears only when neither fine nor coarse permission is granted, and it asks
        // only for fine location, with request code 0.
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),0)
        }

        val shareButton:Button = view.findViewById(R.id.shareBtn)
        val chooseManually :TextView =view.findViewById(R.id.chooseManuallyLoc)

        googleApiClient = GoogleApiClient.Builder(requireActivity())
            .addApi(LocationServices.API)
            .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks{
                override fun onConnected(bundle: Bundle?) {
                }

                override fun onConnectionSuspended(cause: Int) {
                }

            })
            .build()




        shareButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                fetchCurrentLocation()

                // after a delay, continue to the shops once a location has been resolved
                val handler = Handler()
                // The first check runs 3000 ms after the tap, and each failed check reposts the
                // same runnable for another 3000 ms. For example, if the address is stored 4 s
                // after the tap, the 3 s check fails and the 6 s check opens ShopsActivity.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        // Once the fragment's view is destroyed, getView returns null and the
                        // polling chain ends instead of touching a missing progress bar.
                        val root = getView() ?: return
                        if(isLoaded){
                            root.findViewById<ProgressBar>(R.id.progressBar19).visibility=View.GONE

                            var i = Intent(activity, ShopsActivity::class.java)
                            startActivity(i)
                        } else {
                            handler.postDelayed(this, 3000)
                        }
                    }
                }, 3000)



            }


        })
        // The chosen location comes back through onActivityResult under
        // LOCATION_PICKER_REQUEST_CODE.
        chooseManually.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val    intent = Intent(activity, LocationPickerMapActivity::class.java)
                startActivityForResult(intent, LOCATION_PICKER_REQUEST_CODE)
            }

        })

        return view
    }

    override fun onResume() {
        super.onResume()


    }

    /**
     * Shows the progress bar, which the polling runnable or the failure branch later hides. It
     * then builds a location helper whose listener passes every reported lat/lng to
     * getLocationInformation. The fragment's view must exist when this runs, since getView() is
     * force-unwrapped.
     */
    fun fetchCurrentLocation(){
        //get update on location change
        getView()!!.findViewById<ProgressBar>(R.id.progressBar19).visibility=View.VISIBLE
        // Updates are requested every 5000 ms, and at most every 2000 ms.
        currentLocation=CurrentLocationNew.Builder(requireActivity())
            .setInterval(5000)
            .setFastestInterval(2000)
            .setListener(object : CurrentLocationNew.EasyLocationCallback {
                override fun onLocationUpdated(lat: Double, lng: Double) {
                    Log.i("EasyLocationProvider", "onLocationUpdated:: Latitude: $lat Longitude: $lng")

                    // Each update geocodes again and overwrites the stored location and the shown
                    // title.
                    getLocationInformation(lat, lng)

                }

                override fun onLocationUpdateRemoved() {
                }

                override fun onGoogleAPIClient(googleApiClient: GoogleApiClient?, message: String?) {
                }

            }).build()

        //start update on foreground
        lifecycle.addObserver(currentLocation!!)

            lifecycle.removeObserver(currentLocation!!)

    }
    // Override onActivityResult to handle the result
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("testLocationEntity", "testOnResult")
        Log.i("testLocationEntity", requestCode.toString())
        // A cancelled picker or any other request code leaves the stored location and the screen
        // unchanged.
        if (requestCode == LOCATION_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Retrieve the selected location from the result intent


            val selectedLocation:LocationEntity? = data!!.getParcelableExtra("location_result")
            if(data.getStringExtra("locationName") != null && (data.getStringExtra("locationName")?.length ?: 0) > 0){
                var locationName = data.getStringExtra("locationName")
            }
            // Without a "location_result" entity nothing is stored and no navigation happens.
            if(selectedLocation != null){
                // Without a typed title, the resolved address names the location before it is stored.
                if(selectedLocation.title.isNullOrEmpty() && data.extras?.getString("locationName") != null){
                    selectedLocation.title = data.extras?.getString("locationName")
                }
                // This uses the same file and key as getLocationInformation, so it replaces any
                // location stored by the share path.
                var mSharedPreference = this.requireActivity()!!.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                var editor = mSharedPreference.edit()
                editor.putString("UserLocation",Gson().toJson(selectedLocation))
                editor.apply()
                Log.i("testLocationEntity", selectedLocation.toString())
                Log.i("testLocationEntity", "${selectedLocation.title}")
                Log.i("testLocationEntity", "${selectedLocation.area}")
                Log.i("testLocationEntity", "${selectedLocation.location}")
                Log.i("testLocationEntity", "${selectedLocation.description}")
                Log.d("testLocationEntity", "onActivityResult:${data.extras?.getString("locationName")} ")
                var i = Intent(activity, ShopsActivity::class.java)
                // The cast selects the Parcelable overload of putExtra, which ShopsActivity reads
                // as "customer_location".
                i.putExtra("customer_location", selectedLocation as Parcelable)
                startActivity(i)
                // Finishing the host means back from ShopsActivity does not return to this picker.
                requireActivity()?.finish()
            }
        }
    }


     /**
      * Reverse-geocodes to at most one address. Any failure, such as an empty result list, is
      * caught, logged and shown, and isLoaded then stays false.
      */
     fun getLocationInformation(lat:Double , lng:Double){
        try{
            val address: List<Address>

            // This uses the device's default locale and asks for at most one result. An empty list
            // makes address[0] throw, which is handled in the catch below.
            val geocoder = Geocoder(requireActivity(), Locale.getDefault())
            address = geocoder.getFromLocation(lat, lng,1!!)
            // The fields map as follows: cityName holds the first address line, stateName the
            // locality, countryName the admin area and address2 the country name.
            var cityName: String = address[0].getAddressLine(0)
            var stateName: String? = address[0].getLocality()
            var countryName: String = address[0].getAdminArea()
            var address2: String = address[0].getCountryName()
            var knownName: String? = address[0].getFeatureName()



            // The area and the LatLng are set together in one block, the title comes from the
            // first address line, and the description is that line plus the feature name. For
            // example, the line "12 Main St" with feature "12" gives the description "12 Main St
            // 12", and a null feature gives "12 Main St ".
            var locationModel : LocationEntity = LocationEntity()
            if(countryName != null){
                locationModel.apply {
                    this.area=countryName
                    this.location= LatLng(lat,lng)
                }
            }
            if(cityName != null){
                locationModel.title=cityName
            }
            locationModel.apply {
                this.description = "${cityName} ${knownName ?: ""}"
            }
            var mSharedPreference = this.requireActivity()!!.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
            var editor = mSharedPreference.edit()
            editor.putString("UserLocation",Gson().toJson(locationModel))
            editor.apply()
            // The flag is raised only after the JSON is handed to the editor, so the polling
            // runnable never navigates before the location is stored.
            isLoaded=true
            // The title view is looked up in the host activity's layout, not in this fragment's
            // view.
            requireActivity().findViewById<TextView>(R.id.locationTitle).text=locationModel.title




        }catch (e:Exception){
            Log.d("exeption",e.message)
            // Without an address the share would wait for ever: the buyer is told, and can choose by hand.
            view?.findViewById<ProgressBar>(R.id.progressBar19)?.visibility = View.GONE
            context?.let { Toast.makeText(it, R.string.please_choose_a_location, Toast.LENGTH_SHORT).show() }
        }


    }

}

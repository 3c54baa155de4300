/*
 * Shows the user's saved locations from a Parse Cloud function and lets them pick one, add one
 * through a map picker, or delete one. Loading starts from init in onCreateView.
 * getFavouriteLocations calls "getMyFavoriteLocation", turns the results into LocationEntity items
 * and puts a fresh AddressesAdapter on the RecyclerView each time it succeeds. A new location
 * comes back through onActivityResult, which reloads the list. Deleting goes through a confirm
 * dialog to deleteAddress, which removes the row only after the server call succeeds.
 */
package com.cyvolia.utrac.buyer.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.LocationPickerMapActivity2
import com.cyvolia.utrac.buyer.adapters.AddressesAdapter
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseGeoPoint
import com.parse.ParseObject
import java.util.ArrayList
import java.util.HashMap

class
SavedLocations : Fragment() {
    lateinit var progressBar: ProgressBar
    // Request code for the map picker; onActivityResult checks it to recognise the picker's
    // result.
    val DIFFERENT_LOCATION_CODE:Int=321
    lateinit var addressesAdapter: AddressesAdapter
    // Becomes true only after a successful load and is never reset; the back-press callback reads
    // it.
    var isLoaded:Boolean=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_saved_locations, container, false)
        // Registered on the view's lifecycle, so it ends with this screen. Until the
        // first list load succeeds, back presses are swallowed and nothing happens.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,object:OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                if(isLoaded) {
                    try {
                        view.findNavController().popBackStack()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        })
        // init must run here: it assigns the lateinit progressBar before calling
        // getFavouriteLocations, which uses it at once.
        init(view)
        return view

    }

    fun init(view: View) {
        val backBtn = view.findViewById<ImageView>(R.id.backArrow)
        val addLay = view.findViewById<LinearLayout>(R.id.addLay)
        progressBar = view.findViewById(R.id.progressBar17)
        backBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The on-screen back arrow pops at any time, unlike the system back press, which
                // waits for isLoaded.
                view.findNavController().popBackStack()
            }

        })
        addLay.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                var intent = Intent(activity, LocationPickerMapActivity2::class.java)
                // The result comes back to onActivityResult with DIFFERENT_LOCATION_CODE.
                startActivityForResult(intent, DIFFERENT_LOCATION_CODE)
            }

        })
        getFavouriteLocations()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored, so the list is not reloaded.
        if (requestCode == DIFFERENT_LOCATION_CODE && resultCode == Activity.RESULT_OK) {
            // An OK result is expected to carry the picked LocationEntity under "location_result".
            val location: LocationEntity = data!!.getParcelableExtra("location_result")
            location?.let {
                Log.i("testNewAddress", location.title)
                // The picker already stored the new location; reload the list
                getFavouriteLocations()
            }
        }


    }
    // Sends one location to "updateMyFavoriteLocation". The title is sent as both title and area,
    // the note is empty and the default flag is false. Building and apartment are added only when
    // non-empty. The list reloads only when the call returns a ParseObject; the exception argument
    // is not checked.
    private fun addToMyLocation(locationEntity: LocationEntity) {

        val map: HashMap<String, Any> = HashMap()
        map["locationtitle"] = locationEntity.title
        map["locationdescription"] = locationEntity.description
        map["locationarea"] = locationEntity.title
        map["locationnote"] = ""
        map["defaultflage"] = false
        // locationEntity.location must be set, or the non-null assertion throws.
        val point = ParseGeoPoint(locationEntity.location!!.latitude, locationEntity.location!!.longitude)
        map["currentgeolocation"] = point
        if (locationEntity.building.isNotEmpty()) {
            locationEntity.building = locationEntity.building
            map["building"] = locationEntity.building
        }
        if (locationEntity.apartment.isNotEmpty()) {
            locationEntity.apartment = locationEntity.apartment
            map["apartment"] = locationEntity.apartment
        }
        ParseCloud.callFunctionInBackground("updateMyFavoriteLocation", map, object : FunctionCallback<Any> {
            override fun done(`object`: Any?, e: ParseException?) {
                val res: ParseObject? =`object` as ParseObject?
                if(res!=null)
                {
                    getFavouriteLocations()

                }
            }
        })
    }
    private fun getFavouriteLocations() {
        // The spinner is hidden only inside the callback. If the fragment has already detached,
        // the callback returns before touching it.
        progressBar.visibility = View.VISIBLE
        val params: HashMap<String, Any?> = HashMap()
        ParseCloud.callFunctionInBackground("getMyFavoriteLocation", params, object : FunctionCallback<Any?> {
            override fun done(`object`: Any?, e: ParseException?) {
                // The background call can finish after the fragment is detached or its view
                // destroyed, so the callback stops here. On a server error the spinner is hidden
                // but isLoaded stays false, so the system back press keeps doing nothing.
                if (!isAdded || view == null) return
                progressBar.visibility = View.GONE
                if (e == null) {
                    val list: ArrayList<LocationEntity> = ArrayList()
                    var locationEntity: LocationEntity
                    // The cloud function's result is taken to be a list of ParseObject rows.
                    val parseObjectsList: ArrayList<ParseObject> =`object` as ArrayList<ParseObject>
                    // Walk the results from last to first
                    var i = parseObjectsList.size
                    // With 3 results, i goes 2, 1, 0, so the rows appear in reverse of the
                    // server's order.
                    while (--i >= 0) {
                        val parseObject: ParseObject = parseObjectsList[i]
                        locationEntity = LocationEntity()
                        locationEntity.collapsed = true
                        locationEntity.objectId = parseObject.objectId

                        locationEntity.title = parseObject.getString("locationtitle")
                        locationEntity.description = parseObject.getString("locationdescription")
                        locationEntity.note = parseObject.getString("locationnote")
                        locationEntity.area = parseObject.getString("locationarea")
                        locationEntity.building = parseObject.getString("building")
                        locationEntity.apartment = parseObject.getString("apartment")
                        val geoPoint: ParseGeoPoint? = parseObject.getParseGeoPoint("geolocation")
                        // A row is dropped if it has no geopoint, a latitude of exactly 0.0, or a
                        // null title or description. For example, a point at latitude 0.0 and
                        // longitude 30 is skipped.
                        if (geoPoint != null && geoPoint.latitude != 0.0&&locationEntity.title !=null &&locationEntity.description != null) {
                            locationEntity.location = LatLng(geoPoint.latitude, geoPoint.longitude)
                            locationEntity.primary = parseObject.getBoolean("default")
                            list.add(locationEntity)

                        }

                    }



                    // Each successful load builds a new adapter and replaces the previous one,
                    // along with its callbacks.
                    addressesAdapter = AddressesAdapter(list, "savedLocations", requireContext(), 1,object:AddressesAdapter.OnCardClicked{
                        override fun onCardClicked(locationEntity: LocationEntity) {
                            var pref =
                                requireActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                            var editor = pref.edit()
                            // The whole chosen entity is stored as JSON under "UserLocation" in
                            // the "locationPref" preferences, then the app navigates to the shops
                            // screen.
                            var json = Gson().toJson(locationEntity)
                            editor.putString("UserLocation", json)
                            editor.apply()
                            view?.findNavController()?.navigate(SavedLocationsDirections.actionSavedLocationsToShopsMainFragment())
                        }

                        override fun onDeleteAddress(locationEntity: LocationEntity, position: Int) {
                           val context: Context = requireActivity().applicationContext
                           // Only the yes button deletes; both buttons close the dialog.
                           val dialog=Dialog(requireActivity())
                            dialog.setContentView(R.layout.custome_dialog_for_addresses)
                            val yeslay= dialog.findViewById<LinearLayout>(R.id.yesLay)
                            val nolay= dialog.findViewById<LinearLayout>(R.id.noLay)
                            yeslay.setOnClickListener {
                                deleteAddress(locationEntity,position)
                                dialog.dismiss()
                            }
                            nolay.setOnClickListener {
                                dialog.dismiss()
                            }
                            dialog.window?.setBackgroundDrawableResource(R.color.transparent)
                            dialog.show()
                        }


                    })
                    // Set before the RecyclerView is wired, which from now on lets the system back
                    // press pop this screen.
                    isLoaded=true
                    addressesAdapter.notifyDataSetChanged()
                    // The layout manager is set again on every load, together with the new
                    // adapter.
                    view!!.findViewById<RecyclerView>(R.id.recAddresses).layoutManager=LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,false)
                    view!!.findViewById<RecyclerView>(R.id.recAddresses).adapter=addressesAdapter

                }
            }
        })
    }
    // Although declared below its use, this is set when the fragment is constructed, before any
    // card click can read it.
    val MY_PREFS_NAME = "locationPref"

    internal fun deleteAddress(locationEntity: LocationEntity, position: Int)
    {
        val params: HashMap<String, Any?> = HashMap()
        // The server finds the row by its objectId, sent under the key "objectid".
        params.put("objectid",locationEntity.objectId)
        ParseCloud.callFunctionInBackground("markFavoriteLocationAsDelete", params, object : FunctionCallback<Any?> {
            override fun done(`object`: Any?, e: ParseException?) {

                if(e==null) {
                    // Uses the position captured when the dialog opened, and only after the server
                    // succeeds. On failure a toast is shown, but only if the fragment is still
                    // attached to an activity.
                    addressesAdapter.removeAt(position)
                }else
                {
                    activity?.let { Toast.makeText(it,"Unable to delete location!",Toast.LENGTH_SHORT).show() }

                }
                }
            })

    }

}

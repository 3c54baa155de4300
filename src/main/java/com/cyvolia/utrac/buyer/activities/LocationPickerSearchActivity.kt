/*
 * Lets the user search for a location and returns the chosen one to the calling activity as a
 * result. On creation it sets up a Places client and a SearchAdapter, then loads the user's saved
 * favourites through a Parse cloud function. Each change to the search text shows matching
 * favourites followed by Places autocomplete predictions for the configured country.
 * locationPicked resolves coordinates for predictions before finishing with RESULT_OK, and
 * favouritePressed either saves a prediction as a favourite or removes a saved one.
 * favouriteLocations is shared by the search filter and the load, save and delete callbacks, and
 * one ProgressDialog is reused across all of them.
 */
package com.cyvolia.utrac.buyer.activities

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.adapters.SearchAdapter
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.cyvolia.utrac.main.data.CountryProfile
import com.cyvolia.utrac.signup.helpers.ConfigPreferences
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseGeoPoint
import com.parse.ParseObject
import com.vistrav.pop.Pop
import kotlinx.android.synthetic.main.activity_location_picker_search.*

class LocationPickerSearchActivity : AppCompatActivity(){

    // Created in onCreate; every later change to the shown rows goes through setList, updateItem
    // or removeItem on it.
    var adapter: SearchAdapter? = null
    private lateinit var placesClient: PlacesClient
    // Built on first use and then reused, so every autocomplete request from this activity carries
    // the same session token.
    val token: AutocompleteSessionToken by lazy {
        AutocompleteSessionToken.newInstance()
    }
    // Holds only saved favourites that have coordinates. A load replaces it whole, a save appends
    // to it and a delete removes one element.
    var favouriteLocations = ArrayList<LocationEntity>()

    // Created by the first showProgressDialog call and reused afterwards; hideProgressDialog only
    // hides it, and onDestroy dismisses it.
    private var pd: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_picker_search)

        setToolbar()
        setTitle(R.string.location_picker_search_title)

        Places.initialize(applicationContext, "YOUR_PLACES_API_KEY")
        // placesClient is lateinit, so it must be assigned here before the query listener fires or
        // either picker method runs.
        placesClient = Places.createClient(this)

        adapter = SearchAdapter(this, ArrayList())
        rv_search.layoutManager = LinearLayoutManager(this)
        rv_search.adapter = adapter
        // The favourites arrive asynchronously, and their callback replaces whatever list the
        // adapter is showing at that moment.
        loadFavouriteLocations()

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {

                // Returning false leaves submit to SearchView's default handling; results come
                // only from text changes.
                return false
            }

            override fun onQueryTextChange(newtext: String?): Boolean {

                // Null or empty text shows the full favourites list and sends no Places request.
                if (newtext != null && newtext.isNotEmpty()) {

                    // The country is read from the "Country" preference on every keystroke, and
                    // its ISO code limits predictions to that country.
                    val countryProfile = CountryProfile.getInsrtance(
                        this@LocationPickerSearchActivity,
                        ConfigPreferences.getString(
                            ConfigPreferences.getPreferences(this@LocationPickerSearchActivity),
                            "Country"
                        )
                    )

                    val requestput: FindAutocompletePredictionsRequest =
                        FindAutocompletePredictionsRequest.builder()
                            .setCountry(countryProfile.countryISO)
                            .setSessionToken(token)
                            .setQuery(newtext)
                            .build()


                    // Every keystroke sends a request, and responses can come back out of order.
                    // The success handler drops any response whose text no longer equals the
                    // current query, so an older reply cannot overwrite newer results.
                    placesClient.findAutocompletePredictions(requestput)
                        .addOnSuccessListener { response: FindAutocompletePredictionsResponse ->
                            if (searchView.query.toString() != newtext) return@addOnSuccessListener

                            // Matching favourites come first, compared case-insensitively on title
                            // or description. For example, typing "mall" keeps a favourite titled
                            // "City Mall", and the predictions are appended after it.
                            val finalList = ArrayList<LocationEntity>()
                            finalList.addAll(favouriteLocations.filter {
                                it.title.toLowerCase().contains(newtext.toLowerCase())
                                        || it.description.toLowerCase().contains(newtext.toLowerCase())
                            })

                            val predictions: List<AutocompletePrediction> =
                                response.autocompletePredictions
                            predictions.forEach {

                                // Passing null returns the text without styling spans. The primary
                                // text becomes the row title and the secondary text becomes the
                                // description.
                                val title = it.getPrimaryText(null).toString()
                                val description = it.getSecondaryText(null).toString()
                                val placeId = it.placeId

                                val location = LocationEntity()
                                location.title = title
                                location.description = description
                                // A null location together with a placeId marks a prediction,
                                // whose coordinates are fetched only when it is picked or saved.
                                location.location = null
                                location.placeId = placeId
                                finalList.add(location)
                            }

                            adapter?.setList(finalList)

                        }
                        .addOnFailureListener { exception: Exception ->
                            Toast.makeText(
                                this@LocationPickerSearchActivity,
                                "failed getting places",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                } else
                    adapter?.setList(favouriteLocations)

                // Returning true tells SearchView the change was handled here.
                return true
            }
        })
    }

    private fun loadFavouriteLocations() {
        // The dialog stays up until the cloud function's callback hides it, whether or not the
        // call succeeded.
        showProgressDialog(null)
        val params: HashMap<String, Any> = HashMap()
        ParseCloud.callFunctionInBackground(
            "getMyFavoriteLocation",
            params,
            FunctionCallback { `object`: Any?, e: ParseException? ->
                hideProgressDialog()

                if (e == null) {
                    val loclist = ArrayList<LocationEntity>()
                    // The cast assumes the cloud function returns a list of ParseObject rows.
                    val list: ArrayList<ParseObject> = `object` as ArrayList<ParseObject>
                    // Walk the results from last to first
                    for (i in list.size - 1 downTo 0) {
                        val parseObject = list[i]

                        val location = LocationEntity()
                        // Loaded favourites start collapsed.
                        location.collapsed = true
                        location.objectId = parseObject.objectId
                        location.title = parseObject.getString("locationtitle")
                        location.description = parseObject.getString("locationdescription")
                        location.note = parseObject.getString("locationnote")
                        location.area = parseObject.getString("locationarea")
                        location.building = parseObject.getString("building")
                        location.apartment = parseObject.getString("apartment")

                        val geoPoint = parseObject.getParseGeoPoint("geolocation")
                        // A row is dropped if it has no geopoint, its latitude is exactly 0.0, or
                        // its title or description is missing. For example, a geopoint of (0.0,
                        // 55.3) is skipped. Every kept favourite therefore has a non-null
                        // location.
                        if (geoPoint != null && geoPoint.latitude != 0.0)
                            if (location.title != null && location.description != null) {
                                location.location = LatLng(geoPoint.latitude, geoPoint.longitude)
                                // The stored "default" flag becomes the entity's primary marker,
                                // and it is set only for rows that are kept.
                                location.primary = parseObject.getBoolean("default")
                                loclist.add(location)
                            }
                    }

                    // The loaded list replaces the previous one rather than being merged into it.
                    favouriteLocations = loclist

                    adapter?.setList(favouriteLocations)
                } else {
                    Toast.makeText(this@LocationPickerSearchActivity, "Unable to load favourite locations!", Toast.LENGTH_SHORT).show()
                }


            })
    }

    private fun setToolbar() {
        // Shows the up arrow, which onOptionsItemSelected turns into finish().
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up button closes the picker without setting a result.
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    // A null text falls back to "loading". Outside touches do not cancel the dialog.
    fun showProgressDialog(text: String?) {
        if (pd == null) {
            pd = ProgressDialog(this)
            pd?.setCanceledOnTouchOutside(false)
        }
        pd?.setMessage(text ?: "loading")
        pd?.show()
    }

    fun hideProgressDialog() {
        // hide keeps the dialog instance so later calls can show it again.
        pd?.hide()
    }

    override fun onDestroy() {
        // Dismissing here stops the dialog window from outliving the activity.
        pd?.dismiss()
        super.onDestroy()
    }

    fun locationPicked(locationEntity: LocationEntity) {
        // A placeId means the entry is an autocomplete prediction without coordinates. Entries
        // without one already carry a location and are returned at once.
        if (locationEntity.placeId != null) {

            // Four fields are requested, but only the coordinates are read from the reply.
            val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
            val request = FetchPlaceRequest.newInstance(locationEntity.placeId, placeFields)

            placesClient.fetchPlace(request).addOnSuccessListener { response ->
                val place = response.place
                locationEntity.let {
                    it.location = place.latLng
                }
                // The entity is returned only after its coordinates are filled in; on failure the
                // picker stays open and shows a toast.
                locationWithGeoPicked(locationEntity)

            }.addOnFailureListener { exception: Exception ->
                Toast.makeText(this, "failed getting place details", Toast.LENGTH_SHORT).show()
            }
        } else {
            locationWithGeoPicked(locationEntity)

        }
    }

    private fun locationWithGeoPicked(locationEntity: LocationEntity) {
        val returnIntent = Intent()
        // The caller reads the picked entity from the "location_result" extra.
        returnIntent.putExtra("location_result", locationEntity)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    // A prediction (placeId set) opens the save dialog, and a saved favourite (objectId set) opens
    // the remove confirmation. An entity with neither does nothing.
    fun favouritePressed(position: Int, locationEntity: LocationEntity) {

        if(locationEntity.placeId != null){

            Pop.on(this)
                .with()
                .title("Add to favourite locations")
                .cancelable(true)
                .layout(R.layout.view_favourite)
                .`when`(R.string.save_address,
                    Pop.Yah { dialog: DialogInterface?, view: View? ->
                        val titleText = view!!.findViewById<EditText>(R.id.titleText).text.toString()
                        // Building and flat are optional, but the title is required. With an empty
                        // title the save button closes nothing further and saves nothing.
                        val deliveryBuildingText = view.findViewById<EditText>(R.id.deliveryBuildingText).text.toString()
                        val deliveryFlatText = view.findViewById<EditText>(R.id.deliveryFlatText).text.toString()
                        if (titleText.isNotEmpty()) {

                            showProgressDialog(null)
                            // Predictions have no coordinates, so the place is fetched first and
                            // its location is sent with the save.
                            val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
                            val request = FetchPlaceRequest.newInstance(locationEntity.placeId, placeFields)

                            placesClient.fetchPlace(request).addOnSuccessListener { response ->
                                val place = response.place
                                locationEntity.let {
                                    it.location = place.latLng

                                    val params: HashMap<String, Any?> = HashMap()
                                    // The user's title becomes locationtitle, while the
                                    // prediction's secondary text goes to locationdescription and
                                    // its primary text to locationarea.
                                    params["locationtitle"] = titleText
                                    params["locationdescription"] = locationEntity.description
                                    params["locationarea"] = locationEntity.title
                                    params["locationnote"] = ""
                                    params["defaultflage"] = false
                                    // The location was assigned from the fetched place just above,
                                    // in the same callback.
                                    params["currentgeolocation"] = ParseGeoPoint(
                                        locationEntity.location.latitude,
                                        locationEntity.location.longitude
                                    )

                                    // Building and apartment are sent only when entered, so an
                                    // empty field leaves the key out of the request.
                                    if(deliveryBuildingText.isNotEmpty()){
                                        locationEntity.building = deliveryBuildingText
                                        params["building"] = locationEntity.building
                                    }

                                    if(deliveryFlatText.isNotEmpty()){
                                        locationEntity.apartment = deliveryFlatText
                                        params["apartment"] = locationEntity.apartment
                                    }

                                    ParseCloud.callFunctionInBackground(
                                        "updateMyFavoriteLocation",
                                        params,
                                        FunctionCallback { `object`: Any?, e: ParseException? ->
                                            hideProgressDialog()
                                            if (e != null) {
                                                Toast.makeText(this@LocationPickerSearchActivity, "Unable to save location!", Toast.LENGTH_SHORT).show()
                                            }

                                            val parseObject: ParseObject? = `object` as ParseObject?
                                            if(parseObject != null) {
                                                // The row becomes a favourite: it gets the server
                                                // objectId and the user's title, and placeId is
                                                // cleared. After that, favouritePressed takes the
                                                // remove branch for it, and locationPicked returns
                                                // it without another fetch.
                                                locationEntity.objectId = parseObject.objectId
                                                locationEntity.title = titleText
                                                locationEntity.placeId = null
                                                favouriteLocations.add(locationEntity)
                                                // Refreshes the same row in place instead of
                                                // rebuilding the list.
                                                adapter?.updateItem(position,locationEntity)
                                            }
                                        })
                                }
                            }.addOnFailureListener { exception: Exception ->
                                hideProgressDialog()
                                Toast.makeText(this, "failed getting place details", Toast.LENGTH_SHORT).show()
                            }
                        }

                    })
                .`when`(R.string.cancel, Pop.Nah { dialog: DialogInterface?, view: View? ->
                })
                .show(Pop.View { view: View? -> })

        }else if(locationEntity.objectId != null){
            // Removal is confirmed first; Cancel closes the dialog without calling the server.
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Remove favourite location?")
            builder.setPositiveButton(
                "Remove", { dialog, which ->
                    showProgressDialog(null)
                    val params: HashMap<String, Any?> = HashMap()
                    params["objectid"] = locationEntity.objectId
                    ParseCloud.callFunctionInBackground(
                        "markFavoriteLocationAsDelete",
                        params, FunctionCallback<Any?> { result, error ->
                            hideProgressDialog()

                            if(error == null){
                                // The favourite is found by objectId. If no favourite matches, the
                                // index is -1 and the list is left untouched.
                                val index = favouriteLocations.indexOfLast {
                                    it.objectId == locationEntity.objectId
                                }
                                if(index >= 0)
                                    favouriteLocations.removeAt(index)
                                // The adapter row is removed by the position passed in, whether or
                                // not it was found in favouriteLocations.
                                adapter?.removeItem(position)
                            }else{
                                Toast.makeText(this,"Unable to delete location!", Toast.LENGTH_SHORT).show()
                            }

                        })

                })

            builder.setNegativeButton(
                "Cancel", { dialog, which ->

                })
            builder.show()
        }

    }


}

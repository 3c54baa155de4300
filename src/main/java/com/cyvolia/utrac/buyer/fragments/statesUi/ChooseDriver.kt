/*
 * Lists the drivers scheduled to leave from a chosen city and decides whether the buyer may go on
 * to checkout with one of them. onCreate reads the city name and city object from the fragment
 * arguments. onCreateView then starts getDrivers, which posts a trip request on an IO coroutine,
 * turns each scheduler in the reply into a Trip carrying a DriverObject, and fills the driversRec
 * list on the main thread. goToCheckOut takes a chosen driver and trip and reads the trip's UTC
 * schedule date. It opens checkout only for a trip leaving today at least ten minutes from now,
 * and otherwise may show a toast.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.cyvolia.utrac.buyer.fragments.statesUi.Adapters.DriversRecyclerView
import com.cyvolia.utrac.buyer.fragments.statesUi.Db.Api
import com.cyvolia.utrac.buyer.fragments.statesUi.di.HeadersClass
import com.cyvolia.utrac.buyer.fragments.statesUi.di.RetrofitInstance
import com.cyvolia.utrac.buyer.fragments.statesUi.entities.getTripsPojo1
import com.cyvolia.utracshop.shop.entites.Cities
import com.cyvolia.utracshop.shop.entites.DriverObject
import com.cyvolia.utracshop.shop.entites.Trip
import com.google.gson.Gson
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Retrofit

class ChooseDriver : Fragment() {
    /**
     * Passed unchanged to every adapter that getDrivers builds.
     */
    private lateinit var cityObject: Cities
    private lateinit var cityName: String
    private lateinit var apiService: Retrofit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments both lateinit fields stay unset, and getDrivers throws on its first
        // read of cityName.
        if (arguments != null){
            // A missing "city" key gives an empty name, which is still sent in the trip request.
            cityName = arguments?.getString("city") ?: ""
            // The !! throws if arguments exist but hold no "cityObject" parcel.
            cityObject = arguments?.getParcelable("cityObject")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_choose_driver, container, false)

        // Starts the request before the view is returned. The list is filled from Main-thread
        // blocks that cannot run until onCreateView has finished, so view is set by then.
        getDrivers()

        root.findViewById<ImageView>(R.id.imageView8).setOnClickListener {
            root.findNavController().popBackStack()
        }

        return root
    }

    private fun getDrivers(){
        val request = getTripsPojo1(cityName)
        apiService = RetrofitInstance.apiService
        val api = apiService.create(Api::class.java)
        // lifecycleScope cancels this request when the fragment is destroyed.
        lifecycleScope.launch (Dispatchers.IO){
            try {
                val listOfTrips = ArrayList<Trip>()

                val response = api.getTripsByCity(HeadersClass.headersMap(), request)
                if (response!!.isSuccessful) {
                    val body = response.body()
                    // Re-serialises the typed body with Gson so it can be read field by field as a
                    // JSONObject. Any field missing below throws JSONException and ends in the
                    // catch.
                    val json = Gson().toJson(body)

                    val bodyJson = JSONObject(json)

                    val schedulers = bodyJson.getJSONArray("schedulers")

                    // An empty schedulers array adds no rows and sets no adapter, and no message
                    // is shown.
                    for (i in 0 until schedulers.length()) {
                        val scheduler = schedulers.getJSONObject(i)
                        val driverJson = scheduler.getJSONObject("driver")

                        // The wallet comes from the scheduler, not from its driver object.
                        val driver = DriverObject(
                            driverJson.getString("objectId"),
                            driverJson.getString("nickname"),
                            driverJson.getString("username"),
                            driverJson.getString("cartype"),
                            driverJson.getString("carcolor"),
                            driverJson.getString("carplates"),
                            scheduler.getString("wallet"))

                        // The last argument, schedule_date2's iso string, is the date that
                        // goToCheckOut parses to decide on checkout.
                        val trip = Trip(driver, scheduler.getString("city1"), scheduler.getString("city2"),scheduler.getString("leaving_time1"),"",
                            scheduler.getString("leaving_time1"),"", scheduler.getJSONObject("schedule_date2").getString("iso"))

                        listOfTrips.add(trip)
                        // A new adapter is set after each scheduler, so with three schedulers the
                        // list shows one row, then two, then three. The last adapter holds them
                        // all.
                        withContext(Dispatchers.Main){
                            // A copy: the loop goes on adding to listOfTrips while the list shows.
                            val driverAdapter = DriversRecyclerView(ArrayList(listOfTrips), cityObject, this@ChooseDriver)
                            view!!.findViewById<RecyclerView>(R.id.driversRec).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false )
                            view!!.findViewById<RecyclerView>(R.id.driversRec).adapter = driverAdapter
                        }

                    }
                } else withContext(Dispatchers.Main) {
                    // Toasts have to be shown from the main thread
                    Toast.makeText(requireContext(), "something went wrong", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // No connection, a timeout or a reply without a field the list reads
                withContext(Dispatchers.Main) {
                    Toast.makeText(requireContext(), "something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    /**
     * Passes trip, driver and location to the checkout screen, but only when the trip leaves later
     * today; the decision rests on the trip's scheduleDate.
     */
    fun goToCheckOut(driver: DriverObject, trip: Trip, locationEntity: LocationEntity){

        val leavingTime = trip.leavingTime1
        // The leaving time is expected as a clock and a marker split by one space: "3:45 PM" gives
        // "3:45" and "PM". Without a space the [1] index throws.
        val leavingClock = leavingTime!!.split(" ")[0]
        val leavingAmPm = leavingTime.split(" ")[1].uppercase(Locale.getDefault())

        // Parsing "3:45 PM" with "h:mm a" and reading the 24-hour hours field gives 15.
        var leavingHours = SimpleDateFormat("h:mm a", Locale.ENGLISH).parse(leavingTime)!!.hours
        val leavingMinute = leavingClock.split(":")[1].toInt()

        // HH gives a 24-hour clock with the marker appended, such as "15:05 PM", so currentHour is
        // already in 0 to 23.
        val df: DateFormat = SimpleDateFormat("HH:mm a", Locale.ENGLISH)
        val currentDateTime: String = df.format(Date()).toString()

        val currentClock = currentDateTime.split(" ")[0]
        val currentAmPm = currentDateTime.split(" ")[1]

        var currentHour = currentClock.split(":")[0].toInt()
        val currentMinute = currentClock.split(":")[1].toInt()

        // An iso string "…T14:30:00.000Z" is cut to its date part, and then to its day of month.
        val selectedDate = trip.scheduleDate?.split('T')?.get(0)
        val compareDay = selectedDate?.split('-')?.get(2)

        val now = Calendar.getInstance().time
        val today = SimpleDateFormat("dd", Locale.ENGLISH).format(now)

        if (currentHour < 12){
            when(currentAmPm){
                ""-> {
                    currentHour += 12
                }
                ""->{
                    currentHour = currentHour
                }
            }
        }else if (currentHour == 12){
            when(currentAmPm){
                ""->{
                    currentHour = currentHour
                }
                ""->{
                    currentHour = currentHour
                }
            }
        }else{
            when(currentAmPm){
                ""->{
                    currentHour = currentHour
                }
                ""->{
                    if (currentHour == 12) currentHour = currentHour
                    else currentHour -= 12
                }
            }
        }

        if (leavingHours < 12){

            when(leavingAmPm){
                ""->{
                    leavingHours += 12
                }
                ""->{
                    leavingHours = leavingHours
                }
            }
        }else if (leavingHours == 12){
            when(leavingAmPm){
                ""->{
                    leavingHours = leavingHours
                }
                ""->{

                }
            }
        }else{
            when(leavingAmPm){
                ""->{
                    leavingHours = leavingHours
                }
                ""->{
                    if (leavingHours == 12) leavingHours = leavingHours
                    else leavingHours -= 12
                }
            }
        }

        Log.d("onDriverClick", "goToCheckOut: $compareDay  --- $today  --$leavingAmPm")
        Log.d("onDriverClick", "goToCheckOut: $currentHour  --- $leavingHours")

        // Minutes until the trip's scheduled departure; only today's trips take orders.
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        // The pattern matches Z only as a literal letter, so without UTC set here the time would
        // be read as device-local.
        iso.timeZone = TimeZone.getTimeZone("UTC")
        // Throws if scheduleDate is null or lacks the milliseconds part.
        val leaves = iso.parse(trip.scheduleDate!!)!!
        // Formats in the device's zone, so "today" means the local calendar day of the UTC
        // departure.
        val day = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        // Integer division truncates toward zero. A 14:30 departure checked at 14:15 gives 15 and
        // at 14:25 gives 5. With 30 seconds left it gives 0, which counts as already left.
        val minutesLeft = (leaves.time - Date().time) / 60000
        // A trip on any other day gets neither navigation nor a toast.
        if (day.format(leaves) == day.format(Date())){
            if (minutesLeft >= 10) {
                // The safe call skips navigation if the fragment has no view.
                view?.findNavController()?.navigate(ChooseDriverDirections.actionChooseDriverToCheckOut(trip,driver, locationEntity))
            } else if (minutesLeft > 0) Toast.makeText(requireContext(),"driver will be leaving soon", Toast.LENGTH_SHORT).show()
            else Toast.makeText(requireContext(),"driver has already left", Toast.LENGTH_SHORT).show()
        }

    }

}

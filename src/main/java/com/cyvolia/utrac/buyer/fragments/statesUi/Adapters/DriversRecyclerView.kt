/*
 * Binds the Trip entries for one chosen city into driver cards, each showing the driver name,
 * leaving time, a styled route line, car type, wallet and a colour swatch. The city and the
 * ChooseDriver fragment come in through the constructor and are shared by every row. A tap on a
 * card builds a LocationEntity from that city and hands the driver, the trip and the location to
 * the fragment's goToCheckOut.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi.Adapters

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.cyvolia.utrac.buyer.fragments.statesUi.ChooseDriver
import com.cyvolia.utracshop.shop.entites.Cities
import com.cyvolia.utracshop.shop.entites.Trip
import java.util.Locale

/**
 * city is the same for every row, and it supplies the location sent at checkout, not the trip's
 * own city1 or city2.
 */
class DriversRecyclerView(val drivers:List<Trip>, val city: Cities,val fragment:ChooseDriver):RecyclerView.Adapter<DriversRecyclerView.DriverViewHolder>() {


    /**
     * Each child view is looked up once per holder, so rebinding reuses these references; view51
     * is the swatch whose background shows the car colour.
     */
    class DriverViewHolder(val layout: View):RecyclerView.ViewHolder(layout){

        val driverName = layout.findViewById<TextView>(R.id.driverName)
        val driverCard = layout.findViewById<CardView>(R.id.cv)
        val leaving = layout.findViewById<TextView>(R.id.leaving)
        val fromTo = layout.findViewById<TextView>(R.id.fromToText)
        val wallet = layout.findViewById<TextView>(R.id.wallet)
        val ride = layout.findViewById<TextView>(R.id.ride)
        val color = layout.findViewById<View>(R.id.view51)


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriverViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.driver_row, parent,false)
        return DriverViewHolder(item)
    }

    override fun onBindViewHolder(holder: DriverViewHolder, position: Int) {
        // The safe call means a trip with no driver sets a null text here, which the TextView
        // shows as empty.
        holder.driverName.text = drivers[position].driver?.driverName

        holder.leaving.text = drivers[position].leavingTime

        // Each city name gets a colour span over its full length, so city1 and city2 must be
        // non-null here because their lengths are read with !!.
        var fromCity = SpannableStringBuilder(drivers[position].city1)
        val fromCityColor = ForegroundColorSpan(Color.parseColor("#B20000"))
        val bold = StyleSpan(Typeface.BOLD)
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the name would take the colour,
        // while text appended at the end would not.
        fromCity.setSpan(fromCityColor, 0, drivers[position].city1!!.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        var toCity = SpannableStringBuilder(drivers[position].city2)
        val toCityColor = ForegroundColorSpan(Color.parseColor("#B20000"))
        toCity.setSpan(toCityColor, 0, drivers[position].city2!!.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The fixed word "To" is two characters long, so spans from 0 to 2 cover all of it in grey
        // and bold.
        val to = SpannableStringBuilder("To")
        val toOrFor = ForegroundColorSpan(Color.parseColor("#707070"))

        to.setSpan(toOrFor, 0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        to.setSpan(bold, 0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // TextUtils.concat keeps each part's spans. For example, city1 "Amman" and city2 "Irbid"
        // give "Amman To Irbid", with both names coloured and "To" grey and bold.
        val fromTo = TextUtils.concat(fromCity," ",to," ", toCity)
        holder.fromTo.text = fromTo


        holder.leaving.text = drivers[position].leavingTime

        // Both the colour and the car type stay null when the trip has no driver.
        var color : String? = drivers[position].driver?.driverCarColor
        var rideType : String? = drivers[position].driver?.driverCarType
        holder.ride.text = rideType
        holder.wallet.text = drivers[position].driver?.driverWallet
        // The match ignores case because of lowercase. A null or unlisted colour clears the swatch
        // background.
        when(color?.lowercase(Locale.getDefault())){


            "white" ->{

                holder.color.setBackgroundResource(R.color.white)
            }
            "black" -> {
                holder.color.setBackgroundResource(R.color.black)
            }
            "purple" -> {
                holder.color.setBackgroundResource(R.color.quantum_purple)
            }
            "green" -> {
                holder.color.setBackgroundResource(R.color.green)
            }
            "blue" -> {
                holder.color.setBackgroundResource(R.color.bluenew)
            }
            "red" -> {
                holder.color.setBackgroundResource(R.color.red)
            }
            "pink" -> {
                holder.color.setBackgroundResource(R.color.quantum_pink)
            }
            "brown" -> {
                holder.color.setBackgroundResource(R.color.quantum_brown)
            }
            "silver" -> {
                holder.color.setBackgroundResource(R.color.silver)

            }
            "orange" -> {
                holder.color.setBackgroundResource(R.color.orange)
            }
            "gold" -> {
                holder.color.setBackgroundResource(R.color.gold)
            }
            "champagne" -> {
                holder.color.setBackgroundResource(R.color.champagne)
            }
            else -> {
                // Resource 0 removes any background, so a recycled row does not keep the previous
                // driver's swatch.
                holder.color.setBackgroundResource(0)
            }

        }

        // The LocationEntity is built only when the card is tapped: the city's name fills title,
        // description and area, and the city's LatLng fills location.
        holder.driverCard.setOnClickListener {
            val location = LocationEntity()
            location.location = city.location
            location.title = city.name
            location.description = city.name
            location.area = city.name

            // goToCheckOut receives the driver, its trip and the city location, in that order.
            fragment.goToCheckOut(drivers[position].driver!!,drivers[position], location)
        }

    }

    /**
     * One card per trip.
     */
    override fun getItemCount(): Int {
        return drivers.size
    }


}

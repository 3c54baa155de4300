/*
 * Shows shops as RecyclerView cards with name, category, Glide-loaded images, today's opening
 * hours and a closed overlay. Each bind reads the current weekday and hour, picks that day's entry
 * from the shop's openingHours, and splits it into open and close times. Tapping a card passes the
 * shop's details to the OnCardClicked callback. getMarketData separately runs the "getShopMenu"
 * Parse cloud function and replaces a card's image with one taken from the shop's menu.
 */
package com.cyvolia.utrac.buyer.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.ShopSubCategoryEntity
import com.cyvolia.utrac.buyer.fragments.ListOfShopsFragment
import com.maf.android.share.ui.base.recyclerview.PaginationRecyclerAdapter
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseGeoPoint
import com.parse.ParseObject
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.shops_list_new_layout.view.*
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * listOfShops backs the adapter, so getItemCount is its size and positions index straight into it.
 */
class ListOfShopsAdapter(private var listOfShops: ArrayList<ShopSubCategoryEntity>,
                         private val fragment: ListOfShopsFragment,
                         var onCardClicked: OnCardClicked
                        ) :
        PaginationRecyclerAdapter<RecyclerView.ViewHolder>() {
    /**
     * Overwritten on every bind, so it holds whichever holder was bound last.
     */
    private lateinit var shopsViewHolder: ShopsViewHolder
    /**
     * dayOfWeek and currentHour are set in onCreateViewHolder but set again in onBindViewHolder
     * before being read, so the bind-time values are the ones used.
     */
    private var dayOfWeek = "Sunday"
    private var currentHour: Int = 0
    class ShopsViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        val shopIcon: ImageView = itemView.shop_main_image
        val shopName: TextView = itemView.shop_name
        val shopCategory: TextView = itemView.shop_cat_name
        val preparedTime: TextView = itemView.delivery_time_text
        val delivery_fee: TextView = itemView.delivery_fee_text
        val rateStars: ImageView = itemView.rate
        val voteNumber: TextView = itemView.votesNumber

        val closedText: TextView = itemView.closedText
        val closeLayout: View = itemView.closedLay
        val shopSmallIcon: ImageView = itemView.imageView128
        /**
         * Captured from the inflated layout so a recycled holder can restore the layout's text
         * after "open within 1 hour" replaced it.
         */
        val closedDefaultText: CharSequence = itemView.closedText.text



    }

    /**
     * Receives the shop's object id, name, background photo, icon, location and user id.
     */
    interface OnCardClicked{
        fun onCardClicked(shopID:String,shopName:String,shopImg:String,shopIcon:String,shopLoc:ParseGeoPoint,shopUserId:String)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.shops_list_new_layout, parent, false)
        // Day and hour are captured when a view holder is created and refreshed again on each
        // bind.
        val c = Calendar.getInstance()
        val day = c.get(Calendar.DAY_OF_WEEK)
        currentHour = c.get(Calendar.HOUR_OF_DAY)
        when (day) {
            Calendar.SUNDAY -> dayOfWeek = "Sunday"
            Calendar.MONDAY -> dayOfWeek = "Monday"
            Calendar.TUESDAY -> {
                Log.i("testDay","Tuesday")
                dayOfWeek = "Tuesday"
            }
            Calendar.WEDNESDAY -> {
                Log.i("testDay","Wednesday")
                dayOfWeek = "Wednesday"
            }
            Calendar.THURSDAY -> {
                Log.i("testDay","Thursday")
                dayOfWeek = "Thursday"
            }
            Calendar.FRIDAY -> {
                Log.i("testDay","Friday")
                dayOfWeek = "Friday"
            }
            Calendar.SATURDAY -> {
                Log.i("testDay","Saturday")
                dayOfWeek = "Saturday"
            }

        }
        return ShopsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfShops.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listOfShops[position]
        // The cast holds because onCreateViewHolder only ever creates ShopsViewHolder.
        val shopsViewHolder = holder as ShopsViewHolder
        this.shopsViewHolder = shopsViewHolder
        shopsViewHolder.shopName.text = item.shopName
        shopsViewHolder.shopCategory.text = item.subCategory
        // The click listener passes this bind-time icon value, not any later change to item.icon.
        val shopIcon = item.icon
        Log.i("testHours",item.openingHours["Thursday"].toString())
        Log.i("testCurrentHour","$currentHour  hh")

        Glide.with(holder.itemView.context).load(item.backgroundPhoto).into(shopsViewHolder.shopIcon)
        Glide.with(holder.itemView.context).load(item.icon).into(shopsViewHolder.shopSmallIcon)

        holder.itemView.setOnClickListener {
            // Reads the list at click time with the position captured at bind, and location must
            // be non-null because of the !! assertion.
            val obj = listOfShops[position]
            onCardClicked.onCardClicked(obj.marketObjectID,obj.shopName,obj.backgroundPhoto,shopIcon, obj.location!!,item.shopUserId)
        }

        val now = Calendar.getInstance()
        currentHour = now.get(Calendar.HOUR_OF_DAY)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array,
        // e.g. Wednesday = 4 gives index 3.
        dayOfWeek = arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")[now.get(Calendar.DAY_OF_WEEK) - 1]
        val data = item.openingHours
        // A well-formed entry has a two-digit hour at offsets 0 and 6, e.g.
        // "09:00-17:30" gives open "09:00" (hour 9) and close "17:30" (hour 17).
        val todayOpeningHours = data[dayOfWeek].toString()
        val openHour = todayOpeningHours.take(5)
        val closeHour = todayOpeningHours.drop(6)
        val closeHourInt = closeHour.take(2).toIntOrNull() ?: 0
        // A non-numeric hour falls back to -1, which can never land in the 0..1 range checked
        // below.
        val openHourInt = (openHour.take(2).toIntOrNull() ?: -1) + 0

        // Renders e.g. "09:00 : 17:30".
        holder.itemView.findViewById<TextView>(R.id.textView236).text = "$openHour : $closeHour"
        if (item.isClosed)
        {
            shopsViewHolder.closeLayout.visibility = View.VISIBLE
            shopsViewHolder.closedText.visibility = View.VISIBLE
            // Open hour 10 at current hour 9 gives 1, and 9 at 9 gives 0, so both show "open
            // within 1 hour". Open hour 8 at current hour 9 gives -1, so the default text is kept.
            val hoursUntilOpen = openHourInt - currentHour
            if (hoursUntilOpen in 0..1){
                shopsViewHolder.closedText.text = "open within 1 hour"
            } else {
                // Resets the text, since the holder may be reused from a shop that showed the
                // within-an-hour message.
                shopsViewHolder.closedText.text = shopsViewHolder.closedDefaultText
            }
        }
        else
        {
            shopsViewHolder.closeLayout.visibility = View.GONE
            shopsViewHolder.closedText.visibility = View.GONE
        }

    }
    /**
     * Runs asynchronously. On a map response, it takes the "image" of the fourth menu entry when
     * there are more than three, else the first entry, else "noImage". It stores that on item.icon
     * and loads it into the given holder's shopIcon.
     */
    fun getMarketData(marketId: String,shopsViewHolder: ShopsViewHolder,item: ShopSubCategoryEntity,position: Int){
        val params = HashMap<String, Any>()
        params["market_id"] = marketId
        var imgt:String = "noImage"
        Log.i("imageTest",imgt)
        ParseCloud.callFunctionInBackground("getShopMenu", params, FunctionCallback<Any?> { obj, e ->
            if (obj != null && e == null) {
                // A list response, an error or a null result leaves the card unchanged.
                if (obj !is java.util.ArrayList<*>)
                {
                    val result = obj as HashMap<String, Any>
                    val cats = result["menu"] as ArrayList<*>
                    Log.i("shopMenuTest",cats.size.toString())
                    imgt = if (cats.size > 3){
                        if (cats[3] != null)
                            (cats[3] as ParseObject).getString("image")
                        else
                            "noImage"
                    }
                    else {
                        if (cats.isNotEmpty() && cats[0] != null)
                            (cats[0] as ParseObject).getString("image")
                        else
                            "noImage"
                    }

                    // Changing the entity means later binds load this image into the small icon
                    // through Glide.
                    item.icon = imgt
                    Picasso.get().load(item.icon).into(shopsViewHolder.shopIcon)


                }

            }
        })
    }

}

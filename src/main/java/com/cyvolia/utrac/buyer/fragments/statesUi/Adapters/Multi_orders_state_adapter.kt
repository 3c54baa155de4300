/*
 * Displays a list of orders as rows built from the row_state_multi_dialog layout. Each row's
 * sender and receiver details come from its OrderEntity. The driver name and leaving time come
 * from the single DriverObject and Trip passed to the constructor, so every row shows the same
 * driver and trip. ViewHolder looks up the row's views once when the holder is made, and
 * onBindViewHolder fills them for each position.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.OrderEntity
import com.cyvolia.utrac.buyer.fragments.statesUi.checkOut
import com.cyvolia.utracshop.shop.entites.DriverObject
import com.cyvolia.utracshop.shop.entites.Trip

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Multi_orders_state_adapter(
    val fragment: checkOut,
    val list: ArrayList<OrderEntity>,
    val driverObject: DriverObject, val trip: Trip
) : RecyclerView.Adapter<Multi_orders_state_adapter.ViewHolder>() {

    /**
     * Keeps the row's view references so that binding a recycled holder does not repeat the
     * findViewById lookups.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val pickUpAddress = view.findViewById<TextView>(R.id.pickUp)
        val dropOffAddress = view.findViewById<TextView>(R.id.dropOff)
        val shopName = view.findViewById<TextView>(R.id.shop_name_text)
        val shopPhone = view.findViewById<TextView>(R.id.shopPhone)
        val orderTime = view.findViewById<TextView>(R.id.order_time2)
        val leavingTime = view.findViewById<TextView>(R.id.leavingTime)
        val orderPrice = view.findViewById<TextView>(R.id.multi_order_price)
        val deliveryFee = view.findViewById<TextView>(R.id.multi_delivery_price)
        val recipentName = view.findViewById<TextView>(R.id.reciepeint_multi_name)
        val recipentNumber = view.findViewById<TextView>(R.id.reciepeint_multi_phone)
        val transportOpt = view.findViewById<TextView>(R.id.transport_multi)
        val driverName = view.findViewById<TextView>(R.id.driver_multi_name)
        /**
         * The arrow's image is picked in onBindViewHolder from the device language.
         */
        val arrow = view.findViewById<ImageView>(R.id.imageView8)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_state_multi_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Position stays below list.size because getItemCount reports list.size.
        val item = list[position]

        val lang = Locale.getDefault().language
        // Compares the locale's language code, so only Arabic gets arrow_ar. Both branches set an
        // image, so a recycled holder never keeps the arrow from an earlier bind.
        if (lang == "ar") {
            holder.arrow.setImageResource(R.drawable.arrow_ar)
        } else {
            holder.arrow.setImageResource(R.drawable.line_location)
        }

        // The order time shows today's date at bind time, formatted year-month-day, not a time
        // stored on the order. It is worked out again on every bind.
        val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

        holder.pickUpAddress.text = item.senderFullAddress
        holder.dropOffAddress.text = item.receiverFullAddress
        holder.shopName.text = item.senderName
        holder.shopPhone.text = item.senderPhoneNumber
        holder.orderTime.text = currentDate
        holder.orderPrice.text = item.priceValue
        holder.deliveryFee.text = item.deliveryValue
        holder.recipentName.text = item.receiverName
        holder.recipentNumber.text = item.receiverPhoneNumber
        // Every row gets the same fixed payment text, whatever the order holds.
        holder.transportOpt.text = "cash"


        // Driver and trip are shared by all rows, so these two fields are the same at every
        // position.
        holder.driverName.text = driverObject.driverName
        holder.leavingTime.text = trip.leavingTime1

    }


    override fun getItemCount(): Int {
        return list.size
    }


}

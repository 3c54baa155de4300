/*
 * Shows orders as numbered rows with the order price, the delivery fee and their sum. Each amount
 * carries the currency of the country saved in preferences under "Country". Every bind reads that
 * preference and looks up the CountryProfile again.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi.Adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.OrderEntity
import com.cyvolia.utrac.main.data.CountryProfile
import com.cyvolia.utrac.signup.helpers.ConfigPreferences

class MultipleOrdersAdapter (
    val activity: Activity,
    val items: ArrayList<OrderEntity>
): RecyclerView.Adapter<MultipleOrdersAdapter.OrdersViewHolder>() {
    class OrdersViewHolder(val layout:ConstraintLayout): RecyclerView.ViewHolder(layout){

        val orderPrice = layout.findViewById<TextView>(R.id.orderPrice)
        val deliveryFee = layout.findViewById<TextView>(R.id.deliverFee)
        val totalAmount = layout.findViewById<TextView>(R.id.totalAmount)
        val orderNumber = layout.findViewById<TextView>(R.id.orderIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdersViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_orders_multiple,parent,false) as ConstraintLayout
        return OrdersViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrdersViewHolder, position:Int) {

        // The stored country name selects the CountryProfile whose currency text is appended to
        // each amount.
        val countrySP = ConfigPreferences.getPreferences(activity)
        val countryn = ConfigPreferences.getString(countrySP,"Country")
        val curanc = CountryProfile.getInsrtance(activity, countryn)


        // Labels are 1-based, so position 0 shows "Order 1".
        val nn = position + 1

        holder.orderNumber.text = "Order $nn"
        // These are string joins with no space before the currency, unlike the total below.
        holder.orderPrice.text = items[position].orderPrice + curanc.currency
        holder.deliveryFee.text = items[position].deliveryValue + curanc.currency
        holder.totalAmount.text = (items[position].orderPrice.toDouble() + items[position].deliveryValue.toDouble()).toString() + " ${curanc.currency}"
    }

    override fun getItemCount(): Int {
        return items.size
    }
}

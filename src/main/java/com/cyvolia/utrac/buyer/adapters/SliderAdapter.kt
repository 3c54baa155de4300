/*
 * Feeds a list of Offers into an auto-image slider. getCount and onBindViewHolder read the shared
 * offers list and write each offer's title and details into the holder's text views. renewItems,
 * deleteItem and addItem change that list, then call notifyDataSetChanged so the slider redraws.
 */
package com.cyvolia.utrac.buyer.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.Offers
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderAdapter(arrayList: ArrayList<Offers>)
    : SliderViewAdapter<SliderAdapter.SliderAdapterVH>() {

    /**
     * Every read and edit in this adapter goes through this one list, and renewItems replaces it
     * outright.
     */
    var offers: ArrayList<Offers> = arrayList

    override fun getCount(): Int {
        return offers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?): SliderAdapterVH {
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.offer_slider, null)

        return SliderAdapterVH(inflate)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH?, position: Int) {
        // position must lie in 0 until getCount(). Only the two text views are set here; the
        // holder's image views are not touched.
        val sliderItem = offers[position]

        viewHolder?.title?.text = sliderItem.offerTitle

        viewHolder?.details?.text = sliderItem.offerDetails
    }

    fun renewItems(sliderItems: List<Offers>) {
        offers = sliderItems as ArrayList<Offers>
        notifyDataSetChanged()
    }

    /**
     * For three offers, valid positions are 0 to 2. Removing one shifts every later offer down by
     * one.
     */
    fun deleteItem(position: Int) {
        offers.removeAt(position)
        notifyDataSetChanged()

    }

    /**
     * Passing null throws a NullPointerException at the !! before the list changes.
     */
    fun addItem(sliderItem: Offers?) {
        offers.add(sliderItem!!)
        notifyDataSetChanged()

    }

    /**
     * Looks up the four child views once per inflated layout, so binding only has to set text.
     */
    class SliderAdapterVH(itemView: View) : ViewHolder(itemView) {
        var imageViewBackground: ImageView = itemView.findViewById(R.id.backgroundImage)

        var details: TextView = itemView.findViewById(R.id.details)

        var title: TextView = itemView.findViewById(R.id.title)

        var shopIcon: ImageView = itemView.findViewById(R.id.shopIcon)

        var itemViewL: View = itemView

    }
}

/*
 * Shows ShopItem rows in a RecyclerView for ShopsFragment, each with a title, a category and an
 * image that Picasso loads. Tapping a row passes the item at that position to the fragment's
 * shopPressed. setList replaces the contents of the list the adapter was built with. getList
 * returns that same instance, so changes made through it reach the adapter without any
 * notification.
 */
package com.cyvolia.utrac.buyer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.ShopItem
import com.cyvolia.utrac.buyer.fragments.ShopsFragment
import com.squareup.picasso.Picasso

class ShopAdapter(private val fragment: ShopsFragment, private val myDataset: ArrayList<ShopItem>) : RecyclerView.Adapter<ShopAdapter.ShopViewHolder>() {

    class ShopViewHolder(val layout: ConstraintLayout) : RecyclerView.ViewHolder(layout)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.view_shop, parent, false) as ConstraintLayout
        return ShopViewHolder(inflater)
    }

    override fun onBindViewHolder(holder: ShopViewHolder, position: Int) {
        val item = myDataset[position]
        holder.layout.findViewById<TextView>(R.id.titleText).text = item.title
        holder.layout.findViewById<TextView>(R.id.categoryText).text = item.category
        if (item.image != null) {
            Picasso.get().load(item.image).into(holder.layout.findViewById<ImageView>(R.id.shopImage))
        } else {
            // A recycled view may still hold a pending load or the previous row's picture.
            // Cancelling the request and clearing the drawable stops an earlier shop's image from
            // showing on an item that has none.
            val shopImage = holder.layout.findViewById<ImageView>(R.id.shopImage)
            Picasso.get().cancelRequest(shopImage)
            shopImage.setImageDrawable(null)
        }
        // The item is read at click time, using the position captured when the row was bound.
        holder.layout.setOnClickListener { fragment.shopPressed(myDataset[position]) }
    }

    fun setList(myDataset: ArrayList<ShopItem>) {
        this.myDataset.clear()
        this.myDataset.addAll(myDataset)
        notifyDataSetChanged()
    }

    fun getList(): ArrayList<ShopItem> {
        return myDataset
    }

    override fun getItemCount() = myDataset.size

}

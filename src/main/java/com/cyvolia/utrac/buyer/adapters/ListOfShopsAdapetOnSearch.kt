/*
 * Lists shops in search results, binding each shop's name, sub-category and icon from listOfShops
 * by position. A tap passes the shop's market object id, name, background photo, icon, geo
 * location and owner user id to the OnCardClicked listener.
 */
package com.cyvolia.utrac.buyer.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.ShopSubCategoryEntity
import com.cyvolia.utrac.buyer.fragments.SearchFragment
import com.maf.android.share.ui.base.recyclerview.PaginationRecyclerAdapter
import com.parse.ParseGeoPoint
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.shops_on_search.view.*

import java.util.ArrayList

class ListOfShopsAdapetOnSearch(private var listOfShops: ArrayList<ShopSubCategoryEntity>, private var fragment: SearchFragment, var onCardClicked: OnCardClicked) : PaginationRecyclerAdapter<RecyclerView.ViewHolder>() {

    private lateinit var shopsViewHolder: ShopsViewHolder

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.shops_on_search, parent, false)
        return ShopsViewHolder(layoutView)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = listOfShops[position]
        // Only ShopsViewHolder is created by onCreateViewHolder, so the cast holds for every row.
        shopsViewHolder = holder as ShopsViewHolder
        shopsViewHolder.shopName.text = item.shopName
        shopsViewHolder.shopCategory.text = item.subCategory
        if (item.icon !=null){
            Picasso.get().load(item.icon).into(shopsViewHolder.shopIcon)
        } else {
            // The pending Picasso load is cancelled before clearing, so a recycled row does not
            // later show the icon of a shop it no longer displays.
            Picasso.get().cancelRequest(shopsViewHolder.shopIcon)
            shopsViewHolder.shopIcon.setImageDrawable(null)
        }
        holder.itemView.setOnClickListener {
            // Most fields are read again from listOfShops at click time by the position captured
            // at bind, but shopUserId comes from the item captured at bind.
            onCardClicked.onCardClicked(listOfShops[position].marketObjectID,listOfShops[position].shopName,listOfShops[position].backgroundPhoto,
                listOfShops[position].icon,listOfShops[position].location,item.shopUserId)
        }
    }

    override fun getItemCount(): Int {
        return listOfShops.size
    }

    class ShopsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val shopIcon : ImageView = itemView.imageView111
        val shopName : TextView = itemView.shop_name
        val shopCategory : TextView = itemView.shop_cat_name

    }

    /**
     * The listener receives the shop's location as a Parse geo point, taken from the entity's
     * location field.
     */
    interface OnCardClicked{
        fun onCardClicked(shopID: String,shopName : String,shopImg : String, shopIcon : String , shopLoc :ParseGeoPoint ,shopUserId: String)
    }

}

/*
 * Renders the popular shops as cards showing an icon and a name. When a card is tapped, it reports
 * the shop's id, name, background image, icon, location, closed state and owner user id through
 * the OnCardClicked callback. The list passed to the constructor is used as it is, and its size
 * sets the number of cards.
 */
package com.cyvolia.utrac.buyer.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.PopularShopsEntity
import com.cyvolia.utrac.buyer.fragments.ShopsMainFragment
import com.parse.ParseGeoPoint
import com.squareup.picasso.Picasso

class PopularShopsAdapter(
    private val popularShops: ArrayList<PopularShopsEntity>,
    var context: Activity,
    private val fragment: ShopsMainFragment,
    var onCardClicked: OnCardClicked
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Overwritten on each bind and therefore holds only the last bound holder.
     */
    private lateinit var shopViewHolder: ShopsViewHolder

    interface OnCardClicked {
        fun onCardClicked(
            shopID: String,
            shopName: String,
            shopImg: String,
            shopIcon: String,
            shopLoc: ParseGeoPoint,
            isClosed: Boolean,
            shopUserId : String
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ShopsViewHolder(
            LayoutInflater
                .from(parent.context).inflate(R.layout.popular_shops_layout, parent, false)
        )
    }

    override fun getItemCount() = popularShops.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val fullShop = popularShops[position]
        shopViewHolder = holder as ShopsViewHolder

        // A null icon cancels any in-flight Picasso request and clears the image so recycled cards
        // don't keep a previous shop's icon.
        if(fullShop.icon != null){
            Picasso.get().load(fullShop.icon).into(shopViewHolder.shopIcon)
        } else {
            Picasso.get().cancelRequest(shopViewHolder.shopIcon)
            shopViewHolder.shopIcon.setImageDrawable(null)
        }

        shopViewHolder.shopName.text = fullShop.shop

        // The first five values are read again from the list at this position when the card is
        // tapped, while the closed flag and user id come from the entity captured at bind time.
        holder.itemView.setOnClickListener {
            val pos = popularShops[position]
            onCardClicked.onCardClicked(
                pos.marketObjectID ,
                pos.shop,
                pos.backgroundImage,
                pos.icon,
                pos.location,
                fullShop.getIsClosed(),
                fullShop.shopUserId
            )
        }
    }

    /**
     * Looks up the icon and name views once when the holder is created, so binding only fills them
     * in.
     */
    class ShopsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shopIcon: ImageView = itemView.findViewById(R.id.popularShopIcon)
        val shopName: TextView = itemView.findViewById(R.id.popularShopName)

    }
}

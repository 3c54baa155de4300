/*
 * Shows each PastOrdersEntity as a card with the shop icon, a title and the order total in the
 * user's local currency. On every bind it reads the country code stored under "Country" in the
 * preferences and resolves a CountryProfile, whose currency is appended to the total. Tapping a
 * card passes the shop's id, name, background image, icon, location, past Order2Entity list and
 * shop user id to the OnCardClicked callback supplied by the caller.
 */
package com.cyvolia.utrac.buyer.adapters

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.Order2Entity
import com.cyvolia.utrac.buyer.entities.PastOrdersEntity
import com.cyvolia.utrac.buyer.fragments.ShopsMainFragment
import com.cyvolia.utrac.main.data.CountryProfile
import com.cyvolia.utrac.signup.helpers.ConfigPreferences
import com.parse.ParseGeoPoint
import com.squareup.picasso.Picasso
import java.util.Locale

class PastOrdersAdapter(
    private val pastOrders: ArrayList<PastOrdersEntity>,
    var context: Activity,
    private val fragment: ShopsMainFragment,
    var onCardClicked: OnCardClicked
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reassigned on every bind, so it only ever refers to the most recently bound holder.
     */
    private lateinit var pastOrdersViewHolder: PastOrdersViewHolder

    /**
     * Implemented by the caller to open a shop with the orders previously placed there.
     */
    interface OnCardClicked {
        fun onCardClicked(
            shopID: String,
            shopName: String,
            shopImg: String,
            shopIcon: String,
            shopLoc: ParseGeoPoint,
            pastOrder: ArrayList<Order2Entity>,
            shopUserId : String

        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PastOrdersViewHolder(
            LayoutInflater
                .from(parent.context).inflate(R.layout.recent_layout, parent, false)
        )
    }

    override fun getItemCount() = pastOrders.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Looked up again on every bind, so a changed country setting shows up once rows are
        // redrawn.
        val countryCoded : String? = ConfigPreferences.getString(ConfigPreferences.getPreferences(context) , "Country")
        val countryProfile : CountryProfile? = CountryProfile.getInsrtance(context, countryCoded)

        val fullOrderPosition = pastOrders[position]
        pastOrdersViewHolder = holder as PastOrdersViewHolder
        // Without an icon, any pending load is cancelled and the image is cleared, so a recycled
        // card does not show another shop's icon or receive a late download.
        if(fullOrderPosition.icon != null){
            Picasso.get().load(fullOrderPosition.icon).into(pastOrdersViewHolder.orderIcon)
        } else {
            Picasso.get().cancelRequest(pastOrdersViewHolder.orderIcon)
            pastOrdersViewHolder.orderIcon.setImageDrawable(null)
        }
        Log.i("fullOrderPosition","${fullOrderPosition.title}")
        pastOrdersViewHolder.itemName.text = fullOrderPosition.title

        // For example, a total of 12.5 is shown as "12.50" followed by a space and the currency.
        // The profile must resolve, or the non-null assertion throws.
        pastOrdersViewHolder.orderTotal.text =
            StringBuilder().append(String.format(Locale.ENGLISH, "%.2f", fullOrderPosition.totalPrice)).append(" ").append(countryProfile!!.currency).toString()
        // The entity captured at bind time is sent, not one re-read when the card is tapped.
        holder.itemView.setOnClickListener {
            onCardClicked.onCardClicked(
                fullOrderPosition.marketObjectID ,
                fullOrderPosition.shop,
                fullOrderPosition.backgroundImage,
                fullOrderPosition.icon,
                fullOrderPosition.shopLocation,
                fullOrderPosition.orders,
                fullOrderPosition.shopUserId

                )
        }
    }

    class PastOrdersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val orderIcon: ImageView = itemView.findViewById(R.id.imageView2)
        val orderTotal: TextView = itemView.findViewById(R.id.orderTotal)
        val itemName : TextView = itemView.findViewById(R.id.itemName)

    }
}

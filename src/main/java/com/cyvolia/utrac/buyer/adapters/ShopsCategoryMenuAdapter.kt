/*
 * Binds a list of shop menu items to RecyclerView cards that show each item's title, price, image
 * and order count, with add and remove buttons. onCreateViewHolder inflates the card layout, and
 * onBindViewHolder fills it from the item at its position and sets up its click handlers. A button
 * click changes that item's count in place and passes the new count and total price to the hosting
 * ShopsMenuFragment's cart methods. It then calls notifyItemChanged so the row is bound again with
 * the new count. Items that have options are not counted here: their add button sends the item as
 * JSON to an ItemDetailsBottomSheet, and a tap on the card itself goes to the OnCardClicked
 * callback.
 */
package com.cyvolia.utrac.buyer.adapters

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.ShopMenuEntity
import com.cyvolia.utrac.buyer.fragments.ItemDetailsBottomSheet
import com.cyvolia.utrac.buyer.fragments.ShopsMenuFragment
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

/**
 * The click handlers change count on the entities in shopMenu itself, so the list always holds the
 * current counts.
 */
class ShopsCategoryMenuAdapter(private val shopMenu: ArrayList<ShopMenuEntity>, var context: Activity,private var fragment: ShopsMenuFragment, var onCardClicked: OnCardClicked): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The owner implements this to react to a tap anywhere on a card; it receives the entity at
     * the tapped position.
     */
    interface OnCardClicked {
        fun onCardClicked(shopMenu: ShopMenuEntity)
    }

    /**
     * Each bind reassigns this to the holder being bound, and the click handlers below read it.
     */
    private lateinit var shopMenuViewHolder: ShopMenuViewHolder

    /**
     * Looks up the views of one shop_menu_card2 card once, when the holder is created.
     */
    class ShopMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val countLayout: ConstraintLayout = itemView.findViewById(R.id.countLayout)
        val add2Btn: Button = itemView.findViewById(R.id.add2Btn)
        val subBtn: Button = itemView.findViewById(R.id.subBtn)
        val numOfItems: TextView = itemView.findViewById(R.id.numOfOrders)
        val itemIcon: ImageView = itemView.findViewById(R.id.itemImg)
        val itemName: TextView = itemView.findViewById(R.id.itemName)
        val itemPrice: TextView = itemView.findViewById(R.id.itemPrice)
        val addBtn: TextView = itemView.findViewById(R.id.addBtn)
        val cardView: CardView = itemView.findViewById(R.id.cv)
        val blueView: View = itemView.findViewById(R.id.view54)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val layoutInflator = LayoutInflater.from(parent.context)
        val view = layoutInflator.inflate(R.layout.shop_menu_card2, parent, false)
        viewHolder = ShopMenuViewHolder(view)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return shopMenu.size
    }

    /**
     * Visibility is set in stages, and later blocks override earlier ones: with no options, a
     * count of 0 shows only addBtn and a count of 2 shows the counter and hides addBtn.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var item = shopMenu[position]

        shopMenuViewHolder = holder as ShopMenuViewHolder

        val count = item.count
        Log.i("countTest",count.toString())
        shopMenuViewHolder.numOfItems.text = count.toString()
        shopMenuViewHolder.itemName.text = item.title
        // Shows two decimals and a currency suffix, for example a price of 3.5 becomes "3.50 JDs".
        shopMenuViewHolder.itemPrice.text = String.format("%.2f",item.price)+" JDs"

        if (item.options.size > 0){
            shopMenuViewHolder.countLayout.visibility = View.VISIBLE
            shopMenuViewHolder.addBtn.visibility = View.VISIBLE
            shopMenuViewHolder.blueView.visibility = View.VISIBLE
        }

        if (item.count == 0){
            shopMenuViewHolder.countLayout.visibility = View.GONE
            shopMenuViewHolder.addBtn.visibility = View.VISIBLE
            shopMenuViewHolder.numOfItems.text = ""
            shopMenuViewHolder.blueView.visibility = View.GONE

        } else {
            shopMenuViewHolder.countLayout.visibility = View.VISIBLE
            shopMenuViewHolder.addBtn.visibility = View.GONE
            shopMenuViewHolder.numOfItems.text = count.toString()
            shopMenuViewHolder.blueView.visibility = View.VISIBLE
        }

        shopMenuViewHolder.addBtn.setOnClickListener {
            // items with options are configured in the details sheet instead
            if (item.options.size > 0){
                // The whole entity is serialized with Gson and passed under "item_details" for the
                // sheet to read.
                val options: String = Gson().toJson(item)
                val bottomSheet = ItemDetailsBottomSheet()
                val bundle = Bundle()
                bundle.putString("item_details", options)
                bottomSheet.arguments = bundle
                bottomSheet.show(fragment.parentFragmentManager, "item details")
            } else {
                // A count of 2 at a price of 1.50 becomes 3, and a total of 4.50 goes to
                // addToCart.
                item.count += 1

                val price = item.count * item.price
                fragment.addToCart(item,item.count, price)
                // Rebinding the row reruns the visibility rules, which swap addBtn for the counter
                // once the count is at least 1.
                notifyItemChanged(position)
            }
        }

        shopMenuViewHolder.add2Btn.setOnClickListener {
            item.count += 1

            val price = item.count * item.price
            fragment.addToCart(item,item.count, price)
            notifyItemChanged(position)
        }

        shopMenuViewHolder.subBtn.setOnClickListener {
            item.count -= 1

            // removeFromCart gets the count after the decrement and that count's total, for
            // example 3 at 1.50 becomes 2 and 3.00.
            val price = item.count * item.price
            fragment.removeFromCart(item,item.count, price)

            notifyItemChanged(position)
            if (count < 1){
                shopMenuViewHolder.addBtn.visibility = View.VISIBLE
                shopMenuViewHolder.countLayout.visibility = View.GONE
                notifyItemChanged(position)
            }
        }

        // load the image with the creator class
        if (item.image != null){
            val imgUri = item.image
            val imgLoader: RequestCreator = Picasso.get().load(imgUri)
            imgLoader.into(shopMenuViewHolder.itemIcon)
        } else {
            // Cancels any pending load and clears the image, so a recycled card does not keep the
            // previous item's picture.
            Picasso.get().cancelRequest(shopMenuViewHolder.itemIcon)
            shopMenuViewHolder.itemIcon.setImageDrawable(null)
        }

        holder.itemView.setOnClickListener {
            // Looks up the item again by the position captured when the row was bound.
            val shopsMenu = shopMenu[position]
            onCardClicked.onCardClicked(shopsMenu)
        }

        if(item.count >= 1) {
            shopMenuViewHolder.countLayout.visibility = View.VISIBLE
        }

        // This runs last, so items with options always end with addBtn shown and the counter
        // hidden, whatever their count.
        if (item.options.size > 0){
            shopMenuViewHolder.countLayout.visibility = View.GONE
            shopMenuViewHolder.addBtn.visibility = View.VISIBLE
        }

    }



}

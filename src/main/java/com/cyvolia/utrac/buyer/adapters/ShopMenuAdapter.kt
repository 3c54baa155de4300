/*
 * Shows a vertical list of shop menu categories, each row holding a horizontal list of that
 * category's items drawn by ShopsCategoryMenuAdapter. Binding a row filters the activity's
 * shopMenuList by category name and stores the result in the activity's filteredMenu. The
 * past-order loop and the inner adapter then both read that field, so the filter has to run first
 * on each bind. When isOrders is set, matching past orders are pushed into the fragment's cart
 * during binding. Tapping a card serializes the item with Gson and opens ItemDetailsBottomSheet,
 * while showItemDetails builds its own dialog that adds the chosen count to the cart through the
 * same fragment.
 */
package com.cyvolia.utrac.buyer.adapters

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.Order2Entity
import com.cyvolia.utrac.buyer.entities.ShopCategoriesEntity
import com.cyvolia.utrac.buyer.entities.ShopMenuEntity
import com.cyvolia.utrac.buyer.fragments.ItemDetailsBottomSheet
import com.cyvolia.utrac.buyer.fragments.ShopsMenuFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.squareup.picasso.Picasso

class ShopMenuAdapter(
    private val isOrders: Boolean,
    private val shopCategories: ArrayList<ShopCategoriesEntity>,
    private var shopMenu: ArrayList<ShopMenuEntity>,
    private var pastOrder: ArrayList<Order2Entity>,
    var context: Activity,
    private var fragment: ShopsMenuFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Overwritten on every bind, so after a full pass it holds the items of whichever category row
     * was bound last.
     */
    private lateinit var menu: ArrayList<ShopMenuEntity>
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.shops_menu_layout, parent, false)
        return ShopMenuViewHolder(view)
    }

    /**
     * The row count comes from the activity's category list, while binding reads the constructor's
     * shopCategories at the same position, so the two lists are expected to line up.
     */
    override fun getItemCount() = fragment.parentActivity.shopCategories.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = shopCategories[position]
        val menuViewHolder = holder as ShopMenuViewHolder
        menuViewHolder.shopCat.text = item.name
        // Must come before the order loop and the inner adapter, since both read the activity's
        // filteredMenu that this call replaces.
        menu = filterMenu(item.name)
        // This runs on every bind of every row. Each matching past order copies its quantity and
        // price onto the menu item and calls addToCart again. A line with options keeps its unit
        // price in the cart, as the item details sheet adds it.
        if (isOrders) {
            for (shopMenuEntity in fragment.parentActivity.filteredMenu) {
                for (order in pastOrder) {
                    if (shopMenuEntity.id == order.itemID) {
                        shopMenuEntity.count = order.quantity
                        shopMenuEntity.price = order.price
                        // Example: quantity 3 at price 2.0 passes 6.0 for a plain item, but 2.0
                        // for an item with options.
                        fragment.addToCart(shopMenuEntity, order.quantity,
                            if (shopMenuEntity.options.size > 0) order.price else order.quantity * order.price)
                    }
                }
            }

        }
        val adaptor = ShopsCategoryMenuAdapter(
            fragment.parentActivity.filteredMenu,
            context,
            fragment,
            object :
                ShopsCategoryMenuAdapter.OnCardClicked {
                override fun onCardClicked(shopMenu: ShopMenuEntity) {
                    // The bundle carries a JSON string, not the entity the list holds, so the
                    // sheet works on its own parsed copy.
                    val json = Gson().toJson(shopMenu)
                    ItemDetailsBottomSheet().apply {
                        val bundle = Bundle()
                        bundle.putString("item_details", json)
                        arguments = bundle
                    }.show(fragment.parentFragmentManager, "item details")
                }
            })
        adaptor.notifyDataSetChanged()
        menuViewHolder.shopMenu.adapter = adaptor
        menuViewHolder.shopMenu.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Views are recycled, so the else branch must reset the padding; otherwise a view that was
        // once the last row would keep its 135 bottom padding elsewhere.
        if (position == itemCount - 1) {
            // This is the last item
            holder.itemView.setPadding(0, 0, 0, 135) // Add padding to the end (bottom)
        } else {
            holder.itemView.setPadding(0, 0, 0, 0)
        }


    }

    /**
     * Matches by plain equality on menuCategoryName, so a null name matches only items with a null
     * category. Each call builds a new list and installs it as the activity's filteredMenu.
     */
    private fun filterMenu(name: String?): ArrayList<ShopMenuEntity> {

        val filteredArray: ArrayList<ShopMenuEntity> = ArrayList()
        val filteredMenu = fragment.parentActivity.filteredMenu
        filteredArray.clear()
        for (shopMenuEntity in fragment.parentActivity.shopMenuList) {
            if (shopMenuEntity.menuCategoryName == name)
                filteredArray.add(shopMenuEntity)
        }
        fragment.parentActivity.filteredMenu = filteredArray
        return filteredArray
    }


    /**
     * Holds the category title and the nested list that receives the per-category adapter.
     */
    class ShopMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shopCat: TextView = itemView.findViewById(R.id.shop_cat_name)
        val shopMenu: RecyclerView = itemView.findViewById(R.id.shops_menu_list)


    }

    /**
     * Fills a bottom sheet with the item's image (skipped when null), "title (weight)", price in
     * JDs, count and description, then adds the chosen count to the cart on done.
     */
    fun showItemDetails(shopMenu: ShopMenuEntity) {

        val buttomSheetDialog =
            BottomSheetDialog(context)
        val dialog =
            context.layoutInflater.inflate(R.layout.fragment_item_details, null)
        buttomSheetDialog.setContentView(dialog)
        if (shopMenu.image != null)
            Picasso.get().load(shopMenu.image).into(dialog.findViewById<ImageView>(R.id.itemImage))
        dialog.findViewById<TextView>(R.id.detailsItemName).text =
            shopMenu.title + " (" + shopMenu.weight + ")"
        dialog.findViewById<TextView>(R.id.detailsItemPrice).text =
            shopMenu.price.toString() + " JDs"
        // Counting starts at 1, and subBtn never goes below 1, so done always adds at least one
        // item.
        if (shopMenu.count == 0) shopMenu.count = 1
        dialog.findViewById<TextView>(R.id.detailsItemsCount).text =
            shopMenu.count.toString()
        dialog.findViewById<TextView>(R.id.detailsItemDesc).text =
            shopMenu.description
        dialog.findViewById<Button>(R.id.addBtn).setOnClickListener {
            // Count changes go straight onto the entity, so they remain even if the sheet is
            // closed without pressing done.
            shopMenu.count += 1
            dialog.findViewById<TextView>(R.id.detailsItemsCount).text =
                shopMenu.count.toString()
        }
        dialog.findViewById<Button>(R.id.subBtn).setOnClickListener {
            if (shopMenu.count > 1) {
                shopMenu.count -= 1
                dialog.findViewById<TextView>(R.id.detailsItemsCount).text =
                    shopMenu.count.toString()

            }
        }

        dialog.findViewById<LinearLayout>(R.id.doneBtn).setOnClickListener {
            val note = dialog.findViewById<EditText>(R.id.addNote).text.toString()
            shopMenu.note = note
            shopMenu.count = shopMenu.count
            // Line total, for example count 2 at price 1.5 gives 3.0.
            val price = shopMenu.count * shopMenu.price
            fragment.addToCart(shopMenu, shopMenu.count, price)
            // Needs the fragment to have a view at this moment, because the !! throws otherwise.
            fragment.view!!.findViewById<ConstraintLayout>(R.id.floutingLayout).visibility =
                View.VISIBLE
            notifyDataSetChanged()
            buttomSheetDialog.dismiss()
        }
        val bottomSheetBehavior =
            buttomSheetDialog.behavior as BottomSheetBehavior<FrameLayout>


        // Set before show so the sheet opens fully expanded instead of at its peek height.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        buttomSheetDialog.show()
    }

    /**
     * The final notifyDataSetChanged rebinds every row, which reruns filterMenu per category and
     * leaves filteredMenu set by the last row bound.
     */
    fun notifyShopsCategoryMenu() {
        val filteredMenu = fragment.parentActivity.filteredMenu
        val adaptor = ShopsCategoryMenuAdapter(
            filteredMenu,
            context,
            fragment,
            object :
                ShopsCategoryMenuAdapter.OnCardClicked {
                override fun onCardClicked(shopMenu: ShopMenuEntity) {
                    val json = Gson().toJson(shopMenu)
                    ItemDetailsBottomSheet().apply {
                        val bundle = Bundle()
                        bundle.putString("item_details", json)
                        arguments = bundle
                    }.show(fragment.parentFragmentManager, "item details")
                }
            })
        adaptor.notifyDataSetChanged()
        notifyDataSetChanged()
    }


}

/*
 * Displays a list of MarketItem entries as rows showing title, description, weight, quantity, a
 * price line and a thumbnail. Taps on the image and on the add and remove buttons are forwarded to
 * the owning MenuActivity together with the row's position and item. The adapter keeps the list
 * passed to its constructor as its only backing store. setList and updateItem change that list and
 * then tell RecyclerView to redraw, and getList hands out the same list object.
 */
package com.cyvolia.utrac.buyer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.MenuActivity
import com.cyvolia.utrac.buyer.entities.MarketItem
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso
import java.util.Locale

class MarketItemAdapter(private val activity: MenuActivity, private val myDataset: ArrayList<MarketItem>) :
    RecyclerView.Adapter<MarketItemAdapter.MarketItemViewHolder>() {

    /**
     * Holds only the inflated root, so each bind looks its child views up again by id.
     */
    class MarketItemViewHolder(val layout: ConstraintLayout) : RecyclerView.ViewHolder(layout)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketItemViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_market_item, parent, false)
        return MarketItemViewHolder(view as ConstraintLayout)
    }

    override fun onBindViewHolder(holder: MarketItemViewHolder, position: Int) {

        val txtTitle = holder.layout.findViewById<TextView>(R.id.titleText)
        txtTitle.text = myDataset[position].title

        val txtDescription = holder.layout.findViewById<TextView>(R.id.descriptionText)
        txtDescription.text = myDataset[position].description

        val txtWeight = holder.layout.findViewById<TextView>(R.id.weightText)
        // Rows are recycled, so a null weight must set empty text or the previous item's weight
        // would stay visible.
        if (myDataset[position].weight != null) {
            txtWeight.text = myDataset[position].weight
        } else {
            txtWeight.text = ""
        }

        holder.layout.findViewById<EditText>(R.id.editText11).setText("${myDataset[position].quantity}")

        // Shows the price multiplied by the quantity when more than one item is selected
        val txtPrice = holder.layout.findViewById<TextView>(R.id.priceText)
        // Locale.ENGLISH keeps a dot as the decimal separator. For example, price 1.25 and
        // quantity 3 give "3.750 JD", while quantity 1 or 0 shows the unit price alone as "1.250
        // JD".
        txtPrice.text = java.lang.StringBuilder().append(
            String.format(
                Locale.ENGLISH,
                "%.3f", if(myDataset[position].quantity > 1)
                    myDataset[position].price * myDataset[position].quantity
                else
                    myDataset[position].price
            )
        ).append(" ").append("JD").toString()

        val imgItem = holder.layout.findViewById<ImageView>(R.id.imageView2)
        // Only rows with an image get a click listener; the else branch removes any listener and
        // picture left by a recycled row.
        if (myDataset[position].image != null) {
            imgItem.setOnClickListener {
                activity.showImage(myDataset[position])
            }
            Picasso.get().load(myDataset[position].image).resize(120, 120).into(imgItem)
        } else {
            imgItem.setOnClickListener(null)
            imgItem.setImageResource(R.mipmap.ic_launcher)
        }


        val fabRemove = holder.layout.findViewById<FloatingActionButton>(R.id.floatingActionButton6)
        val fabAdd = holder.layout.findViewById<FloatingActionButton>(R.id.floatingActionButton5)

        // Both buttons call the same activity method, with true for add and false for remove.
        fabAdd.setOnClickListener {
            activity.updateTotalPrice(position, myDataset[position], true)
        }

        fabRemove.setOnClickListener {
            activity.updateTotalPrice(position, myDataset[position], false)
        }
    }

    fun setList(myDataset: ArrayList<MarketItem>) {
        // The existing list is emptied and refilled rather than swapped, so references obtained
        // through getList see the new contents.
        this.myDataset.clear()
        this.myDataset.addAll(myDataset)
        this.notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy; changing it directly does not notify the adapter.
     */
    fun getList(): ArrayList<MarketItem> {
        return myDataset
    }

    override fun getItemCount() = myDataset.size


    /**
     * Position must be within the list's bounds; only that single row is rebound.
     */
    fun updateItem(position: Int, item: MarketItem) {
        myDataset[position] = item
        this.notifyItemChanged(position)
    }
}

/*
 * Shows LocationEntity rows in a RecyclerView for LocationPickerSearchActivity, each with a title,
 * a description and a star that is filled when the entry has an objectId. Taps on the row or the
 * star go back to the activity with the item then held at that position. The activity changes the
 * data through setList, updateItem and removeItem. Each one edits the single list the adapter was
 * built with and notifies RecyclerView, so the affected rows rebind.
 */
package com.cyvolia.utrac.buyer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.LocationPickerSearchActivity
import com.cyvolia.utrac.buyer.entities.LocationEntity

class SearchAdapter(private val activity: LocationPickerSearchActivity, private val myDataset: ArrayList<LocationEntity>) : RecyclerView.Adapter<SearchAdapter.ShopViewHolder>() {

    class ShopViewHolder(val layout: ConstraintLayout) : RecyclerView.ViewHolder(layout)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.view_search, parent, false) as ConstraintLayout
        return ShopViewHolder(inflater)
    }

    override fun onBindViewHolder(holder: ShopViewHolder, position: Int) {
        val item = myDataset[position]
        holder.layout.findViewById<TextView>(R.id.titleText).text = item.title
        holder.layout.findViewById<TextView>(R.id.descriptionText).text = item.description
        val favouriteImage = holder.layout.findViewById<ImageView>(R.id.favouriteImage)
        // A non-null objectId is the only test for the filled star; the rest of the entity is not
        // checked.
        if (item.objectId != null) {
            favouriteImage.setImageResource(R.drawable.ic_icon_awesome_star_filled)
        } else {
            favouriteImage.setImageResource(R.drawable.ic_icon_awesome_star_empty)
        }
        // The position is captured when the row is bound, but the item is read from the list only
        // on click. A click therefore sees any updateItem made since. removeItem and setList
        // rebind every row, which refreshes the captured positions.
        favouriteImage.setOnClickListener { activity.favouritePressed(position, myDataset[position]) }
        holder.layout.setOnClickListener { activity.locationPicked(myDataset[position]) }
    }

    /**
     * Copies the given contents into the adapter's own list rather than swapping the reference, so
     * getList keeps returning the same instance.
     */
    fun setList(myDataset: ArrayList<LocationEntity>) {
        this.myDataset.clear()
        this.myDataset.addAll(myDataset)
        notifyDataSetChanged()
    }

    /**
     * The position must already exist in the list, and only that row is redrawn.
     */
    fun updateItem(position: Int,locationEntity: LocationEntity){
        myDataset[position] = locationEntity
        notifyItemChanged(position)
    }

    fun getList(): ArrayList<LocationEntity> {
        return myDataset
    }

    override fun getItemCount() = myDataset.size
    
    fun removeItem(position: Int) {
        myDataset.removeAt(position)
        notifyDataSetChanged()
    }
}

/*
 * Shows each Cities entry as a tappable name in a list and forwards a tap to the states_names
 * fragment that built the list. That fragment passes itself in, so every row's tap reaches its
 * moveToDriversList.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi.Adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.fragments.statesUi.states_names
import com.cyvolia.utracshop.shop.entites.Cities

/**
 * Both the item count and every bind read items at call time, so they work on the list this
 * adapter was given.
 */
class CititesAdapter(val fragment: states_names, val items: ArrayList<Cities>):RecyclerView.Adapter<CititesAdapter.CitiesViewHolder>() {

    class CitiesViewHolder(val layout: ConstraintLayout):RecyclerView.ViewHolder(layout){

        val cityName = layout.findViewById<TextView>(R.id.cityName)

    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CitiesViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, and the cast requires
        // the root of cities_row to be a ConstraintLayout.
        val item = LayoutInflater.from(parent.context).inflate(R.layout.cities_row,parent,false) as ConstraintLayout
        return CitiesViewHolder(item)
    }

    override fun onBindViewHolder(holder: CitiesViewHolder, position: Int) {
      holder.cityName.text = items[position].name
        // The tap passes both the display name and the whole Cities object, so the next screen
        // gets the label and its location.
        holder.cityName.setOnClickListener {
            fragment.moveToDriversList(items[position].name,items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}

/*
 * Shows saved locations as rows with a title, two lines of detail and a small map marking the
 * spot, and reports card and remove clicks to an OnCardClicked listener. Each view holder requests
 * its map once when it is created. bind stores the coordinates and fills in the texts. The marker
 * is drawn by whichever of bind or onMapReady runs second, since setMapLocation does nothing until
 * the map exists.
 */
package com.cyvolia.utrac.buyer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.LocationEntity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import kotlinx.android.synthetic.main.addresses_row.view.*

import java.util.ArrayList

class AddressesAdapter (private val items: ArrayList<LocationEntity>, var fragmentName: String,val context: Context,val type : Int,var onCardClick: OnCardClicked): RecyclerView.Adapter<AddressesAdapter.AddressesViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AddressesViewHolder {
        // A type of 1 selects addresses_row and any other value selects address_row2, so both
        // layouts need every view id the holder reads.
        if (type == 1){
            val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.addresses_row, parent, false)
            return AddressesViewHolder(layoutView)
        }else{
            val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.address_row2, parent, false)
            return AddressesViewHolder(layoutView)
        }

    }

    override fun onBindViewHolder(
        holder: AddressesViewHolder,
        position: Int
    ) {

        val item = items[position]
        holder.bind(item)

        // Listeners are replaced on each bind, so a recycled holder reports the item it currently
        // shows.
        holder.addressCard.setOnClickListener {
            onCardClick.onCardClicked(item)
        }
        holder.deleteBtn.setOnClickListener {
            // The position passed here is the one captured at bind time, not looked up at click
            // time.
            onCardClick.onDeleteAddress(item,position)
        }
    }

     fun getLocationAtPos(position: Int) =items[position]

    override fun getItemCount(): Int {
        return items.size
    }


    fun addNewLocation(locationEntity: LocationEntity){
        items.add(locationEntity)
    }

    /**
     * After the removal, every row from position to the end is marked changed so their click
     * listeners are rebound with shifted positions; for example, removing index 1 from five items
     * notifies the range (1, 4).
     */
    fun removeAt(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position,items.size)

    }

    interface OnCardClicked{
        fun onCardClicked(locationEntity: LocationEntity)
        fun onDeleteAddress(locationEntity: LocationEntity,position: Int)

    }

    inner class AddressesViewHolder(val layout: View) : RecyclerView.ViewHolder(layout),OnMapReadyCallback{
        val addressName: TextView = layout.title
        val location1: TextView = layout.locationInfo1
        val location2: TextView = layout.locationinfo2
        val addressCard: ConstraintLayout = layout.addressCard
        val deleteBtn : LinearLayout = layout.removeLay

        val mapView: MapView = layout.map
        lateinit var map : GoogleMap
        lateinit var latlng : LatLng

        /**
         * Runs once per holder rather than per bind, so a recycled holder keeps its map and only
         * its marker and camera change.
         */
        init {
            mapView.onCreate(null)
            mapView.getMapAsync(this)
        }
        fun bind(locationEntity: LocationEntity){
            latlng = locationEntity.location
            addressName.text = locationEntity.title
            location1.text = locationEntity.apartment
            location2.text = locationEntity.description
            setMapLocation()
        }
        private fun setMapLocation() {
            // The map arrives asynchronously; skip until onMapReady has run
            if (!::map.isInitialized) return
            map.let {
                // The camera zooms to level 13 on the point, and clear drops the previous row's
                // marker, so a recycled map shows only the current one.
                it.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13f))
                it.clear()
                it.addMarker(MarkerOptions().position(latlng)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.drop_off_marker_new))
                it.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
        }
        override fun onMapReady(googleMap: GoogleMap?) {
            MapsInitializer.initialize(context)
            // A null map is ignored, which leaves map uninitialised, so setMapLocation keeps
            // returning early.
            googleMap?.let {
                map = it
                map.uiSettings.isMapToolbarEnabled = false
                setMapLocation()
            }
        }
    }
}

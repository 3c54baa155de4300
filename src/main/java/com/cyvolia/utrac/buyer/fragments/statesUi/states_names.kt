/*
 * Fragment that shows a fixed set of cities in a two-column grid and moves on to the driver list
 * for the city that is tapped. onCreateView inflates the layout and calls init. init wires the
 * back button, sets the grid and fills the adapter. The adapter then calls moveToDriversList on a
 * tap, which navigates with the city's name and object as arguments.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.fragments.statesUi.Adapters.CititesAdapter
import com.cyvolia.utracshop.shop.entites.Cities
import com.google.android.gms.maps.model.LatLng

class states_names : Fragment() {


    /**
     * Assigned in init before getCities reads it. Because it is lateinit, any read before
     * onCreateView has run throws.
     */
    private lateinit var citiesRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_states_names, container, false)
        init(view)
        return view
    }


    private fun init(view: View) {

        val back = view.findViewById<ImageView>(R.id.imageView8)
        val citiesRec = view.findViewById<RecyclerView>(R.id.citiesRec)

        // Back finishes the whole hosting activity, not just this fragment.
        back.setOnClickListener {
            requireActivity().finish()
        }

        this.citiesRecyclerView = citiesRec
        // With two columns, the 13 cities below fill seven rows, and the last row has a single
        // cell.
        citiesRecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)


        // Called last, so citiesRecyclerView is already assigned and laid out as a grid when the
        // adapter is attached.
        getCities()
    }

    private fun getCities() {

        // The list is built in code and not fetched. Each Cities gets a display name and a LatLng,
        // and the order of the add calls is the order shown in the grid.
        val list = ArrayList<Cities>()
        val amman = Cities()
        amman.name = "Amman"
        amman.location = LatLng(31.953770, 35.910514)
        list.add(amman)
        val altafila = Cities()
        altafila.name = "Al tafila"
        altafila.location = LatLng(30.825678, 35.586700)
        list.add(altafila)
        val mehan = Cities()
        mehan.name = "Maan"
        mehan.location = LatLng(30.213568, 35.720724)
        list.add(mehan)
        val ramta = Cities()
        ramta.name = "Ramtha"
        ramta.location = LatLng(32.555577, 36.004613)
        list.add(ramta)
        val jarash = Cities()
        jarash.name = "Jarash"
        jarash.location = LatLng(32.271201, 35.896365)
        list.add(jarash)
        val madaba = Cities()
        madaba.name = "Madaba"
        madaba.location = LatLng(31.715318, 35.796254)
        list.add(madaba)
        val ajloun = Cities()
        ajloun.name = "Ajloun"
        ajloun.location = LatLng(32.3416379, 35.8022685)
        list.add(ajloun)
        val mafraq = Cities()
        mafraq.name = "Al Mafraq"
        mafraq.location = LatLng(32.3403388, 36.2577924)
        list.add(mafraq)
        val salt = Cities()
        salt.name = "As salt"
        salt.location = LatLng(32.032393, 35.7960534)
        list.add(salt)
        val karak = Cities()
        karak.name = "Al karak"
        karak.location = LatLng(31.1865928, 35.7649658)
        list.add(karak)
        val irbid = Cities()
        irbid.name = "Irbid"
        irbid.location = LatLng(32.5525973, 35.8824293)
        list.add(irbid)
        val zarqa = Cities()
        zarqa.name = "AZ Zarqa"
        zarqa.location = LatLng(32.061954, 36.093168)
        list.add(zarqa)

        val aqaba = Cities()
        aqaba.name = "Aqaba"
        aqaba.location = LatLng(29.544246, 35.021463)
        list.add(aqaba)

        // The fragment passes itself so each row's tap can call moveToDriversList on it.
        val citiesAdapter = CititesAdapter(this, list)
        citiesRecyclerView.adapter = citiesAdapter

    }

    /**
     * view is null once the fragment's view has been destroyed, so a tap after that does nothing
     * instead of navigating. Otherwise states_namesDirections builds the action that carries the
     * name and the Cities object to the driver list.
     */
    fun moveToDriversList(city: String, cityObject: Cities) {
        view?.findNavController()
            ?.navigate(states_namesDirections.actionStatesNamesToChooseDriver(city, cityObject))

    }

}

/*
 * Shows the account screen. It fills the name from the current Parse user's "nickname" and the
 * number from the locally saved logged-in user. Taps navigate through the navigation controller:
 * the back arrow pops the back stack, and the two rows open notifications or saved locations.
 */
package com.cyvolia.utrac.buyer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.cyvolia.utrac.R
import com.cyvolia.utrac.main.data.User
import com.cyvolia.utrac.main.data.UserPreferences
import com.parse.ParseUser

class Settings : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View =inflater.inflate(R.layout.fragment_settings, container, false)
        // init needs the inflated view, since every lookup and listener is bound to it before it
        // is returned.
        init(view)
        return view
    }
    fun init(view: View){

       var account_name = view.findViewById<TextView>(R.id.account_name)
       var account_number = view.findViewById<TextView>(R.id.account_number)
        var backArrow = view.findViewById<ImageView>(R.id.backArrow)

        var savedAddress = view.findViewById<LinearLayout>(R.id.SavedAddress)
        var notification = view.findViewById<LinearLayout>(R.id.Notification)


        backArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                view.findNavController().popBackStack()
            }

        })

        notification.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The action IDs must exist in the navigation graph for the settings destination,
                // or navigate fails at tap time.
                view.findNavController().navigate(R.id.action_settings_to_notifications)


            }

        })

        savedAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                view.findNavController().navigate(R.id.action_settings_to_savedLocations)
            }

        })


        // A missing nickname leaves the layout's default name text in place.
        val Name = ParseUser.getCurrentUser().getString("nickname")
        if (Name != null) {
            account_name.text =Name

        }
        val user: User? = UserPreferences.getLoggedInUser(requireActivity())
        // A missing user or number leaves the layout's default number text in place.
        var phn_number = user?.num;

        if (phn_number != null) {
            account_number.text =phn_number

        }




    }


}

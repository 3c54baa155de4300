/*
 * Shows the notifications screen and returns to the previous navigation destination when either
 * the on-screen back arrow or the system back button is pressed.
 */
package com.cyvolia.utrac.buyer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.cyvolia.utrac.R

class Notifications : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)
        // The callback is registered with viewLifecycleOwner, so it is removed when this view is
        // destroyed. Any exception thrown by popBackStack, such as no NavController being found
        // for the view, is caught and printed.
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    try {

                        view.findNavController().popBackStack()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        init(view)
        return view
    }

    fun init(view: View) {
        view.findViewById<ImageView>(R.id.backArrow).setOnClickListener {
            // The on-screen arrow pops the navigation back stack, the same as the system back
            // callback.
            view.findNavController().popBackStack()
        }
    }
}

/*
 * Click listener that moves from the shops main screen to notifications through the navigation
 * controller found from the held root view.
 */
package com.cyvolia.utrac.buyer.fragments

import android.view.View
import androidx.navigation.findNavController
import com.cyvolia.utrac.R

internal class NotificationsClickListener(private val rootView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        val navController = rootView.findNavController()
        // Navigate throws if the current destination lacks this action, so the check skips taps
        // that arrive after the screen has changed.
        if (navController.currentDestination?.getAction(R.id.action_shopsMainFragment_to_notifications) != null) {
            navController.navigate(R.id.action_shopsMainFragment_to_notifications)
        }
    }
}

/*
 * Hosts the activity_states layout and hides the action bar as soon as the content view is set,
 * leaving the layout to fill the whole screen.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cyvolia.utrac.R
import com.google.android.gms.maps.model.LatLng

class StatesActivity : AppCompatActivity() {
    private var pickUpLocation: LatLng?= null
    private var pickUpAddress : String ?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_states)
        supportActionBar?.hide()
    }

}

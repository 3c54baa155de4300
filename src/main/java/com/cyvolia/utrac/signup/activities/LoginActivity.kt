/*
 * Hosts the login layout and turns on the action bar's up arrow. Both the options-menu path and
 * the support navigate-up path use that arrow to leave the screen.
 */
package com.cyvolia.utrac.signup.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.cyvolia.utrac.R

class LoginActivity : AppCompatActivity() {
    private val LOCATION_PICKER_REQUEST_CODE = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setToolbar()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id is the up arrow enabled in setToolbar. Any other item falls through to the
        // default handling.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun setToolbar() {
        val toolbar = supportActionBar
        if(toolbar != null) {
            toolbar?.setDisplayHomeAsUpEnabled(true)
            toolbar?.setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Goes back first, then also pops the fragment back stack. It returns true so no further up
     * handling runs.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        supportFragmentManager.popBackStack()
        return true
    }
}

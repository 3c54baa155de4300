/*
 * Hosts OrdersFragment with the action bar hidden; when the screen is opened with the go_to_orders
 * extra, back leads to ShopsActivity.
 */
package com.cyvolia.utrac.buyer.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.fragments.OrdersFragment

class OrdersActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.orders_activity)
        supportActionBar?.hide()

        title = getString(R.string.orders_tab)

        // A new OrdersFragment replaces whatever the container holds, including one restored from
        // saved state.
        supportFragmentManager.beginTransaction()
            .replace(R.id.ordersFragment, OrdersFragment()).commit()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // With go_to_orders set, back opens ShopsActivity and finishes this screen, and the
        // default back handling still runs afterwards.
        if (intent.getBooleanExtra("go_to_orders", false)) {
            startActivity(Intent(this, ShopsActivity::class.java))
            finish()
        }
        super.onBackPressed()
    }
}

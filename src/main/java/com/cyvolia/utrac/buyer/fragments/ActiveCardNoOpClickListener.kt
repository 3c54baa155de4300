/*
 * Shared click listener whose onClick ignores the clicked view entirely.
 */
package com.cyvolia.utrac.buyer.fragments

import android.view.View

internal object ActiveCardNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}

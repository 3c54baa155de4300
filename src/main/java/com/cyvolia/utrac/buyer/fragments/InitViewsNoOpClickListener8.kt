/*
 * Stateless click listener whose onClick ignores every click it receives.
 */
package com.cyvolia.utrac.buyer.fragments

import android.view.View

internal object InitViewsNoOpClickListener8 : View.OnClickListener {
    override fun onClick(v: View?) {}
}

/*
 * Runnable whose only job is to dismiss the dialog it holds.
 */
package com.cyvolia.utrac.buyer.fragments

import android.app.Dialog

internal class CardClickedDismissRunnable(private val dialog: Dialog) : Runnable {
    override fun run() {
        dialog.dismiss()
    }
}

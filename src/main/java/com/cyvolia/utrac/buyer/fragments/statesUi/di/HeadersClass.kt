package com.cyvolia.utrac.buyer.fragments.statesUi.di

import com.cyvolia.utrac.R
import com.cyvolia.utrac.main.App
import com.parse.ParseUser

/**
 * Headers of the backend's REST routes: the Parse application id, and the session token of the
 * signed-in user if there is one.
 */
object HeadersClass {

    fun headersMap(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["X-Parse-Application-Id"] = App.getInstance().getString(R.string.parse_app_id)
        ParseUser.getCurrentUser()?.sessionToken?.let { headers["X-Parse-Session-Token"] = it }
        return headers
    }
}

package com.cyvolia.utrac.buyer.fragments.statesUi.di

import com.cyvolia.utrac.R
import com.cyvolia.utrac.main.App
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit for the backend's REST routes, at the base URL of the api_base_url setting.
 */
object RetrofitInstance {

    val apiService: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(App.getInstance().getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}

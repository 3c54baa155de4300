package com.cyvolia.utrac.buyer.fragments.statesUi.Db

import com.cyvolia.utrac.buyer.fragments.statesUi.entities.getTripsPojo1
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface Api {

    /**
     * The drivers' scheduled trips to a city; the JSON response is read by the caller.
     */
    @POST("driver-api/getTripsByCity")
    suspend fun getTripsByCity(@HeaderMap headers: Map<String, String>, @Body body: getTripsPojo1): Response<Any>?
}

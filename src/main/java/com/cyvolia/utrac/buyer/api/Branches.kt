/*
 * Retrofit service declaring two POST calls. Each sends a BranchId body with caller-supplied
 * headers and returns the response untyped as Any, so callers must interpret its shape themselves.
 */
package com.cyvolia.utrac.buyer.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface Branches {

    //get the branches of a shop
    @POST("driver-api/shopBranches")
    fun getBranches(@HeaderMap headerMap: Map<String, String>, @Body body: BranchId): Call<Any>

    @POST("driver-api/getShopLocation")
    fun getBranchLocation(@HeaderMap map: Map<String, String>, @Body body: BranchId): Call<Any>

}

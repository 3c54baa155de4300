/*
 * Request body that Gson writes as a JSON object with a single shopId field.
 */
package com.cyvolia.utrac.buyer.api

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BranchId(@Expose @SerializedName("shopId") val shopId: String)

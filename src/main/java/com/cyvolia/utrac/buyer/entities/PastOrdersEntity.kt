/*
 * Mutable record of a past order joined with its shop's details, location and images. Callers fill
 * otherImages and orders through the add methods, and totalPrice starts at 0.0 and is never
 * derived from orders here.
 */
package com.cyvolia.utrac.buyer.entities

import com.parse.ParseGeoPoint

import java.util.ArrayList

class PastOrdersEntity(var quantity: Int, var title: String, var price: Double, var itemID: String, var location: ParseGeoPoint,
                       var shopLocation: ParseGeoPoint, val otherImages: ArrayList<String>, var shop: String, alternativeName: String, var description: String, var backgroundImage: String, var phone: String, var marketObjectID: String, var objectID: String, val orders: ArrayList<Order2Entity>, var icon: String, shopUserId: String) {
    var alternativeName: String? = alternativeName

    var shopUserId: String = shopUserId
        set(objectID) {
            field = objectID
        }

    var totalPrice:Double = 0.0


    /**
     * The no-argument form gives zero numbers, empty strings, default geo points and empty lists,
     * so the add methods always have a list to append to.
     */
    constructor() : this(0, "", 0.0 , "", ParseGeoPoint(), ParseGeoPoint(), ArrayList(), "", "", "", "", "", "", "",
                        ArrayList(), "", "")

    fun addOtherImages(otherImage: String) {
        otherImages.add(otherImage)
    }

    fun addOrder(order: Order2Entity){
        orders.add(order)
    }
}

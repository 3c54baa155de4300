/*
 * Mutable description of a shop for listing, with its location, images and market link.
 */
package com.cyvolia.utrac.buyer.entities

import com.parse.ParseGeoPoint

import java.util.ArrayList

class PopularShopsEntity(
    var objectID: String,
    var location: ParseGeoPoint,
    var otherImages: ArrayList<String>,
    var shop: String,
    var alternativeName: String,
    var description: String,
    var backgroundImage: String,
    var icon: String,
    var phone:String,
    var marketObjectID: String)
{
    var shopUserId: String = ""
        set(objectID) {
            field = objectID
        }
    /**
     * The closed state is reachable only through getIsClosed and setIsClosed; it starts false, so
     * a shop counts as open until it is set.
     */
    private var isClosed: Boolean = false
    constructor() : this("", ParseGeoPoint(), ArrayList(), "", "", "", "", "", "", "")

    fun getIsClosed(): Boolean {
        return isClosed
    }

    fun setIsClosed(flag: Boolean) {
        isClosed = flag
    }
}

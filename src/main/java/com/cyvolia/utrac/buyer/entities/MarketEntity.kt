/*
 * Shop record holding a Parse geo point, a list of extra images, names, description, phone and
 * object id. The no-argument constructor delegates to the full one with a new ParseGeoPoint, an
 * empty list and empty strings.
 */
package com.cyvolia.utrac.buyer.entities

import com.parse.ParseGeoPoint

class MarketEntity {
    var location: ParseGeoPoint

    /**
     * Only the JVM setter is renamed, to setBackgroundPhoto; the getter keeps the default
     * getBackgroundImage name.
     */
    @set:JvmName("setBackgroundPhoto")
    var backgroundImage: String

    var otherImages: ArrayList<String>
    var shop: String
    var alternativeName: String
    var description: String
    var phone: String

    /**
     * Both accessors are renamed to getObjectId and setObjectId on the JVM side, while Kotlin code
     * still refers to objectID.
     */
    @get:JvmName("getObjectId")
    @set:JvmName("setObjectId")
    var objectID: String

    constructor() : this(ParseGeoPoint(),ArrayList(), "", "", "", "", "","")

    /**
     * Parameter order differs from field order: image comes after description and is stored in
     * backgroundImage.
     */
    constructor(
        location: ParseGeoPoint,
        otherImages: ArrayList<String>,
        shop: String,
        alternativeName: String,
        description: String,
        image: String,
        phone: String,
        objectID: String
    ) {
        this.location = location
        this.otherImages = otherImages
        this.shop = shop
        this.alternativeName = alternativeName
        this.description = description
        this.backgroundImage = image
        this.phone = phone
        this.objectID = objectID
    }
}

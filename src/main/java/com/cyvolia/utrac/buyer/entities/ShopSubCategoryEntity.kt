/*
 * Mutable holder for one shop in a sub-category: names, images, the ids of its sub-category,
 * market and shop, a ParseGeoPoint location, opening hours and a closed flag.
 */
package com.cyvolia.utrac.buyer.entities

import com.parse.ParseGeoPoint

class ShopSubCategoryEntity {

    /**
     * shopUserId is the only String not marked lateinit; both constructors set it to an empty
     * string and neither takes it as a parameter.
     */
    var shopUserId: String
    lateinit var shopName: String
    lateinit var alternativeName: String
    lateinit var description: String
    lateinit var backgroundPhoto: String
    lateinit var icon: String
    lateinit var subCategory: String
    /**
     * The JvmName annotations here and below give Java callers getSubCategoryID, getMarketID,
     * getShopID and getIsClosed in place of the default accessor names.
     */
    @get:JvmName("getSubCategoryID")
    @set:JvmName("setSubCategoryID")
    lateinit var subCategoryObjectID: String
    @get:JvmName("getMarketID")
    @set:JvmName("setMarketID")
    lateinit var marketObjectID: String
    @get:JvmName("getShopID")
    @set:JvmName("setShopID")
    lateinit var shopObjectID: String
    lateinit var location: ParseGeoPoint
    // Left unset by the no-argument constructor
    lateinit var openingHours: HashMap<String,Any>
    @get:JvmName("getIsClosed")
    @set:JvmName("setIsClosed")
    var isClosed = false

    constructor() {
        this.shopUserId = ""
        this.shopName = ""
        this.alternativeName = ""
        this.description = ""
        this.backgroundPhoto = ""
        this.icon = ""
        this.subCategory = ""
        this.subCategoryObjectID = ""
        this.marketObjectID = ""
        this.shopObjectID = ""
        // A default ParseGeoPoint keeps the lateinit location readable after this constructor.
        this.location = ParseGeoPoint()
    }

    constructor(
            shopName: String,
            alternativeName: String,
            description: String,
            backgroundPhoto: String,
            icon: String,
            subCategory: String,
            subCategoryObjectID: String,
            marketObjectID: String,
            shopObjectID: String,
            location: ParseGeoPoint,
            marketHours: HashMap<String,Any>,
            isClosed :Boolean
    ) {

        this.shopUserId = ""
        this.shopName = shopName
        this.alternativeName = alternativeName
        this.description = description
        this.backgroundPhoto = backgroundPhoto
        this.icon = icon
        this.subCategory = subCategory
        this.subCategoryObjectID = subCategoryObjectID
        this.marketObjectID = marketObjectID
        this.shopObjectID = shopObjectID
        this.location = location
        // The marketHours argument is stored as openingHours.
        this.openingHours = marketHours
        this.isClosed = isClosed
    }


}

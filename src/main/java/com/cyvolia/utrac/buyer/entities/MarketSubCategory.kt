/*
 * Shop entry under a sub-category. It carries display text, images, an object id, the
 * SubCategoriesEntity it belongs to and a Parse location, plus a lateinit shop user id and opening
 * hours. The no-argument constructor fills every field, including both lateinit ones, with empty
 * values. The full constructor leaves the lateinit fields unset.
 */
package com.cyvolia.utrac.buyer.entities

import com.parse.ParseGeoPoint

class MarketSubCategory {


    var shopName: String
    var alternativeName: String
    var description: String
    var backgroundPhoto: String
    var icon: String
    var objectID: String
    var subCategory: SubCategoriesEntity
    var location: ParseGeoPoint

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var shopUserId: String


    lateinit var openingHours: HashMap<String,Any>


    constructor() {

        this.shopName = ""
        this.alternativeName = ""
        this.description = ""
        this.backgroundPhoto = ""
        this.icon = ""
        this.objectID = ""
        this.subCategory = SubCategoriesEntity()
        this.location = ParseGeoPoint()
        this.openingHours=HashMap()
        shopUserId=""
    }


    /**
     * Neither shopUserId nor openingHours is set here, so both must be assigned before they are
     * read.
     */
    constructor(
        shopName: String,
        alternativeName: String,
        description: String,
        backgroundPhoto: String,
        icon: String,
        objectID: String,
        subCategory: SubCategoriesEntity,
        location: ParseGeoPoint
    ) {
        this.shopName = shopName
        this.alternativeName = alternativeName
        this.description = description
        this.backgroundPhoto = backgroundPhoto
        this.icon = icon
        this.objectID = objectID
        this.subCategory = subCategory
        this.location = location
    }
}

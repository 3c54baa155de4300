/*
 * Holds a sub-category name and its object id; the empty constructor delegates with two empty
 * strings.
 */
package com.cyvolia.utrac.buyer.entities

class SubCategoriesEntity {
    var subCategory = ""
    var objectID = ""

    constructor() : this("", "")

    constructor(subCategory: String, objectID: String) {
        this.subCategory = subCategory
        this.objectID = objectID
    }
}

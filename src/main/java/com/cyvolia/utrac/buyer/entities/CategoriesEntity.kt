/*
 * Category record of name, image and objectID strings. The no-argument constructor sets all three
 * to empty strings.
 */
package com.cyvolia.utrac.buyer.entities

class CategoriesEntity {
    var category: String
    var image: String
    var objectID: String

    constructor() : this("", "", "")

    constructor(category: String, image: String, objectID: String) {
        this.category = category
        this.image = image
        this.objectID = objectID
    }
}

/*
 * Mutable holder for one menu item with its category, a count, a note and OptionsList entries,
 * filled field by field or all at once.
 */
package com.cyvolia.utrac.buyer.entities

class ShopMenuEntity {
    var title = ""
    var description = ""
    var price = 0.0
    var image: String? = ""
    var weight: String? = ""
    var menuCategoryName = ""
    var menuCategoryID = ""
    /**
     * Java callers see getID and setID instead of getId and setId.
     */
    @get:JvmName("getID")
    @set:JvmName("setID")
    var id = ""
    /**
     * Neither constructor sets count, so it starts at 0.
     */
    var count = 0
    var note = ""
    var options = ArrayList<OptionsList>()

    constructor() {
        this.note = ""
        this.options = ArrayList()
    }

    /**
     * Takes non-null image and weight, though the fields accept null.
     */
    constructor(
            title: String,
            description: String,
            price: Double,
            image: String,
            weight: String,
            menuCategoryName: String,
            menuCategoryID: String,
            id: String,
            note: String,
            options: ArrayList<OptionsList>
    ){

        this.title = title
        this.description = description
        this.price = price
        this.image = image
        this.weight = weight
        this.menuCategoryName = menuCategoryName
        this.menuCategoryID = menuCategoryID
        this.id = id
        this.note = note
        this.options = options
    }
}

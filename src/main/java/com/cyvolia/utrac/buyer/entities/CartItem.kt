/*
 * Cart line pairing a menu item with its quantity and total price. The empty constructor gives a
 * blank ShopMenuEntity, a count of 0 and a total of 0.0.
 */
package com.cyvolia.utrac.buyer.entities

class CartItem {
    var item: ShopMenuEntity
    var numOfItems: Int
    /**
     * Stored as passed in and never computed from item and numOfItems here.
     */
    var totalPrice: Double
    constructor():this(ShopMenuEntity(),0,0.0)
    constructor(
        items: ShopMenuEntity,
        numOfItems: Int,
        totalPrice:Double
    ) {
        this.item = items
        this.numOfItems = numOfItems
        this.totalPrice=totalPrice
    }


}

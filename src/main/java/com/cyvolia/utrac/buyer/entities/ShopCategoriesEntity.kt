/*
 * Named shop category holding a list of ShopMenuEntity items; id is private and read or written
 * only through setID and getID.
 */
package com.cyvolia.utrac.buyer.entities

import java.util.ArrayList

class ShopCategoriesEntity{
    private var id: String = ""
    var name: String = ""
    var menu: ArrayList<ShopMenuEntity> = ArrayList()

    constructor(){}

    constructor(id: String, name: String, shopMenu: ArrayList<ShopMenuEntity>){
        this.id = id
        this.name = name
        this.menu = shopMenu
    }

    fun setID(id: String) {
        this.id = id
    }

    fun getID(): String {
        return this.id
    }

     fun setShopMenu(shopMenu: ArrayList<ShopMenuEntity>){
        this.menu = shopMenu
    }

     /**
      * Returns the live list, not a copy, so changes made by callers alter this category's menu.
      */
     fun getShopMenu(): ArrayList<ShopMenuEntity>{
        return this.menu
    }
}

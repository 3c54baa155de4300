/*
 * Mutable option holding a name, price and selection flag. index is set by neither constructor and
 * stays 0 until assigned.
 */
package com.cyvolia.utrac.buyer.entities

class AdditionalOptions {
var name=""
    var price=0.0
    var selected=false
    var index = 0

    constructor(){

    }
    constructor(name:String,price:Double,selected:Boolean){
        this.name=name
        this.price=price
        this.selected=selected
    }
}

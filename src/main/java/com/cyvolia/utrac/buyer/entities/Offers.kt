/*
 * Offer record of four lateinit strings. Reading any of them before it is set throws an exception.
 */
package com.cyvolia.utrac.buyer.entities

class Offers{

    lateinit var shopIcon:String
    lateinit var offerTitle:String

    lateinit var offerDetails:String
    lateinit var offerBackGround:String

}

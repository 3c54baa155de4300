/*
 * Mutable holder for one order's checkout data, with amounts kept as strings; every field starts
 * null except paymentOpt.
 */
package com.cyvolia.utrac.buyer.entities

class OrderDetails{
    var donations: String? = null
    var promoCode: String? = null
    var customerName: String? = null
    var customerPhone: String? = null
    var marketID: String? = null
    var locationTitle: String? = null
    var orderPrice: String? = null
    var deliveryFee: String? = null
    var totalAmount: String? = null
    var note: String? = null
    var orderTime: String? = null
    var deliveryLocation: LocationEntity? = null
    var deliveryZoneId: String? = null
    var promoID: String? = null
    var paymentOpt: String = ""

    /**
     * Each new instance starts with paymentOpt set to Cash, replacing the empty initial value.
     */
    init {
        paymentOpt = "Cash"
    }
}

/*
 * Two text values naming the order types.
 */
package com.cyvolia.utrac.buyer.helpers;

public  interface OrderTypes {
    String BUYER = "person";
    String SHOP = "shop";
}

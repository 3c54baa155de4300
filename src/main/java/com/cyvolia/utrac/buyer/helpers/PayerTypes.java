/*
 * Two text values naming which side pays.
 */
package com.cyvolia.utrac.buyer.helpers;

public interface PayerTypes {
    String SENDER = "sender";
    String RECEIVER = "receiver";
}

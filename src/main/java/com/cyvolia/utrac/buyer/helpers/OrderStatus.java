/*
 * Lowercase text values for the statuses an order can have.
 */
package com.cyvolia.utrac.buyer.helpers;

public interface OrderStatus {
    String CREATED = "created";
    String PENDING_PICKUP = "pending pickup";
    String PICKED = "picked";
    String COMPLETED = "completed";
    String CANCELED = "canceled";
    String SCHEDULED = "scheduled";
}

/*
 * Holds string key names shared as constants, so code reading and writing a setting spells each
 * key the same way.
 */
package com.cyvolia.utrac.signup.helpers;

public interface ConfigInterface {

    String MAIN_CATEGORIES="MAIN_CATEGORIES";
    String FEES="FEES";
    String DELIVERY_TIMES="DELIVERY_TIMES";
    String ALLOW_P2P="ALLOW_P2P";
    String ALLOW_LATER="ALLOW_LATER";
    String REHAIL_INTERVAL="REHAIL_INTERVAL";
    String TIME_LIMIT_MAP="TIME_LIMIT_MAP";
    String TERMS="TERMS";
    String TIME_LIMIT_ETA="TIME_LIMIT_ETA";
    String LOCATION_ACCURACY="LOCATION_ACCURACY";
    String LOCATION_DISTANCE_IDLE="LOCATION_DISTANCE_IDLE";
    String LOCATION_DISTANCE_WITH_ORDER="LOCATION_DISTANCE_WITH_ORDER";
    String LOCATION_TO_SERVER_IDLE_LIMIT="LOCATION_TO_SERVER_IDLE_LIMIT";
    String DRAW_ROUTE="DRAW_ROUTE";
    String ABOUT="ABOUT";
    String CONTACT_US="CONTACT_US";
    String PRIVACY="PRIVACY";
    String BUYER_FEES="BUYER_FEES";
    String BUYER_ORDER_TERMS="BUYER_ORDER_TERMS";
    /**
     * Unlike every other constant here, this value is lowercase and differs from its field name,
     * so lookups must go through the constant.
     */
    String P2P_ORDER_TITLE="p2p_order_title";
    String DISTANCE_LIMIT="DISTANCE_LIMIT";

}

package com.cyvolia.utrac.buyer.helpers;

import com.cyvolia.utrac.buyer.entities.LocationEntity;

//the picked location entity is accessed directly through this class
public class CustomerPickedLocation {
    /**
     * Null until some code assigns it. One value is shared process-wide, and the last write wins.
     */
    public static LocationEntity locationEntity;
}

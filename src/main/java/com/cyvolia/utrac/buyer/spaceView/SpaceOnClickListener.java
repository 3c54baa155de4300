/*
 * Callbacks for taps on the centre button and on a bar item, given by index and name.
 */
package com.cyvolia.utrac.buyer.spaceView;

public interface SpaceOnClickListener {
    void onCentreButtonClick();
    void onItemClick(int itemIndex, String itemName);
    void onItemReselected(int itemIndex, String itemName);
}

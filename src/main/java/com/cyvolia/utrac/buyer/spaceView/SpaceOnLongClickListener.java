/*
 * Callbacks for long presses on the centre button and on a bar item, given by index and name.
 */
package com.cyvolia.utrac.buyer.spaceView;

public interface SpaceOnLongClickListener {
    void onCentreButtonLongClick();
    void onItemLongClick(int itemIndex, String itemName);
}

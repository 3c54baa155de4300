/*
 * Immutable pair of a label and a drawable resource; SpaceNavigationView reads both when it builds
 * each item's button.
 */
package com.cyvolia.utrac.buyer.spaceView;

import androidx.annotation.DrawableRes;

/**
 * One button of SpaceNavigationView: a name and an icon.
 */
public class SpaceItem {

    private final String itemName;
    private final int itemIcon;

    public SpaceItem(String itemName, @DrawableRes int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }

    String getItemName() {
        return itemName;
    }

    int getItemIcon() {
        return itemIcon;
    }
}

/*
 * Holds one shop's display and contact data as a plain bean, filled through its setters and read
 * by whatever lists the shops. The market location is a Google Maps LatLng, so it can be handed
 * straight to a map.
 */
package com.cyvolia.utrac.buyer.entities;

import com.google.android.gms.maps.model.LatLng;

/**
 * A shop in the shops list: its market, how it is reached (link, menu or phone) and its fee.
 */
public class ShopItem {

    private String objectId;
    private double delivery;
    /**
     * The market's map coordinates. The field stays null until setMarketLocation is called,
     * because nothing else sets it.
     */
    private LatLng marketLocation;
    private String marketId;
    private String image;
    private String title;
    private String link;
    /**
     * Kept as a string, unparsed, so it is stored exactly as given.
     */
    private String phone;
    /**
     * Whether the shop has a menu to order from. Read through isHasMenu, which follows the bean
     * naming of "is" plus the field name.
     */
    private boolean hasMenu;
    private String category;

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setDelivery(double delivery) {
        this.delivery = delivery;
    }

    public LatLng getMarketLocation() {
        return marketLocation;
    }

    public void setMarketLocation(LatLng marketLocation) {
        this.marketLocation = marketLocation;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The getter name is formed from the field name hasMenu, so a rename here has to stay in step
     * with any reflective or bean-based mapping.
     */
    public boolean isHasMenu() {
        return hasMenu;
    }

    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}

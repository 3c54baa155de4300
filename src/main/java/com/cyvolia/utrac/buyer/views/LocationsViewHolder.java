/*
 * Holds the views of one saved-location card in a RecyclerView list and fills them from a
 * LocationEntity. populate tags the card and its three action buttons with the entity, writes its
 * text, and picks icons and button states from whether it is primary and has non-zero coordinates.
 * The entity's collapsed flag then hides or shows the detail rows. Both branches set the same
 * views, so a recycled holder keeps nothing from its previous item.
 */
package com.cyvolia.utrac.buyer.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.LocationEntity;

public class LocationsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Visible outside the package, for example to an adapter attaching click listeners; after
     * populate each carries the entity as its tag.
     */
    public CardView cardview;
    TextView cardTitle;
    ImageView cardIcon;
    ImageView isPrimaryImage;
    TextView addressTitle;
    TextView descriptionText;
    public Button setAsPrimaryButton;
    public Button editButton;
    public Button deleteButton;
    /**
     * Hidden and shown together with the detail rows.
     */
    View view;

    /**
     * Each child is looked up once here, so binding never searches the tree again; a layout
     * lacking any of these ids leaves that field null and populate then fails.
     */
    public LocationsViewHolder(View itemView) {
        super(itemView);
        cardview = (CardView) itemView.findViewById(R.id.cardView);
        cardTitle = (TextView) itemView.findViewById(R.id.textView28);
        cardIcon = (ImageView) itemView.findViewById(R.id.icon_image);
        isPrimaryImage = (ImageView) itemView.findViewById(R.id.isPrimaryImage);
        addressTitle = (TextView) itemView.findViewById(R.id.textView5);
        descriptionText = (TextView) itemView.findViewById(R.id.textView27);
        setAsPrimaryButton = (Button) itemView.findViewById(R.id.setAsPrimaryButton);
        editButton = (Button) itemView.findViewById(R.id.button6);
        deleteButton = (Button) itemView.findViewById(R.id.button3);
        view = itemView.findViewById(R.id.view5);
    }

    /**
     * Collapsing uses GONE so the hidden rows take no space; the card, title and icons stay
     * visible in both states.
     */
    private void setVisibilities(boolean isCollapsed){
        if (isCollapsed) {
            addressTitle.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            setAsPrimaryButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        } else {
            addressTitle.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
            setAsPrimaryButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects a non-null item; the context is used only to resolve button text colours.
     */
    public void populate(LocationEntity item, Context context) {
        // Click handlers can read the entity back with getTag() on the card or any button.
        cardview.setTag(item);
        setAsPrimaryButton.setTag(item);
        editButton.setTag(item);
        deleteButton.setTag(item);
        // A null field clears the old text, since a reused holder may still show another item's
        // text.
        if(item.getTitle() != null){
            cardTitle.setText(item.getTitle());
        } else {
            cardTitle.setText(null);
        }
        if(item.getDescription() != null) {
            addressTitle.setText(item.getDescription());
        } else {
            addressTitle.setText(null);
        }
        if(item.getNote() != null) {
            descriptionText.setText(item.getNote());
        } else {
            descriptionText.setText(null);
        }
        // Primary entries get coloured icons, a filled check mark and disabled silver buttons;
        // other entries get grey icons and enabled buttons. A primary item at (0.0, 12.5) fails
        // hasLocation, so it shows ic_border_color.
        if (item.isPrimary()) {
            if (hasLocation(item)) {
                cardIcon.setImageResource(R.drawable.ic_my_location);
            } else {
                cardIcon.setImageResource(R.drawable.ic_border_color);
            }
            isPrimaryImage.setImageResource(R.drawable.ic_check_circle_filled_blue);
            setAsPrimaryButton.setEnabled(false);
            setAsPrimaryButton.setTextColor(ContextCompat.getColor(context, R.color.silver));
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(ContextCompat.getColor(context, R.color.silver));
        } else {
            if (hasLocation(item)) {
                cardIcon.setImageResource(R.drawable.ic_my_location_gray);
            } else {
                cardIcon.setImageResource(R.drawable.ic_border_color_gray);
            }
            // Clearing the check mark matters when the holder last showed a primary item.
            isPrimaryImage.setImageDrawable(null);
            setAsPrimaryButton.setEnabled(true);
            setAsPrimaryButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        // Runs last, so visibility follows the current item's collapsed flag.
        setVisibilities(item.isCollapsed());
    }

    /**
     * checks if the address has available location information (latitude and longitude)
     * @param item the location entity to check
     * @return true if the item has latitude and longitude informations which are not 0.0, false otherwise
     */
    private boolean hasLocation(LocationEntity item){
        // Either coordinate at exactly 0.0 counts as no location, so (0.0, 5.0) returns false.
        return item.getLocation() != null &&
                item.getLocation().latitude != 0.0 &&
                item.getLocation().longitude != 0.0;
    }
}

/*
 * Fills one place card in a RecyclerView list. The place entity is stored as a tag on the card,
 * its outer layout and its "order now" and "more info" layouts, so a click handler can read the
 * place from whichever view it receives. Text fields come straight from the entity. The open label
 * and the promotion views are set in both branches, so a recycled card never keeps the state of
 * the previous place. The icon is loaded at 100×100 and rounded once it arrives, and the
 * background is loaded as a cropped 400×100 strip or cleared.
 */
package com.cyvolia.utrac.buyer.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.PlaceEntity;
import com.cyvolia.utrac.main.utils.OrderUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PlacesViewHolder
        extends RecyclerView.ViewHolder {

    public ConstraintLayout constraintLayout;
    ImageView backgroundImage;
    ImageView iconImage;
    TextView titleText, typeText, areaText;
    public RelativeLayout orderNowLayout, moreInfoLayout;
    public ImageView orderNowImage;
    TextView hoursText, openNowText;
    ImageView promotionImage, promotionPercentImage;
    TextView promotionPercentText;

    /**
     * Each view is looked up once per holder, so repeated binds touch only the fields and skip any
     * tree search.
     */
    public PlacesViewHolder(View itemView) {
        super(itemView);
        constraintLayout = itemView.findViewById(R.id.full_layout);
        backgroundImage = itemView.findViewById(R.id.background_image);
        iconImage = itemView.findViewById(R.id.icon_image);
        titleText = itemView.findViewById(R.id.titleText);
        typeText = itemView.findViewById(R.id.typeText);
        areaText = itemView.findViewById(R.id.location_text);
        orderNowLayout = itemView.findViewById(R.id.relativeLayout2);
        moreInfoLayout = itemView.findViewById(R.id.relativeLayout3);
        orderNowImage = itemView.findViewById(R.id.orders_icon);
        hoursText = itemView.findViewById(R.id.textView29);
        openNowText = itemView.findViewById(R.id.textView30);
        promotionImage = itemView.findViewById(R.id.imageView16);
        promotionPercentImage = itemView.findViewById(R.id.imageView23);
        promotionPercentText = itemView.findViewById(R.id.textView36);
    }

    public void populate(final PlaceEntity placeEntity, final Context context) {
        itemView.setTag(placeEntity);
        orderNowLayout.setTag(placeEntity);
        moreInfoLayout.setTag(placeEntity);
        areaText.setText(placeEntity.getArea());
        titleText.setText(placeEntity.getTitleText());
        typeText.setText(placeEntity.getTypeText());
        constraintLayout.setTag(placeEntity);
        hoursText.setText(placeEntity.getOpeningHours());
        // The open or closed label and its green or red colour come from app resources, chosen
        // only by isOpen.
        if (placeEntity.isOpen()){
            openNowText.setText(context.getString(R.string.open_now));
            openNowText.setTextColor(ContextCompat.getColor(context, R.color.green));
        }else {
            openNowText.setText(context.getString(R.string.closed_now));
            openNowText.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        // The promotion image, the percent badge and the percent text always change visibility
        // together.
        if(placeEntity.isHasPromotion()){
            promotionImage.setVisibility(View.VISIBLE);
            promotionPercentImage.setVisibility(View.VISIBLE);
            promotionPercentText.setVisibility(View.VISIBLE);
        }else {
            promotionImage.setVisibility(View.GONE);
            promotionPercentImage.setVisibility(View.GONE);
            promotionPercentText.setVisibility(View.GONE);
        }

        Picasso.get().load(placeEntity.getIconImage()).resize(100, 100).into(iconImage, new Callback() {
            @Override
            public void onSuccess() {
                // Rounding runs only after a successful load, because it reads the drawable
                // Picasso has just placed in iconImage.
                iconImage.setImageDrawable(OrderUtils.getRoundedImage(context, iconImage));
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // With no background URL, or an empty one, any pending load is cancelled and the image view is cleared.
        if (placeEntity.getBackgroundImage() != null && placeEntity.getBackgroundImage().length() > 0) {
            // centerCrop after resize(400, 100) scales the image to fill a 4:1 box and trims the
            // overflow.
            Picasso.get().load(placeEntity.getBackgroundImage()).resize(400, 100).centerCrop().into(backgroundImage);
        } else {
            Picasso.get().cancelRequest(backgroundImage);
            backgroundImage.setImageDrawable(null);
        }
    }

}

/*
 * Base for RecyclerView adapters over places, adding an abstract getItem that returns the
 * PlaceEntity at a position.
 */
package com.cyvolia.utrac.buyer.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.buyer.entities.PlaceEntity;

public abstract class BasePlaceRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    public abstract PlaceEntity getItem(int position);
}

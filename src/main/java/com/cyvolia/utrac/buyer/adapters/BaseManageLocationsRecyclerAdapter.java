/*
 * Base for RecyclerView adapters over saved locations, adding an abstract getItem that returns the
 * LocationEntity at a position.
 */
package com.cyvolia.utrac.buyer.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.buyer.entities.LocationEntity;

public abstract class BaseManageLocationsRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    public abstract LocationEntity getItem(int position);
}

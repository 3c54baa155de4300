/*
 * Base for RecyclerView adapters over orders, adding an abstract getItem that returns the
 * GenericOrder at a position.
 */
package com.cyvolia.utrac.buyer.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.buyer.entities.GenericOrder;

public abstract class BaseOrderRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    public abstract GenericOrder getItem(int position);
}

/*
 * Renders a fixed, non-interactive three-column table of item, quantity and price for MarketItems
 * in a ListView, with a bold header row first. The constructor copies the given items and inserts
 * an extra blank item at index 0, and getView draws any item whose objectId is null as that
 * header. Every row is disabled and observer registration is ignored.
 */
package com.cyvolia.utrac.buyer.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.MarketItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrdersListAdapter implements ListAdapter {
    List<MarketItem> items;
    Activity activity;

    /**
     * Copying the list means later changes to the caller's list are not shown; with n items
     * getCount returns n + 1, so 3 items give 4 rows.
     */
    public OrdersListAdapter(Activity activity, List<MarketItem> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.items.add(0, new MarketItem()); //A header item
        this.activity = activity;
    }

    /**
     * No observers are kept, so changes made to items after construction are never announced to
     * the list view.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        View view;
        // A fresh row is inflated on every call and convertView is not reused; inflating with a
        // null parent also drops the layout root's layout params.
        view = inflater.inflate(R.layout.view_order_item, null);
        TextView itemTextView = (TextView) view.findViewById(R.id.itemText);

        TextView quantityTextView =
                (TextView) view.findViewById(R.id.quantityItemText);

        TextView priceTextView =
                (TextView) view.findViewById(R.id.priceText);

        MarketItem item = items.get(position);
        // The header test is objectId == null, so any item lacking an object id would also render
        // as a header row.
        if (item.getObjectId() == null) { //The header row
            itemTextView.setTypeface(itemTextView.getTypeface(), Typeface.BOLD);
            itemTextView.setText("Item");
            quantityTextView.setTypeface(quantityTextView.getTypeface(), Typeface.BOLD);
            quantityTextView.setText("Qty");
            priceTextView.setTypeface(priceTextView.getTypeface(), Typeface.BOLD);
            priceTextView.setText("Price");
        }

        else {
            itemTextView.setTypeface(itemTextView.getTypeface(), Typeface.NORMAL);
            itemTextView.setText(item.getTitle());
            quantityTextView.setTypeface(quantityTextView.getTypeface(), Typeface.NORMAL);
            quantityTextView.setText(String.valueOf(item.getQuantity()));
            priceTextView.setTypeface(priceTextView.getTypeface(), Typeface.NORMAL);
            // Locale.ENGLISH fixes the decimal point and three places are kept, so a price of 2.5
            // shows as 2.500 JD.
            priceTextView.setText(String.format(Locale.ENGLISH, "%.3f", item.getPrice()) +
                    " JD");
        }

        return view;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the row count, which is at least 1 because of the header, while getItemViewType
        // returns 0 for every row.
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return false;
    }
}

/*
 * Lists PlaceEntity rows in a RecyclerView, showing a loading spinner row for entries whose
 * isPagination flag is set. getItemViewType chooses between the two layouts, onBindViewHolder
 * fills place rows and wires their order-now, more-info and card areas to this adapter, and
 * onClick maps the tapped view's id to one of three callbacks on the PlacesFragment, which must
 * implement all three interfaces. The entity passed on comes from the view's tag.
 */
package com.cyvolia.utrac.buyer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.PlaceEntity;
import com.cyvolia.utrac.buyer.fragments.PlacesFragment;
import com.cyvolia.utrac.buyer.views.PlacesViewHolder;

import java.util.ArrayList;

public class PlaceAdapter extends BasePlaceRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Public backing list read by position in every adapter method; callers modify it directly and
     * must notify the adapter.
     */
    public ArrayList<PlaceEntity> entities;
    private FragmentActivity activity;
    private LayoutInflater inflater;
    private OnCardClicked cardListener;
    private OnOrderNowClicked orderNowListener;
    private OnMoreInfoClicked moreInfoListener;

    private final int VIEW_TYPE_LOADING = 111;
    private final int VIEW_TYPE_ITEM = 0;



    public interface OnCardClicked {
        void OnCardClicked(PlaceEntity placeEntity);
    }
    public interface OnOrderNowClicked {
        void OnOrderNowClicked(PlaceEntity placeEntity, View view);
    }
    public interface OnMoreInfoClicked {
        void OnMoreInfoClicked(PlaceEntity placeEntity, View view);
    }

    public PlaceAdapter(FragmentActivity activity, PlacesFragment listener) {
        this.activity = activity;
        this.cardListener = listener;
        this.orderNowListener = listener;
        this.moreInfoListener = listener;
        inflater = activity.getLayoutInflater();
        entities = new ArrayList<>();
    }

    /**
     * Returns null only for an empty list; otherwise an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    @Override
    public PlaceEntity getItem(int position) {
        if (entities.size() > 0){
            return entities.get(position);
        }
        return null;
    }
    @Override
    public int getItemViewType(int position) {
        // Example: an entry with isPagination true yields 111 and is drawn with the loading
        // layout; any other entry yields 0 and gets a place row.
        PlaceEntity   pp=entities.get(position);
        if (pp.isPagination())
            return VIEW_TYPE_LOADING;
        else return  VIEW_TYPE_ITEM;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == VIEW_TYPE_ITEM) {
                // create a new view
                View orderView = inflater.inflate(R.layout.item_place, parent, false);
                orderView.setOnClickListener(this);
                return new PlacesViewHolder(orderView);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View itemView = inflater.inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(itemView);
            }

        // Not reached for types from getItemViewType, which only returns VIEW_TYPE_ITEM or
        // VIEW_TYPE_LOADING.
        return null;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Loading rows are not bound; for place rows the three clickable areas share this
            // adapter as listener and are told apart by id in onClick.
            if (holder instanceof PlacesViewHolder) {
                PlacesViewHolder ordersViewHolder = (PlacesViewHolder) holder;
                PlaceEntity orderEntity = entities.get(position);
                ordersViewHolder.populate(orderEntity,activity);
                ordersViewHolder.orderNowLayout.setOnClickListener(this);
                ordersViewHolder.moreInfoLayout.setOnClickListener(this);
                ordersViewHolder.constraintLayout.setOnClickListener(this);
            }

    }

    @Override
    public void onClick(View v) {

        // Both relativeLayout3 and full_layout lead to the more-info callback; each branch ignores
        // views whose tag is not a PlaceEntity.
        if (v.getId() == R.id.relativeLayout2) {
            if (v.getTag() instanceof PlaceEntity) {
                PlaceEntity tag = (PlaceEntity) v.getTag();
                orderNowListener.OnOrderNowClicked(tag,v);
            }
        } else if (v.getId() == R.id.relativeLayout3) {
            if (v.getTag() instanceof PlaceEntity) {
                PlaceEntity tag = (PlaceEntity) v.getTag();
                moreInfoListener.OnMoreInfoClicked(tag,v);

            }

        }

        else if (v.getId() == R.id.full_layout) {
            if (v.getTag() instanceof PlaceEntity) {
                PlaceEntity tag = (PlaceEntity) v.getTag();
                moreInfoListener.OnMoreInfoClicked(tag,v);

            }
        }
        else {
            // Any other id, such as the row root registered in onCreateViewHolder if it matches
            // none of the ids above, reaches the card listener when tagged with a PlaceEntity.
            if (v.getTag() instanceof PlaceEntity) {
                PlaceEntity tag = (PlaceEntity) v.getTag();
                cardListener.OnCardClicked(tag);
            }
        }

    }
    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return entities.size();
    }
    /**
     * Holder for the pagination spinner row; onBindViewHolder never touches it.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

}

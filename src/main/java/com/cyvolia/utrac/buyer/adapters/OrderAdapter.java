/*
 * Shows a mixed list of orders in one RecyclerView: regular OrderEntity rows, OrderEntity entries
 * flagged as pagination that render as a loading spinner, and any other GenericOrder, such as
 * MarketOrder, rendered with the menu-order layout. getItemViewType picks one of three type codes
 * per entry, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills only the order and menu-order holders. This adapter is the single OnClickListener for row
 * taps and buttons, matching on view id and forwarding the tagged entity to the OrdersFragment,
 * which must implement all ten callback interfaces.
 */
package com.cyvolia.utrac.buyer.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.GenericOrder;
import com.cyvolia.utrac.buyer.entities.MarketOrder;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.buyer.fragments.OrdersFragment;
import com.cyvolia.utrac.buyer.views.MenuOrderViewHolder;
import com.cyvolia.utrac.buyer.views.OrdersViewHolder;

import java.util.ArrayList;

public class OrderAdapter extends BaseOrderRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Public backing list read by position in every adapter method; callers change it directly and
     * are responsible for notifying the adapter.
     */
    public ArrayList<GenericOrder> entities;
    private FragmentActivity activity;
    private LayoutInflater inflater;
    private OnCardClicked cardListener;
    private OnOrderClicked orderClickedListener;
    private OnLessInfoClicked lessInfoListener;
    private OnMoreInfoClicked moreInfoListener;
    private OnExpectedDeliveryTime expectedDeliveryTimeListener;
    private OnRateDriver rateDriverListener;
    private OnNoteChanged noteChangedListener;
    private OnShareLocation shareLocationListener;
    private OnChangeNeeded changeNeededListener;
    private OnDetailsClicked detailsClickedListener;

    /**
     * View type codes returned by getItemViewType; they only need to differ from one another, and
     * onCreateViewHolder compares against the same constants.
     */
    private final int VIEW_TYPE_LOADING = 111;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_MENU_ITEM = 1;


    public interface OnCardClicked {
        void OnCardClicked(GenericOrder orderEntity);
    }
    public interface OnDetailsClicked {
        void OnDetailsClicked(GenericOrder orderEntity);
    }

    public interface OnOrderClicked {
        void OnOrderClicked(OrderEntity orderEntity, View v);
    }

    public interface OnMoreInfoClicked {
        void OnMoreInfoClicked(OrderEntity orderEntity, View view);
    }

    public interface OnLessInfoClicked {
        void OnLessInfoClicked(OrderEntity orderEntity, View view);
    }

    public interface OnExpectedDeliveryTime {
        void OnExpectedDeliveryTime(OrderEntity orderEntity);
    }

    public interface OnRateDriver {
        void OnRateDriver(OrderEntity orderEntity);
    }

    public interface OnNoteChanged {
        void OnNoteChanged(OrderEntity orderEntity);
    }

    public interface OnShareLocation {
        void OnShareLocation(OrderEntity orderEntity);
    }

    public interface OnChangeNeeded {
        void OnChangeNeeded(OrderEntity orderEntity);
    }

    /**
     * The same fragment is stored in all ten listener fields, which compiles only because
     * OrdersFragment implements each interface.
     */
    public OrderAdapter(FragmentActivity activity, OrdersFragment listener) {
        this.activity = activity;
        this.cardListener = listener;
        this.orderClickedListener = listener;
        this.moreInfoListener = listener;
        this.lessInfoListener = listener;
        this.expectedDeliveryTimeListener = listener;
        this.rateDriverListener = listener;
        this.noteChangedListener = listener;
        this.shareLocationListener = listener;
        this.changeNeededListener = listener;
        this.detailsClickedListener = listener;

        inflater = activity.getLayoutInflater();
        entities = new ArrayList<>();
    }

    /**
     * The item id is the entry's int hashCode widened to long, so two entries with equal hash
     * codes share an id.
     */
    @Override
    public long getItemId(int position) {
        return entities.get(position).hashCode();
    }
    @Override
    public GenericOrder getItem(int position) {
        // Returns null only for an empty list; a non-empty list with an out-of-range position
        // throws IndexOutOfBoundsException.
        if (entities.size() > 0){
            return entities.get(position);
        }

        return null;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the regular order row gets this adapter as its root click listener; loading and
        // menu rows are inflated without one here.
        if (viewType == VIEW_TYPE_ITEM) {
            // create a new view
            View orderView = inflater.inflate(R.layout.item_buyer_order_new2, parent, false);
            orderView.setOnClickListener(this);
            return new OrdersViewHolder(orderView, activity.getBaseContext());
        } else if (viewType == VIEW_TYPE_LOADING) {
            View itemView = inflater.inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_MENU_ITEM) {
            View view2 = inflater.inflate(R.layout.item_buyer_order_ogliv_22, parent, false);
            return new MenuOrderViewHolder(view2, activity.getBaseContext());
        }

        // Not reached for types from getItemViewType, which only returns VIEW_TYPE_ITEM,
        // VIEW_TYPE_LOADING or VIEW_TYPE_MENU_ITEM.
        return null;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch is by holder class, so LoadingViewHolder rows are left as inflated; each branch
        // also checks the entry's class before casting, skipping a mismatch rather than throwing.
        if (holder instanceof OrdersViewHolder) {
            GenericOrder pp=entities.get(position);
            if (pp instanceof OrderEntity) {
                OrderEntity orderEntity = (OrderEntity) pp;
                OrdersViewHolder ordersViewHolder = (OrdersViewHolder) holder;
                ordersViewHolder.populate(orderEntity, activity);
                // The rate and details buttons share this listener; onClick reads their ids and
                // tags to decide which callback to call.
                ordersViewHolder.rateBtn.setOnClickListener(this);
                ordersViewHolder.detailsBtn.setOnClickListener(this);
            }

        } else  if (holder instanceof MenuOrderViewHolder) {
            GenericOrder pp=entities.get(position);
            if (pp instanceof MarketOrder) {
                MarketOrder orderEntity = (MarketOrder) pp;
                MenuOrderViewHolder ordersViewHolder = (MenuOrderViewHolder) holder;
                ordersViewHolder.populate(orderEntity, activity);
            }

        }
    }

    @Override
    public void onClick(View v) {


        Log.d("viewTest", v.getId() + "  2131362841");


        // Every branch except details requires an OrderEntity tag and ignores any other tag; the
        // ids are checked in order and the first match wins.
        if (v.getId() == R.id.orderAgainView) {
            if (v.getTag() instanceof OrderEntity) {
                OrderEntity tag = (OrderEntity) v.getTag();
                orderClickedListener.OnOrderClicked(tag, v);
            }
        }
        else if (v.getId() == R.id.view7) {
            if (v.getTag() instanceof OrderEntity) {
                OrderEntity tag = (OrderEntity) v.getTag();
                moreInfoListener.OnMoreInfoClicked(tag, v);
            }
        }else if (v.getId() == R.id.view8) {
            if (v.getTag() instanceof OrderEntity) {
                OrderEntity tag = (OrderEntity) v.getTag();
                lessInfoListener.OnLessInfoClicked(tag, v);

            }
        } else if (v.getId() == R.id.rate) {
            if (v.getTag() instanceof OrderEntity) {
                OrderEntity tag = (OrderEntity) v.getTag();
                Log.i("viewTest", "onRate");
                rateDriverListener.OnRateDriver(tag);

            }
        }
        else if (v.getId() == R.id.view26) {
            if (v.getTag() instanceof OrderEntity) {
                OrderEntity tag = (OrderEntity) v.getTag();
                noteChangedListener.OnNoteChanged(tag);

            }
        } else if (v.getId() == R.id.view33) {
            if (v.getTag() instanceof OrderEntity) {
                OrderEntity tag = (OrderEntity) v.getTag();
                shareLocationListener.OnShareLocation(tag);

            }
        } else if (v.getId() == R.id.view24) {
            if (v.getTag() instanceof OrderEntity) {
                OrderEntity tag = (OrderEntity) v.getTag();
                changeNeededListener.OnChangeNeeded(tag);

            }
        }else if (v.getId() == R.id.details) {
            Log.i("viewTest", "Details");
            if (v.getTag() instanceof OrderEntity) {
                OrderEntity tag = (OrderEntity) v.getTag();
                detailsClickedListener.OnDetailsClicked(tag);
            }else{
                // Any tag that is not an OrderEntity is cast to MarketOrder, so a details view
                // must carry one of those two types; another type throws ClassCastException.
                MarketOrder tag = (MarketOrder) v.getTag();
                detailsClickedListener.OnDetailsClicked(tag);
            }
        }
        else {
            // Fallback for any other id, including the row root set in onCreateViewHolder when its
            // id matches none above; only an OrderEntity tag reaches the card listener.
            if (v.getTag() instanceof OrderEntity) {
                OrderEntity tag = (OrderEntity) v.getTag();
                cardListener.OnCardClicked(tag);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Example: entries [regular OrderEntity, MarketOrder, OrderEntity with isPagination true]
        // yield types 0, 1 and 111; any GenericOrder that is not an OrderEntity becomes a menu
        // row.
        GenericOrder  pp=entities.get(position);
                if(pp instanceof OrderEntity){
                    if (((OrderEntity)pp).isPagination())
                    return VIEW_TYPE_LOADING;
                    else return  VIEW_TYPE_ITEM;
                }else{
                    return  VIEW_TYPE_MENU_ITEM;
                }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return entities.size();
    }

    /**
     * Holder for the pagination spinner row; it is never bound, so it shows whatever the loading
     * layout shows.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

}

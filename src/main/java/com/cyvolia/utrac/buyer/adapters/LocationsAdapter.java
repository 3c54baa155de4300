/*
 * Shows LocationEntity rows in a RecyclerView and routes taps on each row's set-as-primary, edit,
 * delete and card views to the activity that owns it. The activity passed in serves as all four
 * listeners, so it must implement every callback interface declared here. Callers fill the public
 * entities list directly; onBindViewHolder populates a row from it, and onClick reads the clicked
 * view's tag to find which entity to report.
 */
package com.cyvolia.utrac.buyer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.ManageAddressLocationsActivity;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.buyer.views.LocationsViewHolder;

import java.util.ArrayList;

public class LocationsAdapter extends BaseManageLocationsRecyclerAdapter<LocationsViewHolder> implements View.OnClickListener {

    /**
     * Backing list read by position in onBindViewHolder, getItemCount and getItem; it is public
     * and the adapter makes no notify calls of its own, so whoever changes it must notify the
     * adapter.
     */
    public ArrayList<LocationEntity> entities;
    private ManageAddressLocationsActivity activity;
    private LayoutInflater inflater;
    private OnEditCardClicked editCardListener;
    private OnSetAsPrimaryClicked setAsPrimaryListener;
    private OnCardClicked cardClickedListener;
    private OnDeleteCardClicked deleteCardListener;

    public interface OnEditCardClicked {
        void OnEditCardClicked(LocationEntity locationEntity);
    }

    public interface OnCardClicked {
        void OnCardClicked(LocationEntity locationEntity,View view);
    }

    public interface OnDeleteCardClicked {
        void OnDeleteCardClicked(LocationEntity locationEntity);
    }

    public interface OnSetAsPrimaryClicked {
        void OnSetAsPrimaryClicked(LocationEntity locationEntity,View view);
    }

    /**
     * Assigning the activity to each listener field compiles only because
     * ManageAddressLocationsActivity implements all four interfaces.
     */
    public LocationsAdapter(ManageAddressLocationsActivity activity) {
        this.activity = activity;
        this.editCardListener = activity;
        this.setAsPrimaryListener = activity;
        this.cardClickedListener = activity;
        this.deleteCardListener = activity;
        inflater = activity.getLayoutInflater();
        entities = new ArrayList<>();
    }

    @Override
    public LocationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View locationsView = inflater.inflate(R.layout.item_locations, parent, false);
        // The row root also gets this listener; its taps reach onClick and are dispatched only if
        // its id matches one of the four handled ids.
        locationsView.setOnClickListener(this);
        return new LocationsViewHolder(locationsView);
    }

    @Override
    public void onBindViewHolder(LocationsViewHolder holder, int position) {
        LocationEntity locationEntity = entities.get(position);
        holder.populate(locationEntity,activity);
        // One adapter instance listens on every button of every row; onClick tells them apart by
        // view id and acts only on views whose tag is a LocationEntity.
        holder.setAsPrimaryButton.setOnClickListener(this);
        holder.editButton.setOnClickListener(this);
        holder.deleteButton.setOnClickListener(this);
        holder.cardview.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public void onClick(View v) {

        // Each branch checks the tag type before casting, so a view without a LocationEntity tag
        // is ignored rather than causing a ClassCastException.
        if (v.getId() == R.id.setAsPrimaryButton) {
            if (v.getTag() instanceof LocationEntity) {
                LocationEntity tag = (LocationEntity) v.getTag();
                setAsPrimaryListener.OnSetAsPrimaryClicked(tag,v);

            }
        }

        else if (v.getId() == R.id.button6) {
            if (v.getTag() instanceof LocationEntity) {
                LocationEntity tag = (LocationEntity) v.getTag();
                editCardListener.OnEditCardClicked(tag);

            }
        }

        else if (v.getId() == R.id.button3) {
            if (v.getTag() instanceof LocationEntity) {
                LocationEntity tag = (LocationEntity) v.getTag();
                deleteCardListener.OnDeleteCardClicked(tag);

            }
        }

        else if (v.getId() == R.id.cardView) {
            if (v.getTag() instanceof LocationEntity) {
                LocationEntity tag = (LocationEntity) v.getTag();
                cardClickedListener.OnCardClicked(tag,v);

            }
        }

    }

    /**
     * Returns null only when the list is empty; otherwise an out-of-range position throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    @Override
    public LocationEntity getItem(int position) {
        if (entities.size() > 0) {
            return entities.get(position);
        }
        return null;
    }

}

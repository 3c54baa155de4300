package com.cyvolia.utrac.buyer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of image URLs in PhotoViews and reports taps together with the tapped position and
 * URL.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImagesAdapterViewHolder> {

    private List<String> imageUrls = new ArrayList<>();
    private Activity activity;
    /*
     * An on-click handler that we've defined to make it easy for an Activity to interface with
     * our RecyclerView
     */
    final private ImagesAdapterOnClickHandler mClickHandler;

    /**
     * The interface that receives onClick messages.
     */
    public interface ImagesAdapterOnClickHandler {
        void onClick(int pos, String url);
    }

    /**
     * Creates an ImagesAdapter.
     *
     * @param clickHandler The on-click handler for this adapter. This single handler is called
     *                     when an item is clicked.
     */
    public ImagesAdapter(ImagesAdapterOnClickHandler clickHandler, Activity activity) {
        mClickHandler = clickHandler;
        this.activity = activity;
    }


    @Override
    public ImagesAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.image_item, viewGroup, false);

        return new ImagesAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImagesAdapterViewHolder imagesAdapterViewHolder, int i) {
        /* Get the image URL at the position */
        String imageUrl = imageUrls.get(i);

        // A null URL is skipped, so no load is started and the holder keeps whatever it already
        // shows.
        if (imageUrl == null) {
            return;
        }

        // fit() waits until the view has been measured. centerInside scales the whole image into
        // the view without cropping.
        Picasso.get()
                .load(imageUrl)
                .fit().centerInside()
                .placeholder(R.drawable.placeholder_image)
                .into(imagesAdapterViewHolder.image);

    }


    @Override
    public int getItemCount() {
        if (imageUrls == null) return 0;
        return imageUrls.size();
    }

    /**
     * Replaces the current URLs with the given list. Passing an empty list leaves the adapter
     * empty.
     */
    public void addImageUrls(List<String> imageUrls) {

        this.imageUrls.clear();
        this.imageUrls.addAll(imageUrls);
        notifyDataSetChanged();
    }

    public void clear() {
        imageUrls.clear();
        notifyDataSetChanged();
    }

    public String getItemAt(int position) {
        return imageUrls.get(position);
    }

    /**
     * Cache of the children views for a image list item.
     */
    public class ImagesAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final PhotoView image;

        public ImagesAdapterViewHolder(View view) {
            super(view);

            image =  (PhotoView) view.findViewById(R.id.photoView);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The position is read when the tap happens rather than kept from binding, so it
            // reflects any later moves.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            String url = imageUrls.get(adapterPosition);

            mClickHandler.onClick(adapterPosition, url);
        }
    }
}

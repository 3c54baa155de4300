package com.cyvolia.utrac.buyer.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.adapters.ImagesAdapter;

import java.util.ArrayList;

/**
 * Full-screen gallery of a place's images ("image_urls"), one image a page, opened at
 * "selected_image_index". A tap on an image closes it.
 */
public class ImagesActivity extends AppCompatActivity implements ImagesAdapter.ImagesAdapterOnClickHandler {

    RecyclerView recyclerView;
    ImagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        // MoreInfoActivity puts the list as a Serializable ArrayList.
        ArrayList<String> imageUrls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
        int selectedIndex = getIntent().getIntExtra("selected_image_index", 0);

        recyclerView = findViewById(R.id.imagesRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Snapping makes the horizontal list page one image at a time.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        adapter = new ImagesAdapter(this, this);
        recyclerView.setAdapter(adapter);

        if (imageUrls != null) {
            adapter.addImageUrls(imageUrls);
            if (selectedIndex >= 0 && selectedIndex < imageUrls.size()) {
                recyclerView.scrollToPosition(selectedIndex);
            }
        }
    }

    @Override
    public void onClick(int pos, String url) {
        finish();
    }
}

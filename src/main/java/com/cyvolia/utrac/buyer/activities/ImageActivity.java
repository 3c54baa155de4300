package com.cyvolia.utrac.buyer.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

/**
 * Full-screen view of one menu item's image ("image" URL) under its "title".
 */
public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        String image = getIntent().getStringExtra("image");
        String title = getIntent().getStringExtra("title");

        setTitle(title);
        TextView titleText = findViewById(R.id.imageTitle);
        titleText.setText(title);

        PhotoView photoView = findViewById(R.id.imagePhotoView);
        if (image != null) {
            Picasso.get().load(image).placeholder(R.drawable.placeholder_image).into(photoView);
        }
    }
}

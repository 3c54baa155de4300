/*
 * Shows one image per page: the "image" string from the fragment's arguments is loaded into the
 * page's ImageView with Picasso.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvolia.utrac.R;
import com.squareup.picasso.Picasso;

public class ScreenSlidePageFragment extends Fragment {
    ImageView imageView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);
        imageView = rootView.findViewById(R.id.imageView3);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() returns null when no bundle was set, so this fragment must be created
        // with one holding an "image" entry before it is shown.
        Bundle extras = getArguments();
        String image = extras.getString("image");
        Picasso.get().load(image)

                .into(imageView);
    }
}

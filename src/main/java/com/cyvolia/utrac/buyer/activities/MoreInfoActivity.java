/*
 * Shows the details of one place passed in the starting intent: name, type, description, hours,
 * open state, area, an optional promotion, a rounded icon, a swipeable image pager and up to three
 * social link icons. onCreate runs initViews before setData, because setData writes straight into
 * the view fields that initViews assigns. The place read in setData is kept in a field and used
 * again by the pager adapter, the image click handler and the menu button, which each pass it or
 * its image list on to another activity. The page count lives in a static field that both the
 * arrow buttons and the adapter read.
 */
package com.cyvolia.utrac.buyer.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.PlaceEntity;
import com.cyvolia.utrac.buyer.entities.SocialLink;
import com.cyvolia.utrac.buyer.fragments.ScreenSlidePageFragment;
import com.cyvolia.utrac.buyer.views.ClickableViewPager;
import com.cyvolia.utrac.main.utils.OrderUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreInfoActivity extends AppCompatActivity {
    PlaceEntity placeEntity;
    TextView shopNameText;
    TextView shopTypeText;
    TextView shopDescriptionText;
    TextView openingHoursText;
    TextView isOpenText;
    TextView locationText;
    TextView promotionTitleText;
    TextView promotionValueText;
    View promotionView;
    ImageView shopIconImage;
    ImageView promotionImage;
    ImageView nextButton;
    ImageView previousButton;
    ImageView social1Image;
    ImageView social2Image;
    ImageView social3Image;
    FloatingActionButton createMenuOrderButton;

    /**
     * The number of place images shown in the pager
     */
    private static int NUM_PAGES;
    /**
     * The pager widget, which allows swiping horizontally between the place images.
     */
    private ClickableViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);

        // The order matters: setData writes into fields that initViews assigns, so calling it
        // first would hit null views.
        setToolbar();
        initViews();
        setData();
    }


    private void setData() {
        Intent intent = getIntent();
        // The extra is read under the same key that createMenuOrderPressed uses to pass this place
        // on; with no such extra the field stays null, no view is filled and no pager adapter is
        // set.
        placeEntity = intent.getParcelableExtra("place_entity");
        if (placeEntity != null) {
            shopNameText.setText(placeEntity.getTitleText());
            shopTypeText.setText(placeEntity.getTypeText());
            shopDescriptionText.setText(placeEntity.getDescription());
            openingHoursText.setText(placeEntity.getOpeningHours());
            if (placeEntity.isOpen()) {
                isOpenText.setText("(Open Now)");
                isOpenText.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else {
                isOpenText.setText("(Closed)");
                isOpenText.setTextColor(ContextCompat.getColor(this, R.color.red));
            }
            locationText.setText(placeEntity.getArea());
            // The promotion image, divider view, title and value are toggled together, so the
            // section either shows whole or takes no space at all (GONE rather than INVISIBLE).
            if (placeEntity.isHasPromotion()) {
                promotionValueText.setText(placeEntity.getPromotion());
                promotionImage.setVisibility(View.VISIBLE);
                promotionView.setVisibility(View.VISIBLE);
                promotionTitleText.setVisibility(View.VISIBLE);
                promotionValueText.setVisibility(View.VISIBLE);
            } else {
                promotionImage.setVisibility(View.GONE);
                promotionView.setVisibility(View.GONE);
                promotionTitleText.setVisibility(View.GONE);
                promotionValueText.setVisibility(View.GONE);
            }
            // The icon is loaded at 100x100, and only after Picasso has put it into the view does
            // onSuccess swap in a rounded copy built from that view; a failed load leaves the view
            // as it was.
            Picasso.get().load(placeEntity.getIconImage())
                    .resize(100, 100)
                    .into(shopIconImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            shopIconImage.setImageDrawable(OrderUtils.getRoundedImage(MoreInfoActivity.this, shopIconImage));
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

            // NUM_PAGES is static, so all instances share it. It is zero when the place has no
            // image list.
            if (placeEntity.getImages() != null) {
                NUM_PAGES = placeEntity.getImages().size();
            } else {
                NUM_PAGES = 0;
            }
            // The adapter is created only after NUM_PAGES is set, because getCount returns that
            // field; a place with three image URLs gives three pages.
            mPagerAdapter =
                    new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);

            String socialLinksString = placeEntity.getSocialLinks();
            if (socialLinksString != null) {
                try {
                    List<SocialLink> socialLinks = new ArrayList<>();
                    // The social links arrive as one JSON object string whose keys name the
                    // network and whose values are later opened as links; each pair becomes a
                    // SocialLink in the order the key iterator yields them.
                    JSONObject jsonObject = new JSONObject(socialLinksString);
                    Iterator<String> keys = jsonObject.keys();
                    String key, value;
                    while (keys.hasNext()) {
                        key = keys.next();
                        // A key whose value getString rejects is skipped on its own, so the other
                        // links still appear.
                        try {
                            value = jsonObject.getString(key);
                            socialLinks.add(new SocialLink(key, value));
                        } catch (JSONException e) {
                        }
                    }
                    // One link goes in the middle slot, two go in the outer slots, and three fill
                    // all slots; zero or more than three links set no icon at all.
                    int socialLinksLength = socialLinks.size();
                    if (socialLinksLength == 1) {
                        initSocialImage(social2Image, socialLinks.get(0));
                    } else if (socialLinksLength == 2) {
                        initSocialImage(social1Image, socialLinks.get(0));
                        initSocialImage(social3Image, socialLinks.get(1));
                    } else if (socialLinksLength == 3) {
                        initSocialImage(social1Image, socialLinks.get(0));
                        initSocialImage(social2Image, socialLinks.get(1));
                        initSocialImage(social3Image, socialLinks.get(2));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (placeEntity.isHasMenu()) {
                createMenuOrderButton.setVisibility(View.VISIBLE);
            } else {
                createMenuOrderButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the icon by key for the three known networks; any other key keeps the view's current
     * drawable but still gets the click handler and is made visible. A click opens the stored
     * value with ACTION_VIEW, and when no installed app can handle it the
     * ActivityNotFoundException is swallowed, so nothing happens.
     */
    private void initSocialImage(ImageView imageView, SocialLink socialLink) {
        String key = socialLink.getKey();
        switch (key) {
            case "youtube":
                imageView.setImageResource(R.drawable.youtube_icon);
                break;
            case "facebook":
                imageView.setImageResource(R.drawable.fb_icon);
                break;
            case "instagram":
                imageView.setImageResource(R.drawable.inst_icon);
                break;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String value = socialLink.getValue();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        imageView.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        createMenuOrderButton = findViewById(R.id.floatingActionButton4);
        // The lambda calls createMenuOrderPressed, which reads placeEntity at click time, not when
        // the listener is set.
        createMenuOrderButton.setOnClickListener((v) -> createMenuOrderPressed());
        mPager = findViewById(R.id.pager);
        shopIconImage = findViewById(R.id.imageView59);
        promotionImage = findViewById(R.id.imageView62);
        nextButton = findViewById(R.id.imageView63);
        previousButton = findViewById(R.id.imageView64);
        social1Image = findViewById(R.id.imageView67);
        social2Image = findViewById(R.id.imageView69);
        social3Image = findViewById(R.id.imageView71);
        shopNameText = findViewById(R.id.textView134);
        shopTypeText = findViewById(R.id.textView135);
        shopDescriptionText = findViewById(R.id.textView136);
        openingHoursText = findViewById(R.id.textView138);
        isOpenText = findViewById(R.id.textView139);
        locationText = findViewById(R.id.textView141);
        promotionTitleText = findViewById(R.id.textView142);
        promotionValueText = findViewById(R.id.textView143);
        promotionView = findViewById(R.id.view28);

        // Next moves only while the current page is below the last index: with NUM_PAGES 4 it
        // stops at page 3, and with 0 pages it never moves because 0 < -1 is false.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager.getCurrentItem() < NUM_PAGES - 1) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });
        // Previous stops at page 0, so it never asks the pager for a negative index.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager.getCurrentItem() > 0) {
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                }
            }
        });
        // Tapping a page opens the image viewer with the tapped index and the place's whole image
        // list.
        mPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                Intent intent = new Intent(MoreInfoActivity.this, ImagesActivity.class);
                intent.putExtra("selected_image_index", index);
                intent.putExtra("image_urls", placeEntity.getImages());
                startActivity(intent);
            }
        });
    }

    /**
     * Hands the same place on under the same extra key that setData reads.
     */
    private void createMenuOrderPressed() {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("place_entity", placeEntity);
        startActivity(intent);
    }


    /**
     * Toolbar
     */
    private void setToolbar() {
        // Shows the up arrow in the action bar; pressing it arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this activity, returning to the screen below it; other items
        // go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds one ScreenSlidePageFragment per image; as a state pager adapter it can drop pages
     * away from the current one and create them again through getItem later.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        ScreenSlidePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
            Bundle bundle = new Bundle();
            // Position indexes the place's image list. A missing place or list would give the
            // fragment an empty bundle, but setData then sets no adapter or a count of zero, so no
            // page is requested.
            if (placeEntity != null && placeEntity.getImages() != null) {
                bundle.putString("image", placeEntity.getImages().get(position));
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public float getPageWidth(int position) {
            // 1f makes each page fill the pager's full width, one image at a time.
            return 1f;
        }

        @Override
        public int getCount() {
            // Returns the count set in setData; it is not recomputed from the image list here.
            return NUM_PAGES;
        }
    }
}

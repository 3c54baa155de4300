/*
 * Lets the buyer edit their display name and profile photo, and saves both locally and to the
 * current Parse user. The stored photo URL, or an image picked from a bottom-sheet picker once
 * storage permission is granted, is loaded by Picasso into the off-screen `originalImage`, and a
 * 400x400 circular copy is shown in `userImageView`. Saving always sends the nickname. When
 * `changed` is set, the full-size bitmap held by `originalImage` is first written to a cache file,
 * shrunk by Compressor, uploaded as a `ParseFile`, and only then is the user saved. The new photo
 * URL is then stored in `User` and `UserPreferences`. `originalImage` is the state shared between
 * loading and saving: the save path reads its drawable, not the displayed round copy.
 */
package com.cyvolia.utrac.buyer.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.main.data.User;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.cyvolia.utrac.main.utils.ImageUtils;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BuyerProfileActivity extends AppCompatActivity {

    ImageView userImageView;
    /**
     * Created in code and never added to the layout. It only holds the unscaled bitmap from the
     * last successful load, which the save path re-encodes and uploads.
     */
    ImageView originalImage;
    Button editPhotoButton;
    EditText fullNameText;

    View changeMobileNumber;
    View manageLocationsView;
    Button updateProfileButton;

    /**
     * Set to true only after a picked image has finished loading. It decides whether a save
     * uploads a photo, and it stays true for the rest of this activity instance.
     */
    boolean changed = false;
    ProgressBar progressBar;
    /**
     * Request code passed to `requestPermissions`, matched again in `onRequestPermissionsResult`
     * to tell this request apart from others.
     */
    static final int MY_PERMISSIONS_REQUEST = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_profile);
        setToolbar();
        initViews();
    }


    private void initViews() {
        final User user = User.getInstance();
        userImageView = findViewById(R.id.imageView12);
        originalImage = new ImageView(this);
        editPhotoButton = findViewById(R.id.button2);
        fullNameText = findViewById(R.id.fullname_text);

        changeMobileNumber = findViewById(R.id.changeMobileNumber);
        manageLocationsView = findViewById(R.id.manageLocationsView);
        updateProfileButton = findViewById(R.id.button4);

        progressBar = findViewById(R.id.progressBar3);

        // Picasso loads asynchronously, so the stored photo may appear after the listeners below
        // are attached.
        setImage();

        editPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPhotoClicked();
            }
        });

        // The nickname "Buyer" is treated as a placeholder, so the field is left empty and the
        // user has to type a real name.
        if (user.getNickname() != null && !user.getNickname().equals("Buyer")) {
            fullNameText.setText(user.getNickname());
        }

        changeMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMobileNumberClicked();
            }
        });

        manageLocationsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manageLocationsClicked();
            }
        });

        updateProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this check trims. A name of spaces is rejected, but a name with leading or
                // trailing spaces is stored with those spaces.
                if (fullNameText.getText().toString().trim().length() == 0) {
                    Toast.makeText(BuyerProfileActivity.this, getString(R.string.please_type_your_name), Toast.LENGTH_SHORT).show();
                    return;
                }

                updateProfileClicked();
            }
        });

    }

    private void changeMobileNumberClicked() {
        startActivity(new Intent(BuyerProfileActivity.this, ChangePhoneNumber1.class));
    }

    private void updateProfileClicked() {
        // Disabled to block a second submit while saving. Every exit path below, whether success,
        // failure or no user, enables it again and hides the progress bar.
        updateProfileButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // May be null if nothing has loaded yet. It is only used when `changed` is true, which is
        // set after Picasso has put a drawable into `originalImage`.
        BitmapDrawable drawable = (BitmapDrawable) originalImage.getDrawable();
        // The local copy is updated before the server save, so the local nickname changes even if
        // the save later fails.
        User.getInstance().setNickname(fullNameText.getText().toString());
        UserPreferences.setLoggedInUser(BuyerProfileActivity.this, User.getInstance());

        final ParseUser parseUser = ParseUser.getCurrentUser();
        // With no logged-in Parse user, the save ends after the local update and nothing is sent.
        if (parseUser == null) {
            progressBar.setVisibility(View.GONE);
            updateProfileButton.setEnabled(true);
            return;
        }

        parseUser.put("nickname", fullNameText.getText().toString());
        // No new photo was picked, so only the nickname field is saved.
        if (!changed) {
            parseUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        progressBar.setVisibility(View.GONE);
                        updateProfileButton.setEnabled(true);
                        Toast.makeText(BuyerProfileActivity.this, getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
                    } else {
                        if(updateProfileButton != null) {
                            updateProfileButton.setEnabled(true);
                        }
                        progressBar.setVisibility(View.GONE);
                        ParseErrors.showError(BuyerProfileActivity.this, e);
                    }
                }
            });
        } else {
            Bitmap bitmap = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The full-size bitmap is encoded at quality 100 only to get a file that Compressor
            // can read.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            byte[] image = stream.toByteArray();

            // Uses a fixed name in the cache directory, so every save reuses the same file.
            // `createNewFile` simply returns false when it already exists, and `FileOutputStream`
            // truncates it.
            File compressedImageFile = new File(getCacheDir(), "image" + ".jpg");

            // If writing the file fails, the error is shown and nothing is saved.
            try {
                compressedImageFile.createNewFile();

                FileOutputStream fos = new FileOutputStream(compressedImageFile);
                fos.write(image);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                updateProfileButton.setEnabled(true);
                ParseErrors.showError(BuyerProfileActivity.this, new ParseException(e));
                return;
            }
            Bitmap compressedBitmap = null;

            try {
                // Compressor reads the file back and returns a smaller bitmap. If it throws,
                // `compressedBitmap` stays null and the else branch saves the name without the
                // photo.
                compressedBitmap = new Compressor(this).compressToBitmap(compressedImageFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (compressedBitmap != null) {
                ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
                byte[] image1 = stream1.toByteArray();

                final ParseFile photoFile = new ParseFile("image.jpg", image1);

                // The file is attached to the user here, but the user is saved only inside the
                // callback after the file upload succeeds.
                parseUser.put("photo", photoFile);

                photoFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            parseUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        // The file's URL is read only after its upload completes,
                                        // then cached locally so other screens see the new photo.
                                        User.getInstance().setUserPic(photoFile.getUrl());
                                        Log.d("reached", User.getInstance().getUserPic());
                                        UserPreferences.setLoggedInUser(BuyerProfileActivity.this, User.getInstance());
                                        progressBar.setVisibility(View.GONE);
                                        updateProfileButton.setEnabled(true);
                                        Toast.makeText(BuyerProfileActivity.this, getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
                                    } else {
                                        ParseErrors.showError(BuyerProfileActivity.this, e);
                                        if (updateProfileButton != null) {
                                            updateProfileButton.setEnabled(true);
                                        }
                                        progressBar.setVisibility(View.GONE);
                                    }

                                }
                            });
                        } else {
                            ParseErrors.showError(BuyerProfileActivity.this, e);
                            if (updateProfileButton != null) {
                                updateProfileButton.setEnabled(true);
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // Compression failed: the photo is dropped and only the nickname is saved, with
                // the same "changes saved" message.
                parseUser.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            progressBar.setVisibility(View.GONE);
                            updateProfileButton.setEnabled(true);
                            Toast.makeText(BuyerProfileActivity.this, getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
                        } else {
                            if (updateProfileButton != null) {
                                updateProfileButton.setEnabled(true);
                            }
                            progressBar.setVisibility(View.GONE);
                            ParseErrors.showError(BuyerProfileActivity.this, e);
                        }
                    }
                });
            }
        }
    }

    private void manageLocationsClicked() {
        startActivity(new Intent(BuyerProfileActivity.this, ManageAddressLocationsActivity.class));
    }


    private void editPhotoClicked() {
        // Without the storage permission, the picker is not opened here;
        // `onRequestPermissionsResult` opens it once the user grants it.
        if (ContextCompat.checkSelfPermission(BuyerProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BuyerProfileActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST);
        } else {
            pickWithTed();
        }
    }


    private void pickWithTed() {

        // The picker's sheet first opens to half the screen height in pixels.
        TedBottomPicker
                .with(this)
                .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2)
                .show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {

                    @Override
                    public void onImageSelected(Uri uri) {
                        Picasso.get()
                                .load(uri)
                                .into(originalImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // Set only on a successful load. `onError` is empty, so a
                                        // failed load keeps the previous image and the previous
                                        // value of `changed`.
                                        changed = true;
                                        Bitmap imageBitmap = ((BitmapDrawable) originalImage.getDrawable()).getBitmap();


                                        // The 400x400 copy is for display only. A corner radius of
                                        // half the width makes it a circle: width 400 gives radius
                                        // 200.
                                        Bitmap resizedBitmap = ImageUtils.getResizedBitmap(imageBitmap, 400, 400);
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.
                                                        create(getResources(), resizedBitmap);
                                        circularBitmapDrawable.setCornerRadius(resizedBitmap.getWidth() / 2);
                                        userImageView.setImageDrawable(circularBitmapDrawable);
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickWithTed();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void setImage() {
        // Without a stored URL, `originalImage` stays empty and the layout's default image
        // remains.
        if (User.getInstance().getUserPic() != null) {
            Picasso.get()
                    .load(User.getInstance().getUserPic())
                    .into(originalImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                Bitmap imageBitmap = ((BitmapDrawable) originalImage.getDrawable()).getBitmap();
                                Bitmap resizedBitmap = ImageUtils.getResizedBitmap(imageBitmap, 400, 400);
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.
                                                create(getResources(), resizedBitmap);
                                circularBitmapDrawable.setCornerRadius(resizedBitmap.getWidth() / 2);
                                userImageView.setImageDrawable(circularBitmapDrawable);
                            }
                            catch (NullPointerException ignored) {}
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
    }

    private void setToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

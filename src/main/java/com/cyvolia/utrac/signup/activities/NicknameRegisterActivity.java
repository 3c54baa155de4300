/*
 * Lets the signed-in user set a nickname and profile photo after signup, saves them on the Parse
 * user, then opens the buyer home screen. On create it fills in the stored nickname and loads any
 * stored photo into originalImage, an ImageView kept off screen that also receives photos picked
 * from the bottom picker. setImage then shows a resized round copy in profilePic and sets
 * imageChanged. done writes the nickname, a lowercase copy and, only while imageChanged is true, a
 * JPEG of originalImage's bitmap, then saves in the background. One ProgressDialog field, pd,
 * covers both the photo load and the save.
 */
package com.cyvolia.utrac.signup.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.BuyerHomeActivity;
import com.cyvolia.utrac.main.activities.EchosAppCompatActivity;
import com.cyvolia.utrac.main.utils.ImageUtils;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.io.ByteArrayOutputStream;

//this activity is for add extra info besides of email or facebook
public class NicknameRegisterActivity extends EchosAppCompatActivity {
static final int MY_PERMISSIONS_REQUEST = 123;
ImageView nicknameAvailableIcon;
public Bitmap bitmap;
TextView nicknameAvailable;
ProgressBar progressBar;
EditText userNickname;
ImageView userPic;
FrameLayout userPicLayout;
RelativeLayout loadLayout;
ImageView originalImage;
ImageView profilePic;
ImageView deleteImage;
TextView nicknameNote;
ImageView checkImage;
ProgressDialog pd;
/**
 * True only while a loaded or picked photo is on screen; done uploads a photo only when this is
 * set.
 */
boolean imageChanged = false;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_nickname_register);

    userNickname = (EditText) findViewById(R.id.user_nickname);
    profilePic = (ImageView) findViewById(R.id.profile_pic);
    deleteImage = (ImageView) findViewById(R.id.imageView78);
    deleteImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the flag leaves the old bitmap in originalImage, but done no longer uploads
            // it, and the placeholder is shown instead.
            imageChanged = false;
            profilePic.setImageResource(R.drawable.account_icon_silver);
            deleteImage.setVisibility(View.GONE);
        }
    });

    // Never added to the layout; it is the Picasso target so the full bitmap can be read back
    // later for both the round preview and the JPEG upload.
    originalImage = new ImageView(this);
    originalImage.setImageResource(R.drawable.account_icon_silver);

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    nicknameAvailable = (TextView) findViewById(R.id.nickname_available);
    nicknameNote = (TextView) findViewById(R.id.nickname_register_note);
    userPicLayout = (FrameLayout) findViewById(R.id.user_pic_layout);
    userPic = (ImageView) findViewById(R.id.user_pic);
    nicknameAvailableIcon = (ImageView) findViewById(R.id.nickname_available_icon);
    checkImage = (ImageView) findViewById(R.id.register_action_bar_check);
    loadLayout = (RelativeLayout) findViewById(R.id.load_layout);

    // CUSTOMIZE: ! do not miss the tool bar exist in the xml file and locate on the screen!
    Toolbar toolbar = (Toolbar) findViewById(R.id.nickname_register_tool_bar);
    setSupportActionBar(toolbar);

    setTextFont();
    setUserData();


}

private void setUserData() {
    // Every branch below closes this dialog, either directly or through setImage or onError once
    // Picasso finishes.
    showProgressDialog(null);
    // set user image and nickname
    if (ParseUser.getCurrentUser() != null) {
        String nicknameString = ParseUser.getCurrentUser().getString("nickname");
        //if it is anonymous get null for nickname
        if (nicknameString != null) {
            //we not set it for anonymous
            if (!nicknameString.equals("") && !nicknameString.equals("Buyer")) {
                userNickname.setText(nicknameString);
            }
        }
        ParseFile parseFile = ParseUser.getCurrentUser().getParseFile("photo");

        if (parseFile != null) {
            String imageThumbUrl = parseFile.getUrl();
            // The callback fires later, so the dialog stays up until the image has loaded or
            // failed.
            Picasso.get().load(imageThumbUrl).into(originalImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    setImage();
                }

                @Override
                public void onError(Exception e) {
                    hideProgressDialog();
                }
            });

        } else {
            //there is no image
            hideProgressDialog();
        }


    } else {
        hideProgressDialog();
    }


}

private void setImage() {
    imageChanged = true;
    // The cast expects Picasso to have set a BitmapDrawable; the preview is a copy sized through
    // ImageUtils with 400 by 400, while originalImage keeps the full bitmap.
    Bitmap original2 = ImageUtils.getResizedBitmap(((BitmapDrawable)
                    originalImage.getDrawable()).getBitmap(),
            400, 400);
    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), original2);
    // A radius of half the width gives a circle when the bitmap is square, e.g. width 400 gives
    // radius 200.
    dr.setCornerRadius(original2.getWidth() / 2);
    if (profilePic != null) {
        profilePic.setImageDrawable(dr);

    }
    hideProgressDialog();
    deleteImage.setVisibility(View.VISIBLE);
}

@Override
protected void onStart() {
    super.onStart();

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
}

private void pickWithTed() {
    // Holds the screen height in raw pixels, so the picker opens to half the screen, e.g. 1920 px
    // gives a peek height of 960.
    int heightDipInt = this.getResources().getDisplayMetrics().heightPixels;

    TedBottomPicker.with(this)
            .setPeekHeight(heightDipInt / 2)
            .show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
                @Override
                public void onImageSelected(Uri uri) {
                    Picasso.get().load(uri).into(originalImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            setImage();
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }

            });

}

public void pickPicture(View view) {
}

@Override
public void onRequestPermissionsResult(int requestCode,
                                       String permissions[], int[] grantResults) {
    switch (requestCode) {
        // The picker opens only when the first permission is granted; an empty result means the
        // request was cancelled, and nothing happens.
        case MY_PERMISSIONS_REQUEST: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                pickWithTed();
            }

        }

    }
}

public void done(View view) {
    // The nickname, and the photo while one is shown, are saved on the user before moving on.
    final ParseUser parseUser = ParseUser.getCurrentUser();
    // With no current user nothing is saved and the flow moves straight on.
    if (parseUser == null) {
        goToNext();
        return;
    }
    parseUser.put("nickname", userNickname.getText().toString());
    // Stored in lowercase next to the typed form, e.g. "Alex" is saved as "alex".
    parseUser.put("nickname_search", userNickname.getText().toString().toLowerCase());
    if (imageChanged) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ((BitmapDrawable) originalImage.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, stream);
        parseUser.put("photo", new ParseFile("image.jpg", stream.toByteArray()));
    }
    showProgressDialog(null);
    parseUser.saveInBackground(new SaveCallback() {
        @Override
        public void done(ParseException e) {
            hideProgressDialog();
            // On failure the user stays on this screen with the error shown and can press done
            // again.
            if (e == null) {
                goToNext();
            } else {
                ParseErrors.showError(NicknameRegisterActivity.this, e);
            }
        }
    });
}


private void goToNext() {
    Intent intent = new Intent(NicknameRegisterActivity.this, BuyerHomeActivity.class);
    startActivity(intent);

    // finishAffinity() finishes this activity and the ones below it in the task, so going back
    // from BuyerHomeActivity does not return to signup.
    finishAffinity();
}


    /*
    all sublcasses of EchosAppCompatActivity has this method
     */

@Override
public void setTextFont() {


}

/*
below methods are just related to this activity specifically
 */


private void showProgressDialog(String mes) {
    // Each call makes a new dialog and overwrites pd, so hideProgressDialog closes only the latest
    // one.
    pd = new ProgressDialog(this);

    pd.setCanceledOnTouchOutside(false);
    if (mes == null) {
        pd.setMessage("loading");
    } else {
        pd.setMessage(mes);
    }
    pd.show();

}

private void hideProgressDialog() {
    // Relies on showProgressDialog having set pd before this is called.
    pd.dismiss();
}

}

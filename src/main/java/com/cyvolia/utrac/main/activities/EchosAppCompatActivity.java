package com.cyvolia.utrac.main.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.main.App;
import com.squareup.otto.Bus;

/**
 * Base of the app's older screens: shared fonts, alerts, a network check and the app bus, on
 * which the screen is registered while it is started.
 */
public abstract class EchosAppCompatActivity extends AppCompatActivity {

    protected Typeface custom_font_medium;
    protected Typeface custom_font_semibold;
    protected Typeface custom_font_text;

    protected Bus bus;

    public abstract void setTextFont();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        custom_font_medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        custom_font_semibold = Typeface.create("sans-serif-medium", Typeface.BOLD);
        custom_font_text = Typeface.create("sans-serif", Typeface.NORMAL);
        bus = ((App) getApplication()).getBus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bus.register(this);
    }

    @Override
    protected void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    public void back(View view) {
        finish();
    }

    /**
     * An alert with an OK button; a non-empty detail is shown on its own line under the message.
     */
    protected void showAlert(@StringRes int title, @StringRes int message, String detail) {
        String text = getString(message);
        if (!TextUtils.isEmpty(detail)) {
            text = text + "\n" + detail;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

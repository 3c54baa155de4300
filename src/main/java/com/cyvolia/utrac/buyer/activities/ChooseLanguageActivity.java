package com.cyvolia.utrac.buyer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.signup.activities.RegisterActivity;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;

import java.util.Locale;

/**
 * Shown after the country is chosen: stores English or Arabic under "Language" in the config
 * preferences, applies that locale to the app, then continues to RegisterActivity.
 */
public class ChooseLanguageActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        findViewById(R.id.english_button).setOnClickListener(this);
        findViewById(R.id.arabic_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The screens compare the locale with "en_US" to choose the text direction.
        String language = v.getId() == R.id.arabic_button ? "ar" : "en";
        Locale locale = language.equals("ar") ? new Locale("ar") : new Locale("en", "US");

        SharedPreferences.Editor editor = ConfigPreferences.getPreferencesEditor(this);
        ConfigPreferences.setString(editor, "Language", language);
        ConfigPreferences.save(editor);

        Locale.setDefault(locale);
        applyLocale(getResources(), locale);
        applyLocale(getApplicationContext().getResources(), locale);

        startActivity(new Intent(ChooseLanguageActivity.this, RegisterActivity.class));
        finish();
    }

    private void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

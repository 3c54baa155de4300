/*
 * Offers three choices, each tied to one country key ("jordan", "palestine" or "turkey"). A tap
 * initializes the App for that country, saves it under the "Country" preference that
 * RegisterActivity reads, opens ChooseLanguageActivity and finishes.
 */
package com.cyvolia.utrac.signup.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.ChooseLanguageActivity;
import com.cyvolia.utrac.main.App;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;

public class SelectCountryActivity extends AppCompatActivity implements View.OnClickListener {

    App app;

    View buyerButton;
    View driverButton;
    View shopButton;

    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);

        app = (App) getApplication();

        // By id, view30 selects "jordan", view32 "palestine" and view34 "turkey", whatever the
        // field names say.
        buyerButton = findViewById(R.id.view32);
        driverButton = findViewById(R.id.view30);
        shopButton = findViewById(R.id.view34);

        buyerButton.setOnClickListener(this);
        driverButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each case initializes the App before saving the preference and finishes afterwards, so
        // back does not return to this choice.
        switch (v.getId()) {
            case R.id.view30:
                app.initializeApp("jordan");

                Intent intent = new Intent(SelectCountryActivity.this, ChooseLanguageActivity.class);

                editor = ConfigPreferences.getPreferencesEditor(this);
                ConfigPreferences.setString(editor, "Country", "jordan");
                ConfigPreferences.save(editor);

                startActivity(intent);
                finish();
                break;
            case R.id.view32:
                app.initializeApp("palestine");

                intent = new Intent(SelectCountryActivity.this, ChooseLanguageActivity.class);

                editor = ConfigPreferences.getPreferencesEditor(this);
                ConfigPreferences.setString(editor, "Country", "palestine");
                ConfigPreferences.save(editor);

                startActivity(intent);
                finish();
                break;
            case R.id.view34:
                app.initializeApp("turkey");

                intent = new Intent(SelectCountryActivity.this, ChooseLanguageActivity.class);

                editor = ConfigPreferences.getPreferencesEditor(this);
                ConfigPreferences.setString(editor, "Country", "turkey");
                ConfigPreferences.save(editor);

                startActivity(intent);
                finish();
                break;
        }
    }
}

package com.cyvolia.utrac.buyer.p2p;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.R;

public class CreateOrderActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        // This runs again when the activity is recreated, so replace keeps a single fragment in
        // the container instead of stacking copies.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new CreateOrderFragment()).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

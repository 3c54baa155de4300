package com.cyvolia.utrac.buyer.p2p;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.R;

public class CreateOrderActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        // Only set up the fragment on first creation; when the activity is recreated the
        // fragment manager restores the existing fragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new CreateOrderFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

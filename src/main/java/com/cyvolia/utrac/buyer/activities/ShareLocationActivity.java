/*
 * Hosts a BuyerDeliveryLocationFragment dialog for the order passed in the "order_entity" extra,
 * forwarding that order to the fragment under the same key; with no order, nothing is shown.
 */
package com.cyvolia.utrac.buyer.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.buyer.fragments.BuyerDeliveryLocationFragment;

public class ShareLocationActivity extends AppCompatActivity {

    OrderEntity orderEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);
        Intent intent = getIntent();
        orderEntity = intent.getParcelableExtra("order_entity");
        if (orderEntity != null) {
            BuyerDeliveryLocationFragment fragment = new BuyerDeliveryLocationFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("order_entity", orderEntity);
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Public so another class can end this activity once the location dialog is finished with.
     */
    public void dialogDismissed(){
        finish();
    }
}

/*
 * Collects the delivery details for a buyer's order (who pays the delivery fee, a change amount
 * and notes) and passes the completed order to a confirmation dialog. onCreate reads the saved
 * country to load a country profile, takes the order passed in the launching intent under
 * "order_entity", binds the views, shows the first configured buyer fee and sets the payer choice
 * from the order's price. Pressing next copies the inputs into that same order object and shows it
 * in a non-cancelable dialog.
 */
package com.cyvolia.utrac.buyer.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.buyer.fragments.BuyerAddOrderConfirmation;
import com.cyvolia.utrac.main.data.CountryProfile;
import com.cyvolia.utrac.main.helpers.Fee;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class BuyerAddOrderInfo extends AppCompatActivity {

    /**
     * fee holds the first buyer fee as text; it stays null when no fees are stored, and that null
     * is then written as the delivery value.
     */
    String fee , country ;
    SegmentedGroup segmented ;
    TextView deliveryFeeText ;
    EditText changeText , notesText ;
    RadioButton senderButton , receiverButton ;
    OrderEntity orderEntity ;
    ProgressBar progressBar ;
    Button nextButton ;
    CountryProfile countryProfile ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_add_order_info);
        SharedPreferences preferences = ConfigPreferences.getPreferences(this);
        country = ConfigPreferences.getString(preferences , "Country");
        countryProfile = CountryProfile.getInsrtance(this , country);
        setToolbar();
        // The order must be loaded and the views bound before setFee and setSegmented, since both
        // of those use them.
        getOrderEntity();
        initViews();
        setFee();
        setSegmented();

    }

    private void setFee() {
        SharedPreferences preferences = ConfigPreferences.getPreferences(this);
        ArrayList<Fee> feeArrayList = ConfigPreferences.getFees(preferences , "BUYER_FEES");
        if (feeArrayList != null && feeArrayList.size() > 0){
            // Only the first entry of the list is used. For example, a first fee of 5.0 gives
            // "5.0", and the label reads "Delivery Fee (5.0 <currency>) Payed By:".
            fee = String.valueOf(feeArrayList.get(0).getValue());
            String feetext = "Delivery Fee" + " (" + fee + " " + countryProfile.getCurrency() + ") Payed By:";
            deliveryFeeText.setText(feetext);
        }

    }

    private void initViews() {
        deliveryFeeText = findViewById(R.id.textView165);
        changeText = findViewById(R.id.text1);
        notesText = findViewById(R.id.text2);
        progressBar = findViewById(R.id.progressBar15);
        nextButton = findViewById(R.id.button18);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextButtonPressed();
            }
        });
        segmented = findViewById(R.id.segmented2);
        segmented.setTintColor(getResources().getColor(R.color.colorPrimary));
        senderButton = findViewById(R.id.button21);
        receiverButton = findViewById(R.id.button22);
    }

    private void setSegmented() {
        // A priced order is paid by the receiver; otherwise the user may choose
        if (orderEntity.getPriceValue() == null || orderEntity.getPriceValue().length() == 0 || Double.parseDouble(orderEntity.getPriceValue()) == 0 ){
            senderButton.setChecked(true);
            receiverButton.setChecked(false);
            senderButton.setEnabled(true);
            receiverButton.setEnabled(true);
        }else {
            senderButton.setChecked(false);
            receiverButton.setChecked(true);
            senderButton.setEnabled(false);
            receiverButton.setEnabled(false);
            segmented.setAlpha(0.5f);
        }

    }

    private void getOrderEntity() {
        // Reads the order placed in the intent by the launching screen under the same key that
        // setupOrderEntity later uses for the dialog bundle.
        if (getIntent() != null )orderEntity =getIntent().getParcelableExtra("order_entity");
    }



    private void nextButtonPressed() {
        int selectedId = segmented.getCheckedRadioButtonId();
        RadioButton radioButton = segmented.findViewById(selectedId);
        // The payer is the lowercased label of the checked button, so a label of "Receiver"
        // becomes "receiver".
        String payer = radioButton.getText().toString().toLowerCase();
        setupOrderEntity(payer);

    }


    private void setupOrderEntity(String payer){
        orderEntity.setDeliveryValue(fee);
        orderEntity.setPayer(payer);
        // Change and notes are set only when non-empty, so any value the order already has is kept
        // when its field is left blank.
        if (changeText.getText().length() > 0){
            orderEntity.setChangeAmount(changeText.getText().toString());
        }
        if (notesText.getText().length() > 0){
            orderEntity.setOrderNote(notesText.getText().toString());
        }
        orderEntity.setPaymentMethod("Cash");
        // An order with no price is stored as "0". Payment is always cash and the type is always
        // "person".
        if (orderEntity.getPriceValue() == null)orderEntity.setPriceValue("0");
        orderEntity.setType("person");

        BuyerAddOrderConfirmation dialog = new BuyerAddOrderConfirmation();
        dialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putParcelable("order_entity" , orderEntity);
        dialog.setArguments(bundle);
        // If showing the dialog throws IllegalStateException, the exception is dropped and no
        // dialog appears.
        try {
            dialog.show(getSupportFragmentManager() , "dialog");
        }catch (IllegalStateException e){

        }

    }
    private void setToolbar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up arrow closes this screen. Every other item goes to the default
        // handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;

    }

    /**
     * Reports RESULT_OK to the caller and closes the screen.
     */
    public void orderPlaced() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}

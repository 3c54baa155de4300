/*
 * Runs a step-by-step person-to-person delivery order screen on top of a LocationPicker2 map. The
 * user confirms a pickup point and sender details, then a drop-off point and recipient details,
 * then reviews a summary with a fee quoted by the server, and finally submits the order to a Parse
 * cloud function. Five bottom sheets act as the steps: each toggle method opens one sheet and sets
 * the map marker, the search card and the title text for that step. Coordinates, addresses, names,
 * phones, floors, zone id and promo id are kept in fields that later steps read, so createOrder
 * relies on the confirm handlers having run first. Addresses from the map, contact picks, search
 * results and pasted map links all feed the same fields, routed by which sheet is open.
 */
package com.cyvolia.utrac.buyer.p2p;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.LocationPickerSearchActivity;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.buyer.fragments.statesUi.StatesActivity;
import com.cyvolia.utrac.buyer.helpers.LocationPicker2;
import com.cyvolia.utrac.main.data.CountryProfile;
import com.cyvolia.utrac.main.data.PhoneKey;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.elconfidencial.bubbleshowcase.BubbleShowCase;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CreateOrderFragment extends Fragment {

    private ConstraintLayout constraintLayout;
    private LocationPicker2 locationPicker;
    /**
     * Step sheets. confirmSheet holds the first confirm button, pickupBottomSheet the sender form
     * and dropoffBottomSheet the recipient form. Their states also decide where incoming
     * addresses, contacts and server-supplied names are written, so changing how they open or
     * close also changes that routing.
     */
    private BottomSheetBehavior confirmSheet, dropoffBottomSheet, pickupBottomSheet;
    private TextView pickupAddressText;
    TextView feeText;
    private TextView dropoffAddressText;
    private TextView pickupDropoffAddressText;
    private EditText recipientNameText;
    private EditText recipientPhoneNumberText;
    private EditText senderName;
    private Button confirmDropBtn;
    /**
     * Last place returned by the search screen; it is assigned only in onActivityResult. Both
     * confirm buttons use its title, building and apartment to prefill fields, and its coordinates
     * serve as a drop-off fallback. Because nothing else assigns it, a result chosen during the
     * pickup step is still present when the drop-off step begins.
     */
    private LocationEntity firstLocation;
    private LocationEntity dropLocation;
    private ImageView contacts, senderPhoneContacts;
    private static final int PICK_CONTACT = 1;
    private Button cashBtn, VisaBtn, confirmButton;
    private CardView locationPickerView;
    private TextView deliveryLocationText;
    /**
     * Sheet holding confirmDropBtn, shown once pickup is confirmed. While it is EXPANDED,
     * addresses reported by the map are written to the drop-off fields.
     */
    private BottomSheetBehavior confirmDropOff;
    /**
     * Reverse-geocoded address text for each point, written by the map's address listener or by a
     * pasted link. The drop-off and summary views fall back from the drop-off text to the pickup
     * text while dropoffAddress is still null.
     */
    private String dropoffAddress;
    private String pickupAddress;

    private ImageView pickupAddressCloseImage;
    /**
     * Set from the marker position only when confirmPickupButtonPressed passes validation.
     * getDeliveryFee and createOrder include it only when it is non-null.
     */
    private LatLng pickupLocation;
    private EditText senderPhoneNumberEditText;
    /**
     * Set from the marker by confirmDropBtn and again by confirmDropoffButtonPressed. The later
     * assignment is the one the summary and createOrder use.
     */
    private LatLng dropoffLocation;
    private static final String TAG = "CreateOrderFragment";
    private TextView deliveryBuildingText, deliveryFlatText;
    /**
     * Sent as paymentmethod. It starts as cash and changes only through the two payment buttons.
     */
    private String payment = "cash";
    /**
     * Copied from the recipient form in confirmDropoffButtonPressed, with the phone given the +962
     * prefix. createOrder sends these copies, not the live EditText contents, so edits made after
     * that step are not sent.
     */
    private String recipientName, recipientPhoneNumber;
    /**
     * Single ProgressDialog shared by every server call, created lazily by showProgressDialog.
     */
    private ProgressDialog pd;
    /**
     * Set to +962 plus the typed digits when the pickup step is confirmed. Edits made to the field
     * after that point are not sent.
     */
    private String senderPhoneNumber;
    private TextView pickUpStatus;

    private ImageView backArrow;

    private EditText orderPriceText;
    private Button confirmOrderButton;
    Button promoCodeButton;

    private TextView confirmOrderRecipientNameText, confirmOrderRecipientPhoneNumberText;
    private TextView confirmOrderPickupText, confirmOrderDropoffText;
    private ImageView confirmOrderClosePickupImage, confirmOrderCloseDropoffImage;
    private BottomSheetBehavior confirmOrderBottomSheet;
    private EditText noteText;
    private TextView pickupBuildingText;
    private TextView pickupFlatText;
    private View titleBar;
    private ImageView statesBtn;
    private LinearLayout linkButton;
    private EditText senderFloor, recipientFloor;
    /**
     * Floor text captured at the two confirm steps. createOrder sends these captured values, but
     * only when the matching floor field is also non-empty at submit time.
     */
    private String sender_floor , recipient_floor;
    private ConstraintLayout guideLayout;
    /**
     * Request code for the location search screen, matched in onActivityResult. The contact picker
     * uses the literal 1, which equals PICK_CONTACT.
     */
    private static final int SEARCH_REQUEST_CODE = 123;
    /**
     * Id from a successful promo check. It is null until then, and createOrder adds promo_code_id
     * only once it is set.
     */
    String promoID;

    /**
     * Zone objectId from getP2pDeliveryZone. The promo check and createOrder both send it, so both
     * expect the fee lookup from the summary step to have completed.
     */
    private String deliveryZoneId;
    private double fee;
    /**
     * Request code for the location permission. onRequestPermissionsResult retries the map start
     * only for this code.
     */
    private static final int permissionFlag = 333;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_order, container, false);
        guideLayout = view.findViewById(R.id.guideCons);
        // After 6000 ms the guide overlay is removed and the bubble pointing at the provinces
        // button is shown in its place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                guideLayout.setVisibility(View.GONE);
                showProvincesGuide(getView());
            }
        }, 6000);
        constraintLayout = view.findViewById(R.id.constraintLayout2);
        pickupAddressText = view.findViewById(R.id.textView171);
        pickupBuildingText = view.findViewById(R.id.buildingEditText);
        pickupFlatText = view.findViewById(R.id.flatEditText);
        senderPhoneNumberEditText = view.findViewById(R.id.senderNumEdt);
        statesBtn=view.findViewById(R.id.imageView147);
        // Opens the provinces screen and passes the current pickupLocation. That value is null
        // until the pickup step has been confirmed.
        statesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(requireActivity(), StatesActivity.class);
                intent.putExtra("pickup_location",pickupLocation);
                startActivity(intent);
            }
        });

        titleBar = view.findViewById(R.id.view11);
        // Starts a server lookup of the sender when the field holds exactly 9 characters while the
        // sender form is open. Only the length is checked, so deleting back to 9 characters
        // triggers it again. Programmatic setText also fires it, so a 9-character number filled
        // from a contact starts a lookup too.
        senderPhoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The sheet check keeps the prefilled number set in onCreateView from starting a
                // lookup, because the sender form is hidden at that point.
                if (pickupBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED &&
                        s.length() == 9) {
                    checkNumberOnServer(getValidNumber(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        senderFloor = view.findViewById(R.id.floor);
        recipientFloor = view.findViewById(R.id.floorText);
        linkButton = view.findViewById(R.id.linkImg);
        senderName = view.findViewById(R.id.distraction_free_mode);
        // Defaults the sender name to the current user's nickname; the contact picker or a server
        // lookup can overwrite it.
        senderName.setText(ParseUser.getCurrentUser().getString("nickname"));
        cashBtn = view.findViewById(R.id.button4);
        VisaBtn = view.findViewById(R.id.button10);
        // The two payment buttons swap background and text colour so the selected method is
        // highlighted, and each sets payment to its own value.
        cashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cashBtn.setBackgroundResource(R.drawable.button_bg);
                VisaBtn.setBackgroundResource(R.drawable.button_bg_white);
                cashBtn.setTextColor(requireActivity().getResources().getColor(R.color.white));
                VisaBtn.setTextColor(requireActivity().getResources().getColor(R.color.quantum_grey800));
                payment = "cash";
            }
        });
        VisaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cashBtn.setBackgroundResource(R.drawable.button_bg_white);
                VisaBtn.setBackgroundResource(R.drawable.button_bg);
                VisaBtn.setTextColor(requireActivity().getResources().getColor(R.color.white));
                cashBtn.setTextColor(requireActivity().getResources().getColor(R.color.quantum_grey800));
                payment = "visa";
            }
        });
        LinearLayout confirmPayment = view.findViewById(R.id.confirmLay);
        // First step's sheet. Nothing here sets its state at creation. While it is COLLAPSED, the
        // address listener treats map moves as pickup addresses.
        confirmSheet = BottomSheetBehavior.from(confirmPayment);
        confirmSheet.setPeekHeight(300);
        confirmSheet.setHideable(true);
        // A drag is cancelled by forcing EXPANDED again, so the user cannot swipe this sheet away
        // and only the code's setState calls hide it. The other four sheets use the same callback.
        confirmSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_DRAGGING) {
                    confirmSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        LinearLayout layout_pickup = view.findViewById(R.id.layout_pickup);
        pickupBottomSheet = BottomSheetBehavior.from(layout_pickup);
        // The form sheets use a peek height of 800 and the button-only sheets 300. All of them are
        // hideable so the toggles can set STATE_HIDDEN.
        pickupBottomSheet.setPeekHeight(800);
        pickupBottomSheet.setHideable(true);
        pickupBottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_DRAGGING) {
                    pickupBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // Runs before locationPicker is created. This works because the false branch only changes
        // the sheet state.
        togglePickupSheet(false);
        dropoffAddressText = view.findViewById(R.id.textView174);
        pickupDropoffAddressText = view.findViewById(R.id.textView191);
        pickupAddressCloseImage = view.findViewById(R.id.imageView84);
        recipientNameText = view.findViewById(R.id.editText);
        recipientPhoneNumberText = view.findViewById(R.id.editText2);
        // Unlike the sender watcher, this one does not check which sheet is open, so any change
        // that leaves exactly 9 characters starts a lookup. checkNumberOnServer then fills the
        // name into whichever form is expanded.
        recipientPhoneNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 9) {
                    checkNumberOnServer(getValidNumber(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        deliveryBuildingText = view.findViewById(R.id.deliveryBuildingText);
        deliveryFlatText = view.findViewById(R.id.deliveryFlatText);
        contacts = view.findViewById(R.id.contacts);

        senderPhoneContacts = view.findViewById(R.id.imageView124);

        // Returns from the recipient form to the sender form so the pickup point can be changed.
        pickupAddressCloseImage.setOnClickListener(item -> {
            toggleDropoffSheet(false);
            togglePickupSheet(true);
        });

        LinearLayout confimDrop = view.findViewById(R.id.confirmLayDropBtn);

        confirmDropOff = BottomSheetBehavior.from(confimDrop);
        confirmDropOff.setPeekHeight(300);
        confirmDropOff.setHideable(true);
        confirmDropOff.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_DRAGGING) {
                    confirmDropOff.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // Hides the drop-off confirm sheet before the map exists; only the false branch runs here.
        toggleDropOffButton(false);
        confirmDropBtn = view.findViewById(R.id.confirmBtnDrop);
        // Moves from choosing the drop-off point to the recipient form. toggleDropoffSheet runs
        // first, and its showSearch clears the search text, which is why the title is written
        // afterwards. When a marker exists, its position wins over the search result's
        // coordinates.
        confirmDropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    toggleDropoffSheet(true);
                    if (firstLocation != null) {
                        dropoffLocation = firstLocation.getLocation();
                        deliveryLocationText.setText(firstLocation.getTitle());
                        Marker marker = locationPicker.getMarker();
                        if (marker != null) {
                            dropoffLocation = marker.getPosition();
                        }
                        if (dropoffLocation != null) {
                            locationPicker.updateMarker(dropoffLocation,"",true);
                        }
                    } else {

                        // Without a search result the drop-off point comes only from the marker.
                        // With no marker, dropoffLocation keeps its previous value.
                        Marker marker = locationPicker.getMarker();
                        if (marker != null) {
                            dropoffLocation = marker.getPosition();
                            locationPicker.updateMarker(dropoffLocation,"",true);
                        }
                    }
                // Hiding this sheet stops it from matching in the address listener, so later map
                // addresses go to the recipient form only while that form is expanded.
                confirmDropOff.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        LinearLayout layout_dropoff = view.findViewById(R.id.layout_dropoff);
        dropoffBottomSheet = BottomSheetBehavior.from(layout_dropoff);
        dropoffBottomSheet.setPeekHeight(800);
        dropoffBottomSheet.setHideable(true);
        dropoffBottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_DRAGGING) {
                    dropoffBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        confirmButton = view.findViewById(R.id.confirmBtn);
        // Opens the sender form. togglePickupSheet clears the search text through showSearch, so
        // the search result title is written back afterwards along with its apartment and
        // building.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    togglePickupSheet(true);
                    if (pickupAddress != null) {
                        pickupAddressText.setText(pickupAddress);
                    }
                    if (firstLocation != null) {
                        deliveryLocationText.setText(firstLocation.getTitle());

                        if(firstLocation.getApartment() != null) {
                            pickupFlatText.setText(firstLocation.getApartment());
                        }
                        if(firstLocation.getBuilding() != null) {
                            pickupBuildingText.setText(firstLocation.getBuilding());
                        }
                    }
                // Once confirmSheet is hidden it no longer matches the COLLAPSED check in the
                // address listener. From then on, pickup routing depends only on the sender form
                // being expanded.
                confirmSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        toggleDropoffSheet(false);

        // The status bar starts purple. The pickup confirm turns it orange and the drop-off
        // confirm turns it to the primary colour.
        requireActivity().getWindow().setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.purple));

        Button button = view.findViewById(R.id.button);
        button.setOnClickListener(item -> confirmPickupButtonPressed());

        Button confirmDropoffButton = view.findViewById(R.id.confirmDropoffButton);
        confirmDropoffButton.setOnClickListener(item -> confirmDropoffButtonPressed());
        pickUpStatus = view.findViewById(R.id.pickUpStatus);
        backArrow = view.findViewById(R.id.backArrow);
        confirmOrderRecipientNameText = view.findViewById(R.id.textView128);
        confirmOrderRecipientPhoneNumberText = view.findViewById(R.id.textView130);
        confirmOrderPickupText = view.findViewById(R.id.textView1721);
        confirmOrderDropoffText = view.findViewById(R.id.textView1742);
        confirmOrderClosePickupImage = view.findViewById(R.id.imageView184);
        confirmOrderCloseDropoffImage = view.findViewById(R.id.imageView86);
        // The summary's close icons hide the summary and reopen the sender or recipient form for
        // editing. Confirming that form again reopens the summary and repeats the fee lookup.
        confirmOrderClosePickupImage.setOnClickListener(item -> {
            toggleConfirmOrderSheet(false);
            togglePickupSheet(true);
        });
        confirmOrderCloseDropoffImage.setOnClickListener(item -> {
            toggleConfirmOrderSheet(false);
            toggleDropoffSheet(true);
        });
        LinearLayout layout_confirm_order = view.findViewById(R.id.layout_confirm_order);
        confirmOrderBottomSheet = BottomSheetBehavior.from(layout_confirm_order);
        confirmOrderBottomSheet.setPeekHeight(800);
        confirmOrderBottomSheet.setHideable(true);
        confirmOrderBottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_DRAGGING) {
                    confirmOrderBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        feeText = view.findViewById(R.id.textView138);
        noteText = view.findViewById(R.id.editText11);
        orderPriceText = view.findViewById(R.id.editText22);
        confirmOrderButton = view.findViewById(R.id.confirmOrderButton);
        promoCodeButton=view.findViewById(R.id.promo_button_p2p);
        // The promo popup relies on deliveryZoneId, which the summary's fee lookup provides.
        promoCodeButton.setOnClickListener(item->{
            showPromoPopUp();
        });
        confirmOrderButton.setOnClickListener(item -> createOrder());
        toggleConfirmOrderSheet(false);
        deliveryLocationText=view.findViewById(R.id.search_text_view_p2p);
        locationPickerView=view.findViewById(R.id.search_card_view_p2p);
        // Opens the search screen; its result comes back in onActivityResult under
        // SEARCH_REQUEST_CODE.
        locationPickerView.setOnClickListener(item->{
            Intent intent=new Intent(getActivity(), LocationPickerSearchActivity.class);
            startActivityForResult(intent,SEARCH_REQUEST_CODE);

        });

        Locale current;
            // Only the exact locale string en_US gets the back-pointing arrow. Every other locale,
            // including other English ones such as en_GB, gets the forward-pointing arrow.
            current = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);

        if (current.toString().equals("en_US")) {
            backArrow.setImageResource(R.drawable.ic_arrow_back_white);
        } else {
            backArrow.setImageResource(R.drawable.ic_arrow_forward_white);
        }
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });
        UserPreferences userPreferences = new UserPreferences();
        // The stored number loses its first 4 characters, leaving the digits typed after the fixed
        // prefix; for example +999123456789 becomes 123456789. The sender form is hidden here, so
        // the watcher does not start a lookup.
        String number = userPreferences.getLoggedInUser(getContext()).getNum();
        String num = number.substring(4);
        senderPhoneNumberEditText.setText(num);

        // Both contact icons use request code 1. Without READ_CONTACTS, the permission is
        // requested through the activity and the picker does not open. Nothing in this fragment
        // opens the picker after a grant, so the icon must be tapped again.
        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requireActivity().getApplicationContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 1);

                } else {

                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

                    startActivityForResult(intent, 1);
                }
            }
        });


        // Same flow as the recipient icon. onActivityResult decides whether the chosen contact
        // fills the sender or the recipient fields, based on which form is expanded.
        senderPhoneContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requireActivity().getApplicationContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 1);

                } else {

                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

                    startActivityForResult(intent, 1);
                }
            }
        });

        // Opens a dialog for pasting a map link. The apply button turns orange once any text is
        // present, and only non-empty text is passed to getLatLng. The dialog is dismissed further
        // down only when the reverse lookup succeeds.
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(requireContext());
                dialog.setContentView(R.layout.link_place_holder);
                EditText editText = dialog.findViewById(R.id.linkText);
                Button button = dialog.findViewById(R.id.button28);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(s.length() > 0) {
                            button.setBackgroundResource(R.drawable.orange_bg);
                        }
                        else {
                            button.setBackgroundResource(R.drawable.button_gray_bg);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Whitespace-only text counts as non-empty here and is passed on.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!TextUtils.isEmpty(editText.getText().toString())) {
                            getLatLng(editText.getText().toString(), dialog);
                        }
                    }
                });
                dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                dialog.show();
            }
        });
        return view;
    }
    /**
     * Shows a BubbleShowCase bubble anchored to statesBtn. Any exception while building or showing
     * it is logged and ignored; requireActivity throws one, for example, if the fragment is no
     * longer attached after the delay.
     */
    private void showProvincesGuide(View v) {
        try{
            BubbleShowCaseBuilder bubbleShowCaseBuilder = new BubbleShowCaseBuilder(requireActivity())
                    .title("Provinces || \u0627\u0644\u0645\u062d\u0627\u0641\u0638\u0627\u062a")
                    .description("\u0644\u0627\u0636\u0627\u0641\u0629 \u0637\u0644\u0628 \u0644\u0644\u0645\u062d\u0627\u0641\u0638\u0627\u062a \u0627\u0636\u063a\u0638 \u0647\u0646\u0627").backgroundColor(R.color.orange).backgroundColorResourceId(R.color.orange).arrowPosition(BubbleShowCase.ArrowPosition.TOP)
                    .textColor(Color.WHITE)
                    .targetView(statesBtn);
            bubbleShowCaseBuilder.show();
        }catch (Exception e){
            Log.d(TAG, "showProvincesGuide: ");
        }

    }
    /**
     * Collects a promo code and checks it with the verifyP2pPromoCode cloud function for the
     * current delivery zone. An empty field only shows the error text. On success the server's
     * delivery_fee replaces the fee on the summary, promoID is kept for createOrder and the button
     * shows the code. Any server error shows the same error text and keeps the dialog open for
     * another try.
     */
    private void showPromoPopUp(){


        AlertDialog.Builder b;
        b = new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.promo_code_popup, null);
        final EditText promoCodeName = view.findViewById(R.id.promoCodeET);
        TextView error = view.findViewById(R.id.promoError);
        Button closeBtn = view.findViewById(R.id.closePopUp);
        ProgressBar promo_horizontalPB=view.findViewById(R.id.promo_horizontalPB);
        Button applyBtn = view.findViewById(R.id.applyPromo);
        b.setView(view);
        AlertDialog dialog = b.create();
        // The transparent window background leaves only the popup layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        closeBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });

        applyBtn.setOnClickListener(v -> {
            if(promoCodeName.getText().toString().isEmpty()) {
                error.setVisibility(View.VISIBLE);
            }
            else {
                promo_horizontalPB.setVisibility(View.VISIBLE);
                HashMap<String, Object> params = new HashMap<>();
                params.put("promo_code", promoCodeName.getText().toString());
                params.put("delivery_zone_id",deliveryZoneId);
                ParseCloud.callFunctionInBackground("verifyP2pPromoCode", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, ParseException e) {
                        promo_horizontalPB.setVisibility(View.GONE);
                        if (e == null) {
                            // String.valueOf turns a missing promo_id into the text null instead
                            // of a null reference. As a result, promoID is non-null after any
                            // successful response.
                            HashMap<String,Object> promoCode =(HashMap<String,Object>) object;
                            String deliveryFee=String.valueOf(promoCode.get("delivery_fee"));
                            promoID= String.valueOf(promoCode.get("promo_id"));
                            String countryName = ConfigPreferences.getString(ConfigPreferences.getPreferences(getContext()), "Country");
                            CountryProfile countryProfile = CountryProfile.getInsrtance(getContext(), countryName);
                            // The fee is printed with two decimals in English digits followed by
                            // the country currency; for example 2 becomes 2.00 and 3.456 becomes
                            // 3.46.
                            feeText.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(deliveryFee)) + " " +countryProfile.getCurrency());
                            promoCodeButton.setText(promoCodeName.getText().toString());
                            dialog.dismiss();
                        }
                        else {
                            error.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });

    }
    /**
     * Every form step calls this, so a search title shown in an earlier step is cleared when the
     * next one opens.
     */
    private void showSearch(){
        deliveryLocationText.setText("");
        locationPickerView.setVisibility(View.VISIBLE);

    }
    /**
     * Hides both the picker's own search and this card; it is used when the map is set up and on
     * the summary step.
     */
    private void hideSearch(){
        locationPicker.hideSearch();
        locationPickerView.setVisibility(View.GONE);

    }

    /**
     * Handles two results: a place from the search screen and a phone row picked from contacts.
     * Both route data into the pickup or drop-off fields depending on which form is EXPANDED,
     * checking pickup first. When neither form is open, a search result still moves the marker,
     * but a contact is ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if(reqCode == SEARCH_REQUEST_CODE && resultCode == RESULT_OK ){

            LocationEntity locationEntity=data.getParcelableExtra("location_result");
            if(locationEntity!=null){
                        Log.i("testResultLoc","reached");
                // Camera-change handling in the picker is switched off while the marker jumps to
                // the chosen place. The Runnable posted at the end of this block switches it back
                // on 6000 ms later.
                locationPicker.setEnableCameraChangeListener(false);
                deliveryLocationText.setText(locationEntity.getTitle());
                locationPicker.updateMarker(locationEntity.getLocation(),null,true);
                        firstLocation=locationEntity;
                        // Building and apartment from the search result fill the open form. Null
                        // values leave the existing text unchanged.
                        if(pickupBottomSheet.getState()==BottomSheetBehavior.STATE_EXPANDED){
                            if (locationEntity.getApartment() != null) {
                                pickupFlatText.setText(locationEntity.getApartment());
                            }
                            if (locationEntity.getBuilding() != null) {
                                pickupBuildingText.setText(locationEntity.getBuilding());
                            }
                        }
                        else if(dropoffBottomSheet.getState()==BottomSheetBehavior.STATE_EXPANDED) {
                            if (locationEntity.getApartment() != null) {
                                deliveryFlatText.setText(locationEntity.getApartment());
                            }
                            if (locationEntity.getBuilding() != null) {
                                deliveryBuildingText.setText(locationEntity.getBuilding());
                            }
                        }
                        // A new Handler is created for each result, so several quick searches each
                        // re-enable camera handling 6000 ms after their own result.
                        new Handler().postDelayed(()-> locationPicker.setEnableCameraChangeListener(true),6000);


                    }

        } else if(reqCode == 1 && resultCode == RESULT_OK) {
            Log.i("testNumber","reached");
            Uri contacturi = null;
            Cursor cursor = null;
            // Reads the first row of the picked phone Uri. Only dashes are removed, then the first
            // character is dropped, and removeExtraFromPhoneNumb drops 3 more if over 10 remain.
            // Example: +999-12-3456789 becomes +999123456789, then 999123456789 (12 chars), then
            // 123456789; 0123456789 only loses its leading 0. Any exception, such as an empty
            // cursor, is printed and leaves the fields unchanged, and the cursor is closed in
            // finally.
            try {
                contacturi = data.getData();
                cursor = requireActivity().getContentResolver().query(contacturi, null, null, null, null);
                cursor.moveToFirst();
                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(column);
                Log.d("testPhoneNumber", "onActivityResult: "+number);
                String result = null;
                if(number.contains("-")) {
                    String changedNum = number.replace("-", "");
                    Log.d("EditedPhoneNumber", "onActivityResult: "+ changedNum);
                    result = changedNum.substring(1);
                }
                else {
                    result = number.substring(1);
                }
                String cleannumber =  removeExtraFromPhoneNumb(result);

                // The display name comes from the same phone row, so it belongs to the contact
                // whose number was picked.
                int columnName  = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                String name  = cursor.getString(columnName);

                // A resulting 9-character number written into an open form also fires that field's
                // watcher and starts a server lookup.
                if(pickupBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    senderName.setText(name);
                    senderPhoneNumberEditText.setText(cleannumber);
                }
                else if(dropoffBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    recipientPhoneNumberText.setText(cleannumber);
                    recipientNameText.setText(name);
                }
                Log.i("testNumber",cleannumber);

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Keeps numbers of up to 10 characters unchanged; longer ones lose their first 3 characters,
     * so 12345678901 becomes 45678901. The cut is a fixed count and is not derived from the number
     * itself.
     */
    private String removeExtraFromPhoneNumb(String number) {

        String result;
        int numberLength = number.length();
        if(numberLength> 10) {
            result = number.substring(3);
        }
        else {
            result = number;
        }

        return result;
    }

    /**
     * Builds the addUserRelatedOrders parameters from the fields gathered by the confirm steps
     * plus the summary form. It shows a progress dialog while the call runs. On success it opens
     * LookingForCourierActivity with the new order id and finishes every activity in the task.
     * Optional keys are added only for non-empty text, so the server sees missing keys rather than
     * empty strings.
     */
    private void createOrder() {

        String price = orderPriceText.getText().toString().trim();
        double orderPrice = 0;

        // An empty price is sent as 0; otherwise the trimmed text is parsed, so " 12.5 " becomes
        // 12.5.
        if (!price.isEmpty()) {
            orderPrice = Double.parseDouble(price);
        }
        ParseUser user = ParseUser.getCurrentUser();
        String shopName  = user.getString("nickname");
        // Falls back to the username when the user has no nickname. The same value is used as
        // sendername when the sender name field is empty.
        if (shopName  == null) {
            shopName  = ParseUser.getCurrentUser().getUsername();
        }
        showProgressDialog("Placing Order..");
        HashMap<String, Object> params = new HashMap<>();
        params.put("buyerphone", recipientPhoneNumber);
        params.put("buyername", recipientName);
        params.put("orderprice", orderPrice);
        params.put("paymentmethod", payment);
        params.put("shopname", shopName);
        params.put("type", "person");
        params.put("delivery_zone_id",deliveryZoneId);
        if(promoID!=null){
            params.put("promo_code_id",promoID);
        }
        if(!noteText.getText().toString().isEmpty()) {
            params.put("note",noteText.getText().toString());
        }
        // payer is fixed to receiver and type to person for every order placed from this screen.
        params.put("payer", "receiver");
        params.put("senderphone", senderPhoneNumber);
        if (TextUtils.isEmpty(senderName.getText().toString())) {
            params.put("sendername",shopName);
        } else {
            params.put("sendername", senderName.getText().toString());
        }

        // The pickup point is sent as a plain latitude/longitude map, while the drop-off point
        // below is sent as a ParseGeoPoint, so the two keys have different shapes.
        if (pickupLocation != null) {
            HashMap<String, Object> loc = new HashMap<>();
            loc.put("latitude", pickupLocation.latitude);
            loc.put("longitude", pickupLocation.longitude);

            params.put("senderlocation", loc);
            if(!pickupBuildingText.getText().toString().isEmpty()) {
                params.put("sender_building",pickupBuildingText.getText().toString());
            }
            if(!pickupFlatText.getText().toString().isEmpty()) {
                params.put("sender_apartment",pickupFlatText.getText().toString());
            }
            // The floor key depends on the live field being non-empty, but it sends sender_floor,
            // the value captured when pickup was confirmed.
            if(!senderFloor.getText().toString().isEmpty()) {
                params.put("sender_floor",sender_floor);
            }

        }

        if (dropoffLocation != null) {
            ParseGeoPoint point = new ParseGeoPoint(dropoffLocation.latitude, dropoffLocation.longitude);

            params.put("buyercurrlocation", point);
            if(!deliveryBuildingText.getText().toString().isEmpty()) {
                params.put("receiver_building",deliveryBuildingText.getText().toString());
            }
            if(!deliveryFlatText.getText().toString().isEmpty()) {
                params.put("receiver_apartment",deliveryFlatText.getText().toString());
            }
            if(!recipientFloor.getText().toString().isEmpty()) {
                params.put("receiver_floor",recipient_floor);
            }

        }
        // sessionid is the current time in milliseconds since the epoch, as a decimal string, so
        // each submit sends a new value.
        Date date = new Date();
        params.put("sessionid", String.valueOf(date.getTime()));

        // If the fragment is detached when the result arrives, a successful result is ignored. A
        // null order only hides the dialog and leaves the screen as it is.
        ParseCloud.callFunctionInBackground("addUserRelatedOrders", params, (FunctionCallback<Object>) (object, e) -> {
            if (e == null) {
                if (getActivity() != null) {
                    hideProgressDialog();

                    ParseObject order = (ParseObject) object;

                    if (order != null) {
                        Intent i = new Intent(getActivity(), LookingForCourierActivity.class);
                        i.putExtra("order_id", order.getObjectId());
                        startActivity(i);
                        getActivity().finishAffinity();
                    }
                }
            } else {
                // Shows the parsed Parse error and a toast, then hides the dialog so the user can
                // submit again.
                ParseErrors.showError(getActivity(), e);
                Toast.makeText(getActivity(), "Server Error, Could not place order", Toast.LENGTH_SHORT).show();
                hideProgressDialog();

            }
        });

    }

    /**
     * Validates the sender phone as +962 plus the typed digits, then fixes the pickup point to the
     * current marker position and moves on to choosing the drop-off point. Nothing advances when
     * the picker or marker is missing. The title bar and status bar turn orange before validation,
     * whatever its outcome.
     */
    private void confirmPickupButtonPressed() {
        titleBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.orange));
        requireActivity().getWindow().setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.orange));
        // Checks run in order, and only the first failing check shows a message.
        if(senderPhoneNumberEditText.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.fill_sender_phone_number_error), Toast.LENGTH_SHORT).show();
        }
        else if(!isPhoneNumberValid("+962" + senderPhoneNumberEditText.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.invalid_phone_number_title), Toast.LENGTH_SHORT).show();
        }
        else if(locationPicker != null) {
            Marker marker = locationPicker.getMarker();
            if(marker != null) {
                pickupLocation = marker.getPosition();
                senderPhoneNumber = "+962" + senderPhoneNumberEditText.getText().toString();
                if(!senderFloor.getText().toString().isEmpty()){

                    sender_floor=senderFloor.getText().toString();
                    Log.i("floorTest", sender_floor);

                }
                togglePickupSheet(false);
                toggleDropOffButton(true);
            }
        }
    }

    /**
     * Checks recipient name, phone presence and phone validity in that order, showing the first
     * failing message. On success it stores the marker position as the drop-off point, copies the
     * name and prefixed phone into fields and opens the summary, which starts the fee lookup.
     */
    private void confirmDropoffButtonPressed() {
        titleBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        requireActivity().getWindow().setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        if(recipientNameText.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.fill_recipient_name_error), Toast.LENGTH_SHORT).show();
        }
        else if(recipientPhoneNumberText.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.fill_recipient_phone_number_error), Toast.LENGTH_SHORT).show();
        }
        else if(!isPhoneNumberValid("+962" + recipientPhoneNumberText.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.invalid_phone_number_title), Toast.LENGTH_SHORT).show();
        }
        else if(locationPicker != null) {
            Marker marker = locationPicker.getMarker();
            if(marker != null) {
                dropoffLocation = marker.getPosition();

                recipientName = recipientNameText.getText().toString();
                recipientPhoneNumber = "+962" + recipientPhoneNumberText.getText().toString();
                if(!recipientFloor.getText().toString().isEmpty()){
                    recipient_floor=recipientFloor.getText().toString();
                    Log.i("floorTest", recipient_floor);

                }
                toggleDropoffSheet(false);
                toggleConfirmOrderSheet(true);
            }
        }
    }

    /**
     * Validates a full number against the region libphonenumber maps to calling code 962. Input
     * that cannot be parsed returns false instead of throwing.
     */
    private boolean isPhoneNumberValid(String phoneNumber) {
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
        String iso;
        try {
            // Integer.parseInt accepts a leading plus sign, so this yields 962; the 00 fallback
            // runs only if this call throws.
            iso = pnu.getRegionCodeForCountryCode(Integer.parseInt("+962"));
        }catch (NumberFormatException e){
            iso = pnu.getRegionCodeForCountryCode( Integer.parseInt("+962".replace("+","00")));
        }
        Phonenumber.PhoneNumber number;
        try {
            number = pnu.parse(phoneNumber, iso);
        } catch (NumberParseException e) {
            return false;
        }
        return pnu.isValidNumber(number);
    }


    /**
     * Map setup needs constraintLayout and the sheets bound in onCreateView, so it happens here.
     * The picker starts at (0, 0), and then the pickup marker styling is applied.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupLocationPicker(new LatLng(0, 0));
        toggleConfirmPickUpAddress();

    }

    /**
     * Applies the same map setup as the show branch of togglePickupSheet without expanding the
     * sender form. The first screen therefore shows the pickup marker and search card while
     * confirmSheet stays the active step.
     */
    private void toggleConfirmPickUpAddress() {
        pickUpStatus.setText(R.string.pick_up_address_title);
        if(constraintLayout.getVisibility() == View.GONE) {
            constraintLayout.setVisibility(View.VISIBLE);
        }
        locationPicker.setMarkerText("Pickup Location");
        locationPicker.setMarkerIcon(R.drawable.pink_marker);
        locationPicker.removeDestinationMarker();
        locationPicker.setEnableCameraChangeListener(true);
        showSearch();

        if(pickupLocation != null) {
            locationPicker.hideMarkerInfo();
            locationPicker.updateMarker(pickupLocation,"",true);
        }
    }

    /**
     * Showing restores pickup styling: pink marker, destination marker removed, camera handling
     * on, search card shown, and the marker moved back to an already confirmed pickup point.
     * Hiding only hides the sheet and leaves the map unchanged.
     */
    private void togglePickupSheet(boolean shouldShow) {
        if(shouldShow) {
            pickUpStatus.setText(R.string.pick_up_address_title);
            if(constraintLayout.getVisibility() == View.GONE) {
                constraintLayout.setVisibility(View.VISIBLE);
            }
            locationPicker.setMarkerText("Pickup Location");
            locationPicker.setMarkerIcon(R.drawable.pink_marker);
            locationPicker.removeDestinationMarker();
            locationPicker.setEnableCameraChangeListener(true);
            showSearch();

            if(pickupLocation != null) {
                locationPicker.hideMarkerInfo();
                locationPicker.updateMarker(pickupLocation,"",true);
            }
            pickupBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        else {
            pickupBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Shows the drop-off confirm step. Camera handling is off while the marker moves to the
     * existing drop-off point, or to the pickup point on first entry, and is then turned back on.
     */
    private void toggleDropOffButton(boolean shouldShow) {
        if(shouldShow) {
            locationPicker.setEnableCameraChangeListener(false);
            pickUpStatus.setText(getString(R.string.drop_off_address_title));

            if(constraintLayout.getVisibility() == View.GONE) {
                constraintLayout.setVisibility(View.VISIBLE);
            }
            locationPicker.setMarkerText("Drop Off Location");
            locationPicker.setMarkerIcon(R.drawable.drop_off_marker_new);

            locationPicker.hideMarkerInfo();
            if(dropoffLocation != null) {

                locationPicker.updateMarker(dropoffLocation,"",true);
            }
            else {
                // confirmPickupButtonPressed assigns pickupLocation just before calling this, so
                // the first entry has a point to move to.
                locationPicker.updateMarker(pickupLocation,"",true);
            }
            locationPicker.removeDestinationMarker();
            locationPicker.setEnableCameraChangeListener(true);
            showSearch();
            confirmDropOff.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        else {
            confirmDropOff.setState(BottomSheetBehavior.STATE_HIDDEN);

        }
    }

    /**
     * Shows the recipient form with both addresses. Unlike toggleDropOffButton, it leaves the
     * marker where it is when no drop-off point exists yet.
     */
    private void toggleDropoffSheet(boolean shouldShow) {
        if(shouldShow) {
            locationPicker.setEnableCameraChangeListener(false);
            pickUpStatus.setText(getString(R.string.drop_off_address_title));
            pickupDropoffAddressText.setText(pickupAddress == null ? "" : pickupAddress);
            // Falls back from the drop-off address to the pickup address, then to empty. With
            // dropoffAddress null and pickupAddress "A", the view shows A.
            dropoffAddressText.setText(dropoffAddress == null ? pickupAddress == null ? "" : pickupAddress : dropoffAddress);

            if(constraintLayout.getVisibility() == View.GONE) {
                constraintLayout.setVisibility(View.VISIBLE);
            }
            locationPicker.setMarkerText("Drop Off Location");
            locationPicker.setMarkerIcon(R.drawable.drop_off_marker_new);

            locationPicker.hideMarkerInfo();
            if(dropoffLocation != null) {

                locationPicker.updateMarker(dropoffLocation,"",true);
            }

            locationPicker.removeDestinationMarker();
            locationPicker.setEnableCameraChangeListener(true);
            showSearch();
            dropoffBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        else {
            dropoffBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        }
    }

    /**
     * Shows the summary. It starts the fee lookup, fills the summary texts with the same null
     * fallbacks as the recipient form, places the pickup marker and a separate destination marker,
     * and hides search. Hiding only changes the sheet.
     */
    private void toggleConfirmOrderSheet(boolean shouldShow) {
        if(shouldShow) {
            pickUpStatus.setText(getString(R.string.confirm_order));
            // The fee arrives asynchronously. If the lookup fails, the callback closes this
            // summary again and reopens the sender form.
            getDeliveryFee();
            confirmOrderPickupText.setText(pickupAddress == null ? "" : pickupAddress);
            confirmOrderDropoffText.setText(dropoffAddress == null ? pickupAddress == null ? "" : pickupAddress : dropoffAddress);

            confirmOrderRecipientNameText.setText(recipientName == null ? "" : recipientName);
            confirmOrderRecipientPhoneNumberText.setText(recipientPhoneNumber == null ? "" : recipientPhoneNumber);

            locationPicker.setMarkerText("Pickup Location");
            locationPicker.setMarkerIcon(R.drawable.pink_marker);
            locationPicker.setDestinationMarkerText("Drop Off Location");
            locationPicker.setDestinationMarkerIcon(R.drawable.drop_off_marker_new);

            locationPicker.hideMarkerInfo();
            locationPicker.updateMarker(pickupLocation,"",false);
            locationPicker.hideDestinationMarkerInfo();
            locationPicker.updateDestinationMarker(dropoffLocation);
            // Camera handling stays off after this until togglePickupSheet or toggleDropoffSheet
            // turns it back on.
            locationPicker.setEnableCameraChangeListener(false);
            hideSearch();

            confirmOrderBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        else {
            confirmOrderBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        }
    }

    /**
     * Creates the map picker on constraintLayout and registers the address listener. The map is
     * then shown, search is hidden and the picker is started once location permission allows it.
     */
    private void setupLocationPicker(LatLng initialLocation) {

        locationPicker = new LocationPicker2(this,constraintLayout,initialLocation,  false);
        locationPicker.setAddressListener(address -> {
            Log.i("testState",confirmSheet.getState()+" : "+pickupBottomSheet.getState());
            Log.i("testState",confirmDropOff.getState()+" : "+dropoffBottomSheet.getState());
            // Pickup fields win when confirmSheet is COLLAPSED or the sender form is open.
            // Otherwise the drop-off fields take the address when either drop-off sheet is
            // EXPANDED. In any other state the address is dropped.
            if(confirmSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED ||
                    pickupBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                pickupAddress = address;
                pickupAddressText.setText(address == null ? "" : address);

                Log.i("checkDropAddress",pickupAddress+"BBBB");
            }

            else if(confirmDropOff.getState() == BottomSheetBehavior.STATE_EXPANDED ||
                    dropoffBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {

                this.dropoffAddress = address;
                dropoffAddressText.setText(address == null ? "" : address);

                Log.i("checkDropAddress",dropoffAddress+"CCCC");
            }
        });

        Log.d("reached", "5");
        locationPicker.showMap();
        Log.d("reached", "6");
        hideSearch();

        Log.d("reached", "7");
        startLocationPicker();
    }

    /**
     * Starts the picker when fine or coarse location is granted. Otherwise it requests fine
     * location with permissionFlag, and the result handler calls back here. When the fragment is
     * detached it does nothing.
     */
    private void startLocationPicker() {
        if (getActivity() != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                this.requestPermissions(new String[]
                        {Manifest.permission.ACCESS_FINE_LOCATION}, permissionFlag);
            } else {
                Log.d("reached", "8");
                locationPicker.start();
                Log.d("reached", "9");
                locationPicker.onStart();
                Log.d("reached", "10");
            }
        }
    }

    /**
     * A denial or an empty result array leaves the picker unstarted, and no second request is
     * made.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionFlag && grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
            startLocationPicker();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Forwards the lifecycle event to the picker. The null check covers the case where the picker
     * has not been created.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(locationPicker != null) {
            locationPicker.onStart();
        }
    }

    /**
     * Forwards destruction so the picker can release its map resources along with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(locationPicker != null) {
            locationPicker.onDestroy();
        }
    }
    /**
     * Creates the shared dialog once and reuses it, and a null message shows "loading". Calling it
     * while the dialog is visible only updates the message.
     */
    private void showProgressDialog(String msg) {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setCanceledOnTouchOutside(false);
        }
        if (msg == null) {
            pd.setMessage("loading");
        } else {
            pd.setMessage(msg);
        }
        pd.show();
    }

    /**
     * Expects pd to exist; each caller shows the dialog before starting its server call.
     */
    private void hideProgressDialog() {
            pd.dismiss();
    }

    /**
     * Asks getP2pDeliveryZone for the zone covering both points. On success the fee is shown, and
     * the zone's objectId is stored for the promo check and createOrder. A missing fee leaves the
     * previous fee text in place.
     */
    private void getDeliveryFee() {
        showProgressDialog(null);
        HashMap<String, Object> params = new HashMap<>();
        // sender_location is sent only when both points exist, while receiver_location is sent
        // whenever the drop-off point exists.
        if(pickupLocation != null && dropoffLocation != null) {


            ParseGeoPoint pickUpLoc = new ParseGeoPoint(pickupLocation.latitude,pickupLocation.longitude);

            params.put("sender_location", pickUpLoc);
            Log.d("pickUpLoc",pickUpLoc.toString());
        }
        else {
            Log.d("pickUpLoc","sender location is null");
        }
        if(dropoffLocation != null) {

            ParseGeoPoint dropOffLoc = new ParseGeoPoint(dropoffLocation.latitude,dropoffLocation.longitude);

            params.put("receiver_location", dropOffLoc);
            Log.d("dropOffLoc",dropOffLoc.toString());
        }
        else {
            Log.d("dropOffLoc","receiver location is null");
        }
        ParseCloud.callFunctionInBackground("getP2pDeliveryZone", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                hideProgressDialog();
                if (e == null) {

                    // The cloud result is cast to a HashMap, and its delivery_fee is converted to
                    // text before being parsed as a double.
                    HashMap<String, Object> zoneDetails = (HashMap<String, Object>) object;
                    String fee = zoneDetails.get("delivery_fee") == null ? null : String.valueOf(zoneDetails.get("delivery_fee"));
                    if (fee != null) {
                        Log.d("feeNum", fee.toString());
                        String countryName = ConfigPreferences.getString(ConfigPreferences.getPreferences(getContext()), "Country");
                        CountryProfile countryProfile = CountryProfile.getInsrtance(getContext(), countryName);
                        feeText.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(fee)) + " " +countryProfile.getCurrency());
                    } else {
                        Log.d("feeNum", "fee number is null");
                    }
                    // Stored even when the fee is missing, so the promo check and createOrder
                    // still get the zone id.
                    deliveryZoneId = (String) zoneDetails.get("objectId");
                    Log.d("deliveryId", deliveryZoneId);
                } else {
                    // Every error, whatever its cause, is reported as the drop-off being too far,
                    // and the flow returns to the sender form.
                    toggleConfirmOrderSheet(false);
                    togglePickupSheet(true);

                    Toast.makeText(getContext(), "Drop off is too far!", Toast.LENGTH_LONG).show();

                    Log.d("response", e.getMessage());
                }
            }
        });
    }

    /**
     * Extracts coordinates from a pasted map link whose query carries q=latitude,longitude.
     * Example: ...?q=12.5,34.25&z=3 gives latitude 12.5 and longitude 34.25. When the coordinates
     * cannot be read, both stay 0, and the reverse lookup decides whether the link is accepted.
     */
    private void getLatLng(String url,Dialog dialog) {
        String lat="";
        char ch,ch2;
        String queryText = "";
        // The scan covers the whole string and does not stop at a match, so the text after the
        // last q= is used.
        for (int i = 0; i < url.length(); i++) {
            ch = url.charAt(i);
            if(ch == 'q') {
                ch2 = url.charAt(i + 1);
                if(ch2 == '=') {
                    queryText = url.substring(i+2);
                }
            }
        }
        // Copies characters up to the first & or the end of the string.
        for(int j = 0;j< queryText.length() ;j++){
            if(queryText.charAt(j) != '&') {
                lat = lat+ queryText.charAt(j);
            }
            else {
                break;
            }
        }
        // Index of the comma between latitude and longitude, 0 when there is none
        int id = 0;
        for(int i = 0;i<lat.length();i++){
            if(lat.charAt(i) == ',') {
                id = i;
                break;
            }
        }
        double latitude = 0, longitude = 0;
        String l = "", g = "";
        // id > 0 rules out both a missing comma and a comma in first position. Either case, like
        // non-numeric parts, leaves the (0, 0) default.
        if (id > 0) {
            try {
                l = lat.substring(0, id);
                latitude = Double.parseDouble(l);
                g = lat.substring(id + 1);
                longitude = Double.parseDouble(g);
            } catch (NumberFormatException e) {
                latitude = 0;
                longitude = 0;
            }
        }
        getLocationFromLatLng(new LatLng(latitude, longitude), dialog);

    }
    /**
     * Reverse-geocodes the point with the device Geocoder, asking for one result. On success the
     * marker moves there and the first address line is routed by the same sheet-state rules as the
     * map's address listener.
     */
    private void getLocationFromLatLng(LatLng l,Dialog dialog) {
        List<Address> addresses = new ArrayList<>();
        Geocoder geocoder = new Geocoder(requireContext(), Locale.getDefault());
        String s,y,p,u,g,f;
        try {
            // An IOException leaves the list empty, so it ends in the same link-not-valid toast as
            // finding no address.
            addresses = geocoder.getFromLocation(l.latitude, l.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the first result's address line is used; the other parts are read just for the log.
        if(!addresses.isEmpty()) {
            s=(addresses.get(0).getAddressLine(0));
            y=(addresses.get(0).getLocality());
            p=(addresses.get(0).getAdminArea());
            u=(addresses.get(0).getCountryName());
            g=(addresses.get(0).getPostalCode());
            f=(addresses.get(0).getFeatureName());
            Log.i("infoTest",s+" :: "+y+" :: "+u+" :: "+ f);

            LocationEntity locationEntity=new LocationEntity();
            locationEntity.setArea(s);
            locationEntity.setLocation(l);
            locationEntity.setTitle(s);

            locationPicker.updateMarker(l,null,true);

            // Same routing as the map's address listener: pickup when confirmSheet is COLLAPSED or
            // the sender form is open, otherwise drop-off when either drop-off sheet is EXPANDED.
            if(confirmSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED ||
                    pickupBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                pickupAddress = s;
                pickupAddressText.setText(s == null ? "" : s);

                Log.i("checkDropAddress",pickupAddress+"BBBB");
            }

            else if(confirmDropOff.getState() == BottomSheetBehavior.STATE_EXPANDED ||
                    dropoffBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {

                this.dropoffAddress = s;
                dropoffAddressText.setText(s == null ? "" : s);

                Log.i("checkDropAddress",dropoffAddress+"CCCC");
            }
            // The dialog closes only after a successful lookup, so an invalid link leaves it open
            // for another try.
            dialog.dismiss();
        }
        else {
            Toast.makeText(requireContext(), "Link is not valid", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Looks the number up with getUserByUserID, receiving whatever getValidNumber returned, which
     * is null for a number that did not validate. On success the user's nickname fills the sender
     * or recipient name, depending on which form is open. The user's favourite locations are read
     * from favloc, and if any exist a dialog offers to move the marker to the last one.
     */
    private void checkNumberOnServer(String phoneNumberText) {
        showProgressDialog("loading...");

        final HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phoneNumberText);

        ParseCloud.callFunctionInBackground("getUserByUserID", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    HashMap<String, Object> json = (HashMap<String, Object>) object;
                    ParseObject user = (ParseObject) json.get("user");

                    // defualtArea is read from createdby but nothing below uses it.
                    String nickname = user.getString("nickname");

                    String defualtArea = user.getString("createdby");
                    if(pickupBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        if(nickname != null) {
                            senderName.setText(nickname);
                        }
                    }
                    else if(dropoffBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        if(nickname != null) {
                            recipientNameText.setText(nickname);
                        }
                    }

                    // The progress dialog is hidden after the name is filled and before the
                    // favourites are processed.
                    hideProgressDialog();
                    ArrayList<ParseObject> favorites = (ArrayList<ParseObject>) json.get("favloc");
                    ArrayList<LocationEntity> locations = new ArrayList<>();
                    for (int i = 0; i < favorites.size(); i++) {
                        ParseObject fav = favorites.get(i);
                        LocationEntity location = new LocationEntity();
                        location.setDescription(fav.getString("locationdescription"));
                        location.setObjectId(fav.getObjectId());
                        location.setNote(fav.getString("locationnote"));
                        location.setArea(fav.getString("locationarea"));
                        ParseGeoPoint geoPoint = fav.getParseGeoPoint("geolocation");
                        // A favourite without a geolocation keeps a null location.
                        if (geoPoint != null) {
                            location.setLocation(new LatLng(geoPoint.getLatitude(),geoPoint.getLongitude()));
                        }
                        location.setPrimary(fav.getBoolean("default"));
                        location.setTitle(fav.getString("locationtitle"));
                        locations.add(location);
                    }
                    // The dialog appears only when the user has at least one favourite.
                    if (!locations.isEmpty()) {
                        Dialog dialog = new Dialog(requireContext());
                        dialog.setContentView(R.layout.location_change_dialog);

                        Button useCurrLocation = (Button) dialog.findViewById(R.id.button29);
                        Button dismissButton = (Button) dialog.findViewById(R.id.button30);

                        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                        useCurrLocation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the last favourite in server order, whichever one that is.
                                // Its location is null when the favourite had no geolocation.
                                locationPicker.updateMarker(locations.get(locations.size()-1).getLocation(),null,true);
                                dialog.dismiss();
                            }
                        });
                        dismissButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
                else {
                    ParseErrors.showError(requireActivity(),e);
                    Log.d("reached","error: "+e.getCode());
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Turns the typed local digits into an international number with whitespace removed. It uses
     * the region libphonenumber assigns to the first phone key of the configured country's
     * profile. It returns null when the number does not parse or validate, and when a
     * NullPointerException occurs anywhere in the block, for example from a missing profile.
     */
    private String getValidNumber(String phoneNumberText) {
        String regionCode = "";
        String formattedNumber = null;
        String countryName = ConfigPreferences.getString(ConfigPreferences.getPreferences(requireContext()), "Country");
        CountryProfile countryProfile = CountryProfile.getInsrtance(requireContext(), countryName);
        try {
            regionCode = ((PhoneKey) countryProfile.getPhoneKey().get(0)).getCode();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // Integer.parseInt accepts a leading plus sign. The version with the plus replaced
                // by 00 is tried only if the first parse throws.
                regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(regionCode));
            } catch (NumberFormatException e) {
                regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(regionCode.replace("+", "00")));
            }
            PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat = PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;

            Phonenumber.PhoneNumber isNumberValid = null;
            try {
                isNumberValid = phoneUtil.parse(phoneNumberText, regionCode);
            } catch (NumberParseException numberParseException) {
                System.err.println(numberParseException);
            }
            // INTERNATIONAL format puts spaces between digit groups, and replaceAll removes them,
            // leaving a plus sign followed only by digits.
            if (phoneUtil.isValidNumber(isNumberValid) && isNumberValid != null) {
                formattedNumber = phoneUtil.format(isNumberValid, phoneNumberFormat).replaceAll("\\s", "");
            }
        } catch (NullPointerException exception) {
            // No country profile or phone key available
        }
        return formattedNumber;
    }

}

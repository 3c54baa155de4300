/*
 * Shows a non-cancelable dialog in which a buyer rates the driver of an order and sends the star
 * value to the Parse cloud function "rateDriver". newInstance packs the order and rate type into
 * the arguments, onCreate reads them back, and onViewCreated wires every view through initViews,
 * which needs the order to be present. Driver, app and shop tiles toggle a selected look, the
 * smiley only logs its choice, and the rate button submits the driver id, order id and star
 * rating. On success the order is marked rated and handed to the host activity as its result under
 * "order_entity".
 */
package com.cyvolia.utrac.buyer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.hsalf.smilerating.BaseRating;
import com.hsalf.smilerating.SmileRating;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Runs as a DialogFragment inside a host activity; the outcome is passed back by setting that
 * activity's result.
 */
public class RateDriverActivity extends DialogFragment {

    private static final String TAG = "RateDriverActivity";
    Button rateButton;
    RatingBar ratingBar;
    TextView driverNameText, dateText, shopAddressText, destinationAddressText;

    ImageView iconDriver, closeBtn;
    ProgressDialog pd;
    LinearLayout driverBtn, appBtn, shopBtn;
    /**
     * Selection flags for the three tiles, each flipped by its own tile's click handler; the shop
     * flag can change only when the order has a shop id.
     */
    boolean driverBoolean = false;
    boolean appBoolean = false;
    boolean shopBoolean = false;
    TextView driverLayText, appLayText, shopLayText;
    EditText commentText;
    SmileRating smileRating;
    OrderEntity orderEntity;
    String rateType;

    /**
     * rateType is kept in this field and also in the arguments bundle.
     */
    public RateDriverActivity() {
    }

    public RateDriverActivity(String rateType) {
        this.rateType = rateType;
    }

    /**
     * Builds the dialog with the order and rate type in its arguments, so onCreate can restore
     * them when the fragment is recreated from saved state. setCancelable(false) stops back
     * presses and outside taps from closing it; in this class only the close icon or the home item
     * dismisses it.
     */
    public static RateDriverActivity newInstance(String name, OrderEntity orderEntity, String rateType) {
        RateDriverActivity frag = new RateDriverActivity(rateType);
        Bundle args = new Bundle();
        args.putString("title", name);
        args.putParcelable("order", orderEntity);
        args.putString("rateType", rateType);
        frag.setArguments(args);
        frag.setCancelable(false);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: initViews reads orderEntity on its first line, so the dialog
        // must be created through newInstance.
        if (getArguments() != null) {
            orderEntity = getArguments().getParcelable("order");
            rateType = getArguments().getString("rateType");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_rate_driver, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        Log.d(TAG, "initViews: " + orderEntity.isRated() + " ::X " + orderEntity.getDriverId());
        driverNameText = view.findViewById(R.id.textView54);
        dateText = view.findViewById(R.id.textView55);

        destinationAddressText = view.findViewById(R.id.textView57);
        ratingBar = view.findViewById(R.id.ratingBar2);
        rateButton = view.findViewById(R.id.button15);
        iconDriver = view.findViewById(R.id.driverImage);
        closeBtn = view.findViewById(R.id.imageView127);
        driverBtn = view.findViewById(R.id.driverLay);
        shopBtn = view.findViewById(R.id.shopLay);
        appBtn = view.findViewById(R.id.appLay);
        driverLayText = view.findViewById(R.id.textView219);
        shopLayText = view.findViewById(R.id.textView220);
        appLayText = view.findViewById(R.id.textView221);
        smileRating = view.findViewById(R.id.smile_rating);
        // Relabels only the top smiley; the other faces keep the library's own names.
        smileRating.setNameForSmile(BaseRating.GREAT, "Super");
        smileRating.setAngryColor(getActivity().getResources().getColor(R.color.faceColor));
        smileRating.setDrawingColor(getActivity().getResources().getColor(R.color.white));
        smileRating.setNormalColor(getActivity().getResources().getColor(R.color.created));
        // The selection is only logged; the value sent to the server comes from ratingBar, not
        // from this smiley.
        smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(@BaseRating.Smiley int smiley, boolean reselected) {
                switch (smiley) {
                    case SmileRating.BAD:
                        Log.d("rate", "bad");
                        break;
                    case SmileRating.GOOD:
                        Log.d("rate", "good");
                        break;
                    case SmileRating.GREAT:
                        Log.d("rate", "super");
                        break;
                    case SmileRating.OKAY:
                        Log.d("rate", "okey");
                        break;
                    case SmileRating.TERRIBLE:
                        Log.d("rate", "terrible");
                        break;
                }
            }
        });
        // With no driver name the text keeps whatever the layout set.
        if (orderEntity.getDriverName() != null) {
            driverNameText.setText(orderEntity.getDriverName());
        }


        // The driver id, not the icon, gates the load; Picasso shows the unknown-driver
        // placeholder while the icon loads.
        if (orderEntity.getDriverId() != null) {
            Picasso.get().load(orderEntity.getDriverIcon()).placeholder(R.drawable.ic_unknown_driver).into(iconDriver);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each tap flips driverBoolean and swaps between the filled background with white text and
        // the outlined one with black text; appBtn below works the same way.
        driverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!driverBoolean) {
                    driverBtn.setBackgroundResource(R.drawable.fill_yellow_boarder);
                    driverLayText.setTextColor(getResources().getColor(R.color.white));
                    driverBoolean = true;
                } else {
                    driverBtn.setBackgroundResource(R.drawable.yellow_boarder);
                    driverLayText.setTextColor(getResources().getColor(R.color.black));
                    driverBoolean = false;
                }
            }
        });

        appBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!appBoolean) {
                    appBtn.setBackgroundResource(R.drawable.fill_yellow_boarder);
                    appLayText.setTextColor(getResources().getColor(R.color.white));
                    appBoolean = true;
                } else {
                    appBtn.setBackgroundResource(R.drawable.yellow_boarder);
                    appLayText.setTextColor(getResources().getColor(R.color.black));
                    appBoolean = false;
                }
            }
        });

        // Orders without a shop get a disabled-looking tile, and the click handler below ignores
        // taps on it, so shopBoolean stays false.
        if (orderEntity.getShopId() == null) {
            shopBtn.setBackgroundResource(R.drawable.disable_shop_rate);
            shopLayText.setTextColor(getResources().getColor(R.color.black));
        }

        shopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderEntity.getShopId() != null) {
                    if (!shopBoolean) {
                        shopBtn.setBackgroundResource(R.drawable.fill_yellow_boarder);
                        shopLayText.setTextColor(getResources().getColor(R.color.white));
                        shopBoolean = true;
                    } else {
                        shopBtn.setBackgroundResource(R.drawable.yellow_boarder);
                        shopLayText.setTextColor(getResources().getColor(R.color.black));
                        shopBoolean = false;
                    }
                }
            }
        });

        // Keeps the stars at one or more once the user moves them: dragging to 0 resets to 1.0,
        // and that reset calls this listener again with 1.0, which is not below 1, so the loop
        // ends there.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < 1.0f) {
                    ratingBar.setRating(1.0f);
                }
            }
        });


        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A bar left untouched keeps its layout's starting value, because the listener
                // above acts only on changes; below 1 that case shows the prompt instead of making
                // the call.
                if (ratingBar.getRating() >= 1.0f) {
                    showProgressDialog("Saving..");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("driverid", orderEntity.getDriverId());
                    params.put("orderid", orderEntity.getOrderId());
                    // RatingBar returns a float such as 3.5, widened here to a double for the
                    // cloud parameters.
                    double rating = ratingBar.getRating();
                    if (rating < 1.0) {
                        rating = 1.0;
                    }
                    params.put("buyerrating", rating);

                    ParseCloud.callFunctionInBackground("rateDriver", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, ParseException e) {
                            // The callback arrives after the network call; if the fragment has
                            // been detached by then, getActivity() is null and every step below
                            // needs it, so the result is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            if (e == null) {
                                hideProgressDialog();
                                // The updated order is parcelled into the host's result; setResult
                                // only records it, and the caller sees it when that activity
                                // finishes.
                                orderEntity.setRated(true);
                                Intent intent = new Intent();
                                intent.putExtra("order_entity", orderEntity);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                            } else {
                                ParseErrors.showError(getActivity(), e);
                                hideProgressDialog();
                                // The Parse error code is logged so different failures can be told
                                // apart.
                                Log.d("reached", "error: " + e.getCode());
                                Toast.makeText(getActivity(), "Save Failed, Please Try Later!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    Toast.makeText(getActivity(), "Please rate the driver!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Home closes only this dialog, not the host activity.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                dismiss();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call creates a new dialog and stores it in pd; a null message falls back to "loading".
     * Outside taps cannot close it, though the back key still can.
     */
    private void showProgressDialog(String message) {
        pd = new ProgressDialog(getActivity());
        pd.setCanceledOnTouchOutside(false);
        if (message == null) {
            pd.setMessage("loading");
        } else {
            pd.setMessage(message);
        }
        pd.show();
    }

    /**
     * Needs showProgressDialog to have run first, since pd is null until then. The dialog is
     * dismissed.
     */
    private void hideProgressDialog() {
        pd.dismiss();
    }

    /**
     * Sizing runs here because the dialog's window exists by onResume; it makes the dialog span
     * the screen width while its height follows the content.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Get existing layout params for the window
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        // Assign window properties to fill the parent
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // getAttributes returns a WindowManager.LayoutParams, so the cast matches the object's
        // real type; setAttributes then applies the changed size.
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }
}

/*
 * Shows a dialog for an order's driver: the rating, the driver's name followed by the
 * driver_arrived_str text, and the driver's photo, plus buttons to message or call the driver and
 * to open a rating dialog. newInstance packs the order into the fragment arguments, onCreate reads
 * it back, and onViewCreated binds it to the views and wires the buttons. The message button goes
 * through WhatsApp when that package is installed, and otherwise sends the user to its app store
 * page.
 */
package com.cyvolia.utrac.buyer.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;

public class PopUpWindow extends DialogFragment {


    private TextView rate;
    private ImageView callDriver;
    private ImageView driverImage;

    private ImageView textDriver;
    private TextView driver_details;
    private Button doneBtn;
    private OrderEntity orderEntity;

    /**
     * The order travels in the arguments bundle, so it is restored with the fragment if the system
     * recreates it; setCancelable(false) stops back presses and outside touches from closing the
     * dialog.
     */
    public static PopUpWindow newInstance(String title, OrderEntity order) {
        PopUpWindow frag = new PopUpWindow();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelable("order", order);
        frag.setArguments(args);
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments orderEntity stays null, and onViewCreated then leaves the texts and
        // image as inflated.
        if (getArguments() != null) {
            this.orderEntity = getArguments().getParcelable("order");
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        return inflater.inflate(R.layout.arraived_layout, container);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rate = view.findViewById(R.id.textView15);
        driver_details = view.findViewById(R.id.textView12);
        doneBtn = view.findViewById(R.id.button25);
        textDriver = view.findViewById(R.id.imageView9);
        callDriver = view.findViewById(R.id.imageView10);
        driverImage = view.findViewById(R.id.imageView5);


        if (orderEntity != null) {
            // %.1f uses the default locale and rounds to one decimal, so 4.25 shows as 4.3, or 4,3
            // in a locale that uses a decimal comma.
            rate.setText(String.format("%.1f", orderEntity.getBuyrRatings()));
            driver_details.setText(orderEntity.getDriverName() + " " + getContext().getResources().getString(R.string.driver_arrived_str));
            Picasso.get().load(orderEntity.getDriverIcon()).into(driverImage);
        }


        // Done opens the rating dialog on the host activity's fragment manager with this order and
        // "tracking"; this popup is not dismissed here. An exception from show, such as one thrown
        // after the activity's state has been saved, is printed instead of crashing.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                RateDriverActivity editNameDialogFragment = RateDriverActivity.newInstance("rate window",  orderEntity,"tracking");

                try {
                    editNameDialogFragment.show(fm, "rate window");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        textDriver.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {

                                              openWhatsApp(orderEntity.getDriverPhoneNumber());


                                          }
                                      }
        );
        callDriver.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              ViewPropertyAnimator.animate(v);
                                              // ACTION_DIAL only opens the dialer with the number
                                              // filled in and needs no call permission; the
                                              // resolveActivity check skips the launch when no app
                                              // can dial, instead of throwing.
                                              Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                              callIntent.setData(Uri.parse("tel:" + orderEntity.getDriverPhoneNumber()));
                                              if (callIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                                  getContext().startActivity(callIntent);
                                              }
                                          }
                                      }
        );
    }

    /**
     * Builds a send link from the phone number and a fixed text, limits it to the WhatsApp
     * package, and starts it only when that package resolves it.
     */
    private void openWhatsApp(String phoneNumer) {

        if (whatsappInstalledOrNot("com.whatsapp")) {
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + phoneNumer + "&text=your message"));
            if (sendIntent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(sendIntent);
            }

        } else {

            // When the package is missing, a toast says so, and the store page opens only if some
            // app handles market: links; otherwise only the toast shows.
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(getContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            if (goToMarket.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(goToMarket);
            }
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when the named package is not installed, and
     * that exception is turned into false.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getContext().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


}

/*
 * Registers the device with Pushy when it has no stored token, then sends the token with type
 * "android" to the updateToken cloud function, all on a background thread.
 */
package com.cyvolia.utrac.main.notifications;

import android.content.Context;
import android.os.AsyncTask;

import com.parse.ParseCloud;

import java.util.HashMap;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.exceptions.PushyException;

public class TokenUtil {

    public static void updatePushToken(final Context context){
        // AsyncTask keeps the blocking Pushy.register network call off the calling thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                String deviceToken = null;
                // Use the stored token if the device is already registered
                if (Pushy.getDeviceCredentials(context) != null){
                    deviceToken = Pushy.getDeviceCredentials(context).token;
                }
                // Register the device for notifications
                if (deviceToken == null) {
                    try {
                        deviceToken = Pushy.register(context);
                    } catch (PushyException e) {
                        e.printStackTrace();
                        // A failed registration ends the task without sending anything to the
                        // server.
                        return null;
                    }
                }
                HashMap<String, Object> param = new HashMap<>();
                param.put("token", deviceToken);
                param.put("type", "android");

                // The server reply and any error are not observed.
                ParseCloud.callFunctionInBackground("updateToken", param);

                return null;
            }
        }.execute();
    }
}

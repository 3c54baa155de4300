/*
 * Turns push broadcasts into system notifications that open WelcomeActivity. onReceive reads the
 * title, message, order id and message type extras, and uses "Utrac" for a missing title or
 * message. It then routes by type: some types show nothing, some post a notification at once, and
 * order-related types first fetch the order through the getOrderByID cloud function and post only
 * after it returns. showNotificationMessage builds and posts every notification, and on Android O
 * and later it also registers the "push1" channel that the builder names. isActivityRunning stands
 * apart and checks the running tasks for the driver tabs screen.
 */
package com.cyvolia.utrac.main.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.main.App;
import com.cyvolia.utrac.main.utils.OrderUtils;
import com.cyvolia.utrac.signup.activities.WelcomeActivity;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.otto.Bus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PushReceiver extends BroadcastReceiver{

    private Bus bus;
    private App application;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("reached", "received push");
        // May be null; it is passed unchecked to getOrder and sent as the cloud function's
        // objectid.
        final String orderId = intent.getStringExtra("orderid");

        final String message = (intent.getStringExtra("message")==null ? "Utrac" : intent.getStringExtra("message"));
        final String title = (intent.getStringExtra("title") == null ? "Utrac" : intent.getStringExtra("title"));
        // A missing messagetype leaves type null, which skips the type checks and falls to the
        // plain notification at the end.
        final String type = intent.getStringExtra("messagetype");

        Log.d("reached", "orderId: "+orderId);
        Log.d("reached", "message: "+message);
        Log.d("reached", "type: "+type);

        // Decoded once for the immediate notifications below; the order path decodes its own copy
        // inside the callback.
        final Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        // Types "1" and "9" post nothing. Types "3" to "6" and "8" wait for the order. Type "7"
        // and any unknown type open WelcomeActivity with no extras. Type "100" adds the title,
        // message and type as extras.
        if (type != null){
            if (type.equals("1")){
                // no notification is shown for this type
            } else if (type.equals("3")){
                getOrder(orderId, context, type, title, message);
            } else if (type.equals("4")){
                getOrder(orderId, context, type, title, message);
            } else if (type.equals("5")){
                getOrder(orderId, context, type, title, message);
            } else if (type.equals("6")){
                getOrder(orderId, context, type, title, message);
            } else if (type.equals("7")){
                showNotificationMessage(title, message, type,icon, new Intent(context, WelcomeActivity.class), context);
            } else if (type.equals("8")){
                getOrder(orderId, context, type, title, message);
            } else if (type.equals("9")){
                // no notification is shown for this type
            } else if (type.equals("100")){
                // For type "100" with title "Hi", the activity receives notificationTitle "Hi",
                // the message, and notification_type "100".
                Intent intent_normal = new Intent(context, WelcomeActivity.class);
                intent_normal.putExtra("notificationTitle", title);
                intent_normal.putExtra("notificationMessage", message);
                intent_normal.putExtra("notification_type", type);
                showNotificationMessage(title, message, type,icon, intent_normal, context);
            } else {
                showNotificationMessage(title, message, type,icon, new Intent(context, WelcomeActivity.class), context);
            }
        } else {
            showNotificationMessage(title, message, type,icon, new Intent(context, WelcomeActivity.class), context);
        }
    }

    /**
     * Asynchronous: the notification appears only after the server returns the order. An error, a
     * null result (which Parse hands over as JSONObject.NULL, not a ParseObject) or a null entity
     * drops the push without any notification.
     */
    private void getOrder(String orderId,  final Context context, final String type, final String title,final String message){
        // The server function looks the order up by the objectid key; a null orderId is sent as
        // is.
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectid", orderId);
        // The broadcast stays open until the reply, so the process is not dropped before it.
        final PendingResult pendingResult = goAsync();
        ParseCloud.callFunctionInBackground("getOrderByID", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null && object instanceof ParseObject){
                    OrderEntity orderEntity = OrderUtils.initOrder((ParseObject) object);
                    if (orderEntity != null) {
                        Intent intent_driver = new Intent(context, WelcomeActivity.class);
                        // getOrder takes no bitmap, so the launcher icon is decoded again here.
                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                        intent_driver.putExtra("order_entity", orderEntity);
                        // Unlike the direct paths, this intent carries the parsed order and the
                        // push type.
                        intent_driver.putExtra("notification_type", type);
                        showNotificationMessage(title, message, type, icon, intent_driver, context);
                    }
                }
                // Sits outside both checks, so errors and null orders still close the broadcast
                // started by goAsync.
                pendingResult.finish();
            }
        });
    }


    /**
     * Builds and posts one notification whose tap fires the given intent. The type only picks the
     * sound; the title fills the ticker and header, and the message fills the content and expanded
     * big text.
     */
    private void showNotificationMessage(String title, String message, String type, Bitmap icon, Intent intent, Context context) {

        // Casting the millisecond clock to int keeps its low 32 bits, so the id can be negative.
        // It serves as both the PendingIntent request code and the notification id, so pushes in
        // different milliseconds neither share a PendingIntent nor replace each other's
        // notification.
        int notificationID = (int) new Date().getTime();
        // FLAG_ONE_SHOT makes the pending intent usable for a single launch.
        PendingIntent resultPIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri alarmSound;

        // "1".equals tolerates a null type. Only type "1" gets the cancelled_s sound; every other
        // value, null included, gets food_drop.
        if ("1".equals(type)){
            alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getPackageName() + "/" + R.raw.cancelled_s);
        } else {
            alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getPackageName() + "/" + R.raw.food_drop);
        }

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(message);


        Notification notification;

        // Android O and later require a channel id; "push1" must match the channel created below,
        // or the system does not show the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context, "push1")

                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(bigTextStyle)
                    .setContentIntent(resultPIntent)
                    .setSound(alarmSound)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setLights(Color.RED, 1000, 1000)
                    .setVibrate(new long[]{0, 400, 250, 400})
                    .setLargeIcon(icon)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentText(message)
                    .build();

        } else {
            // Before O there are no channels, so the sound, lights, vibration and priority set on
            // this builder are what take effect.
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(bigTextStyle)
                    .setContentIntent(resultPIntent)
                    .setSound(alarmSound)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setLights(Color.RED, 1000, 1000)
                    .setVibrate(new long[]{0, 400, 250, 400})
                    .setLargeIcon(icon)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentText(message)
                    .build();
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on each call. Once the channel exists, the system keeps its original sound,
            // vibration and light settings and any user changes, so edits here reach only devices
            // where the channel does not exist yet.
            NotificationChannel mChannel = new NotificationChannel("push1", "remote_push", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // On O and later this channel pattern, not the builder's, decides the vibration.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // The channel sound uses the same type-based URI, so the first notification posted
            // decides which of the two sounds the channel keeps.
            mChannel.setSound(alarmSound, attr);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        // getSystemService can return null; in that case nothing is posted and no error is raised.
        if (notificationManager != null) {
            notificationManager.notify(notificationID, notification);
        }
    }



    /**
     * Returns true when any running task's top activity is DriverTabsActivity, matched by its full
     * component string ignoring case. When getRunningTasks throws SecurityException, the method
     * answers true.
     */
    public boolean isActivityRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);

            boolean activityFound = false;

            // Keeps scanning after a match; one hit is enough for true.
            for(int i = 0; i < runningTaskInfo.size(); i++){
                if(runningTaskInfo.get(i).topActivity.toString().equalsIgnoreCase("ComponentInfo{com.cyvolia.utrac/com.cyvolia.utrac.driver.activities.DriverTabsActivity}")){
                    activityFound = true;
                }
            }
            return activityFound;
        } catch (SecurityException ex){
            Log.d("reached", "SecurityException");
        }
        return true;
    }
}

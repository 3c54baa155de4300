/*
 * Shows a connection-failure dialog for Parse errors: one generic dialog with a Dismiss button,
 * and one for the welcome screen that offers Retry or Quit.
 */
package com.cyvolia.utrac.main.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.cyvolia.utrac.signup.activities.WelcomeActivity;
import com.parse.ParseException;

public class ParseErrors {


    /**
     * Only CONNECTION_FAILED shows a dialog; a null exception or any other code is ignored.
     */
    public static void showWelcomeError(final Activity context, ParseException e) {
        if (e != null) {
            if (e.getCode() == ParseException.CONNECTION_FAILED){
                showWelcomeDialog(context, "Unable to Connect!", "No internet connection or the server is offline");
            }
        }
    }




    public static void showError(Activity context, ParseException e) {
        if (e != null) {
            if (e.getCode() == ParseException.CONNECTION_FAILED){
                showDialog(context, "Unable to Connect!", "No internet connection or the server is offline");
            }
        }
    }




    /**
     * A null activity is skipped. BadTokenException, thrown when the activity's window is no
     * longer valid, is swallowed so late errors from background calls do not crash the app.
     */
    private static void showDialog(final Activity context, String title, String message) {
        if (context != null) {
            try {
                AlertDialog.Builder alertBuilder;
                // Lollipop and later use the Material alert theme; older versions use the
                // activity's default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    alertBuilder = new AlertDialog.Builder(context);
                }
                alertBuilder.setTitle(title).setMessage(message)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_info).show();
            } catch (WindowManager.BadTokenException ignored) {}
        }
    }


    /**
     * Not cancelable, so the user must choose. Retry casts the activity to WelcomeActivity and
     * reloads configurations, which requires this to be called from that activity. Quit calls
     * finishAffinity, closing this activity and those below it in the task.
     */
    private static void showWelcomeDialog(final Activity context, String title, String message) {
        if (context != null) {
            try {
                AlertDialog.Builder alertBuilder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    alertBuilder = new AlertDialog.Builder(context);
                }
                alertBuilder.setTitle(title).setMessage(message)
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((WelcomeActivity)context).loadConfigurations();
                            }
                        }).setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.finishAffinity();
                            }
                        }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_info).show();
            } catch (WindowManager.BadTokenException ignored) {}
        }
    }
}

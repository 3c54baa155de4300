// Stand-in for com.vistrav.pop.Pop (not served by any registry): a small builder over androidx's
// AlertDialog with an optional custom body layout.
package com.vistrav.pop;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

public final class Pop {

    /** The positive button's action; view is the inflated body layout (null without one). */
    public interface Yah {
        void clicked(DialogInterface dialog, android.view.View view);
    }

    /** The negative button's action; view is the inflated body layout (null without one). */
    public interface Nah {
        void clicked(DialogInterface dialog, android.view.View view);
    }

    /** Called with the inflated body layout (null without one) once the dialog shows. */
    public interface View {
        void prepare(android.view.View view);
    }

    private final Activity activity;
    private CharSequence title;
    private boolean cancelable = true;
    private int layoutId;
    private int yahLabel;
    private Yah yah;
    private int nahLabel;
    private Nah nah;

    private Pop(Activity activity) {
        this.activity = activity;
    }

    public static Pop on(Activity activity) {
        return new Pop(activity);
    }

    public Pop with() {
        return this;
    }

    public Pop title(String title) {
        this.title = title;
        return this;
    }

    public Pop cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Pop layout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public Pop when(int label, Yah yah) {
        this.yahLabel = label;
        this.yah = yah;
        return this;
    }

    public Pop when(int label, Nah nah) {
        this.nahLabel = label;
        this.nah = nah;
        return this;
    }

    public AlertDialog show(View prepare) {
        final android.view.View content = layoutId != 0
                ? LayoutInflater.from(activity).inflate(layoutId, null)
                : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(cancelable);
        if (title != null) builder.setTitle(title);
        if (content != null) builder.setView(content);
        if (yah != null) {
            builder.setPositiveButton(yahLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    yah.clicked(dialog, content);
                }
            });
        }
        if (nah != null) {
            builder.setNegativeButton(nahLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    nah.clicked(dialog, content);
                }
            });
        }
        AlertDialog dialog = builder.show();
        if (prepare != null) {
            prepare.prepare(content);
        }
        return dialog;
    }
}

/*
 * Builds a tab control in code: a vertical LinearLayout with a rounded background, filling its
 * parent and holding one borderless button that also fills it and shows the label. Callers add
 * getView() to a layout, label it with setText, and attach handlers through getButton().
 * setPressed swaps in the pressed drawable, and no method here restores the plain one.
 */
package com.cyvolia.utrac.buyer.views;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvolia.utrac.R;

public class CustomTab{
    LinearLayout linearLayout;
    Button button;
    Context context;
    public CustomTab(Context context){
        this.context = context;

        linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels, not dp.
        linearLayout.setPadding(16,0,16,0);
        linearLayout.setBackgroundResource(R.drawable.rounder_corner_button);
        linearLayout.setClickable(true);

        button = new Button(context);
        button.setBackground(null);
        button.setClickable(true);
        // With no transformation method the label appears as given rather than in the button's
        // default all caps.
        button.setTransformationMethod(null);
        button.setTextSize(12);
        button.setTextColor(context.getResources().getColor(R.color.white));
        // -1 is MATCH_PARENT for both width and height.
        button.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
        linearLayout.addView(button);
    }

    public LinearLayout getView(){
        return linearLayout;
    }

    public void setText(String text){
        button.setText( text);
    }

    public void setPressed(){
        linearLayout.setBackgroundResource(R.drawable.rounder_corner_button_pressed);
    }
    public Button getButton(){
        return button;
    }
}

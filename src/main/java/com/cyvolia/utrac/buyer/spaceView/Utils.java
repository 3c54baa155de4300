package com.cyvolia.utrac.buyer.spaceView;

import android.view.View;

class Utils {

    /**
     * Slides the view to the given vertical offset.
     */
    static void makeTranslationYAnimation(View view, float translationY) {
        view.animate().translationY(translationY).setDuration(300).start();
    }
}

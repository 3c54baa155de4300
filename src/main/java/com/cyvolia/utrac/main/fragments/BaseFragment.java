/*
 * Fetches the app bus in onResume and registers the fragment, then unregisters it in onPause. Bus
 * events therefore reach the fragment only while it is resumed, and each register is paired with
 * one unregister. The keyboard and toast helpers check for a missing Context, view or activity and
 * do nothing in that case.
 */
package com.cyvolia.utrac.main.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.cyvolia.utrac.main.App;
import com.squareup.otto.Bus;

/**
 * Base of the app's fragments: keyboard and toast helpers, and registration on the app bus while
 * the fragment is resumed.
 */
public class BaseFragment extends Fragment {

    protected Bus bus;

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on each resume, so the field is null until the first onResume.
        bus = ((App) requireActivity().getApplication()).getBus();
        bus.register(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super stops event delivery for the rest of the pause.
        bus.unregister(this);
        super.onPause();
    }

    public void showKeyboard() {
        InputMethodManager imm = inputMethodManager();
        if (imm == null) {
            return;
        }
        View focused = getView() == null ? null : getView().findFocus();
        if (focused != null) {
            imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // With no focused view to target, the keyboard is forced open for the window.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = inputMethodManager();
        if (imm == null) {
            return;
        }
        View focused = getActivity() == null ? null : getActivity().getCurrentFocus();
        // Falls back to the fragment's root view when the activity has no focused view; either
        // view gives the window token the keyboard is hidden from.
        View target = focused != null ? focused : getView();
        if (target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public void showToast(String message) {
        if (getContext() != null && message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(@StringRes int message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private InputMethodManager inputMethodManager() {
        Context context = getContext();
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

/*
 * Shows the privacy policy in a WebView, using the URL stored in config preferences under
 * "PRIVACY", and loads nothing if no URL is stored. A back key press goes back through the
 * WebView's own history first, and the progress bar stays visible until a page reports full
 * progress.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;

public class PrivacyPolicyFragment extends Fragment {
    ProgressBar progressBar;
    WebView mWebView;
    String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.fragment_webview, container, false);
        progressBar = v.findViewById(R.id.progressBar9);
        mWebView = v.findViewById(R.id.webView);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebSettings webSettings = mWebView.getSettings();
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so each press goes back once. Returning false when
                // there is no history lets the back press reach the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });


        webSettings.setJavaScriptEnabled(true);


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Show the bar while loading
                progressBar.setVisibility(View.VISIBLE);

                // Hide it once the page has finished loading
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        url = ConfigPreferences.getString(ConfigPreferences.getPreferences(getActivity()), "PRIVACY");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }
}

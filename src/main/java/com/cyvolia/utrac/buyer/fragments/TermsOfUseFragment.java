/*
 * Shows a web page inside the fragment, with a progress bar while it loads. onCreateView inflates
 * the layout and finds the bar and the WebView. onViewCreated then sets the WebView's clients and
 * key listener, reads the page address from ConfigPreferences under the "TERMS" key, and loads it.
 * The clients are set before loading, so the first load already reports its progress and SSL
 * errors.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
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

public class TermsOfUseFragment extends Fragment {

    /**
     * Set in onCreateView and used in onViewCreated, so onViewCreated relies on onCreateView
     * having run first.
     */
    WebView mWebView;
    String url;
    ProgressBar progressBar;

    public TermsOfUseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        progressBar = view.findViewById(R.id.progressBar9);
        mWebView = (WebView) view.findViewById(R.id.webView);


        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebSettings webSettings = mWebView.getSettings();


        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors are handled by the platform, which cancels the load
                super.onReceivedSslError(view, handler, error);
            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled; the key-up of the same press falls through to return
                // false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // If the page has history, the back press steps back a page and is
                            // consumed. If not, it breaks out and returns false, so the press
                            // reaches the host's own back handling.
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

                // Each progress report shows the bar again, so a new navigation displays it again;
                // for example, 30 keeps it visible and 100 hides it.
                progressBar.setVisibility(View.VISIBLE);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        url = ConfigPreferences.getString(ConfigPreferences.getPreferences(getActivity()), "TERMS");

        // With no stored address nothing is loaded and the WebView stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }
}

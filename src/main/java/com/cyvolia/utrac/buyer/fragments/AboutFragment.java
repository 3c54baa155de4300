/*
 * Shows a web page inside a WebView, using an address read from configuration preferences under
 * the key "ABOUT". onCreateView inflates the layout and keeps the progress bar and WebView, and
 * onViewCreated then configures that WebView, so it relies on onCreateView having run first. Back
 * key presses step back through the page history before the host gets them, and the progress bar
 * stays visible until loading reaches 100.
 */
package com.cyvolia.utrac.buyer.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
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

public class AboutFragment extends Fragment
{

    /**
     * Filled in onCreateView and used by the progress callback in onViewCreated.
     */
    ProgressBar progressBar;
    String url;
    WebView mWebView;

    public AboutFragment()
    {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_webview, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar9);
        mWebView = (WebView) rootView.findViewById(R.id.webView);

        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull  View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        WebSettings webSettings = mWebView.getSettings();


        // The SSL override only delegates to the default WebViewClient handling, which cancels the
        // load.
        mWebView.setWebViewClient(new WebViewClient()
        {
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
            {
                super.onReceivedSslError(view, handler, error);
            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is acted on, so a single back press is not handled twice by its
                // down and up events.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    WebView webView = (WebView) v;

                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_BACK:
                            if(webView.canGoBack()) {
                                webView.goBack();
                                // Returning true consumes the back press. When there is no
                                // history, false lets the host handle back as usual.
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
            public void onProgressChanged(WebView view, int progress) {

                // Every progress report shows the bar and only 100 hides it, so the bar reappears
                // when a later page starts loading.
                progressBar.setVisibility(View.VISIBLE);
                if(progress == 100)
                    progressBar.setVisibility(View.GONE);

            }
        });

        SharedPreferences preferences = ConfigPreferences.getPreferences(getActivity());
        url = ConfigPreferences.getString(preferences, "ABOUT");

        // With no stored "ABOUT" value nothing is loaded and the WebView stays blank.
        if(url!=null)
        {
            mWebView.loadUrl(url);
        }
    }
}

/*
 * Shows one of three text pages in an embedded web view, picked by the "type" string extra
 * ("terms", "privacy" or "about"). onCreate reads the page address from the config preferences
 * that WelcomeActivity fills from the remote config. It falls back to a built-in address when that
 * value is null or empty, and sets the matching screen title. It then sets up the web view
 * (client, back-key handling, JavaScript, progress bar) before it loads the page, so the first
 * load already has these handlers.
 */
package com.cyvolia.utrac.signup.activities;

import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;

public class WebViewActivity extends AppCompatActivity {

    /**
     * The web view, the requested page type, the address chosen in onCreate, and the bar shown
     * while a page loads.
     */
    WebView mWebView;
    String type;
    String url;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        type = getIntent().getStringExtra("type");
        SharedPreferences preferences = ConfigPreferences.getPreferences(WebViewActivity.this);

        // A type other than the three cases leaves url null and keeps the default title, so the
        // guard before loading leaves the view blank.
        switch (type) {
            case "terms":
                url = ConfigPreferences.getString(preferences,"TERMS");
                // An empty stored string counts as missing here, just like null, so the built-in
                // page is used in both cases.
                if(url == null || url.isEmpty()) {
                    url = "http://policies.example/policy/app/Terms.htm";
                }
                setTitle("Terms and Conditions");
                break;
            case "privacy":
                url = ConfigPreferences.getString(preferences,"PRIVACY");
                if(url == null || url.isEmpty()) {
                    url = "http://policies.example/policy/app/PrivacyPolicy.htm";
                }
                setTitle("Privacy Policy");
                break;
            case "about":
                url = ConfigPreferences.getString(preferences,"ABOUT");
                if(url == null || url.isEmpty()) {
                    url = "http://policies.example/policy/app/AboutApp.htm";
                }
                setTitle("About Us");
                break;
        }

        progressBar = findViewById(R.id.progressBar9);
        mWebView = findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();



        // Setting any WebViewClient keeps link navigation inside this view instead of handing
        // links to another app.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Certificate errors are handled by the platform's default behaviour
                super.onReceivedSslError(view, handler, error);
            }
        });

        // On key-down, Back steps back through this view's page history. Only when there is no
        // history does it return false, which leaves Back to the activity so the screen closes.
        // Key-up events and all other keys are never consumed.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    WebView webView = (WebView) v;

                    switch(keyCode){
                        case KeyEvent.KEYCODE_BACK:
                            if(webView.canGoBack()){
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }

                return false;
            }
        });

        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);

        // Each progress update makes the bar visible, and it is hidden once progress reaches 100.
        // Following a link inside the page shows the bar again for the new load.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setVisibility(View.VISIBLE);
                if(progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        if(url != null) {
            mWebView.loadUrl(url);
        }
    }
}

/*
 * Shows the privacy policy HTML bundled in the app's assets inside a WebView. onCreate opens the
 * asset, reads it into a string through convertStreamToString, turns the newlines into spaces and
 * loads the result as text/html. If the asset cannot be opened, the error is logged and the
 * WebView stays empty.
 */
package com.cyvolia.utrac.signup.activities;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.main.activities.EchosAppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyPolicyActivity extends EchosAppCompatActivity {

public static final String PRIVACY_FILE_NAME = "PrivacyPolicy.htm";
WebView privacyText;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy_policy);
    privacyText = (WebView) findViewById(R.id.privacy_text);
    try {
        String stringData = convertStreamToString(getStoredFileStream(PRIVACY_FILE_NAME));
        // readLine drops line endings and convertStreamToString adds '\n' after each line, so this
        // joins lines with single spaces.
        String newStringData = stringData.replace('\n',' ');
        privacyText.loadData(newStringData,"text/html",null);
    } catch (IOException e) {
        e.printStackTrace();
    }


}

private InputStream getStoredFileStream(String filename) throws IOException {
    try {
        AssetManager am = getAssets();
        return am.open(filename);
    }
    catch (IOException e) {
        e.printStackTrace();
        // Rethrown after logging so that onCreate's catch skips loading the WebView.
        throw e;
    }
}

public static String convertStreamToString(InputStream is) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();
    try {
        String line;
        while ((line = reader.readLine()) != null) {
            // Every line, the last included, gets a '\n'; if a read fails partway, the text read
            // so far is still returned.
            sb.append(line).append('\n');
        }
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        try {
            // The stream is closed here, so callers need not close it themselves.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    return sb.toString();
}



@Override
public void setTextFont() {

}

@Override
public void back(View view) {
    super.back(view);
}
}

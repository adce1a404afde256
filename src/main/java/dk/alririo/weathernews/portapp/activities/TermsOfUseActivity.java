/*
 * Shows the terms text, with the shared CSS styles placed in front of it, in a WebView, and waits
 * for one of two buttons. Both buttons set a result and finish, so the activity that started this
 * one learns the choice from the result code.
 */
package dk.alririo.weathernews.portapp.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import dk.alririo.weathernews.portapp.Constants;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;

/**
 * Shows the terms of use on the first login. Accepting them returns RESULT_OK and they are not
 * shown again; declining returns RESULT_CANCELED.
 */
public class TermsOfUseActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_use_layout);

        WebView webView = (WebView) findViewById(R.id.termsWebView);
        // The HTML is the styles string followed by the terms string resource, rendered as UTF-8
        // with no base URL.
        webView.loadDataWithBaseURL(null, Constants.DEFAULT_CSS_STYLES + getString(R.string.terms_of_use_text),
                "text/html", "utf-8", null);

        findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The acceptance is stored before the result is set and the activity finishes.
                UserPreferences.getInstance().termsOfUseDone(getApplicationContext());
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.declineButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is stored here, so the terms stay unaccepted.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}

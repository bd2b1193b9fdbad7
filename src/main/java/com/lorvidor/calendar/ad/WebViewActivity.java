/*
 * A WebViewClient is set before loading, so links the page follows open in this same WebView
 * rather than being handed to an outside browser app.
 */
package com.lorvidor.calendar.ad;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The built-in browser: shows the "_url" extra, titled by the "_title" extra. */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("_title"));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("_url"));
    }
}

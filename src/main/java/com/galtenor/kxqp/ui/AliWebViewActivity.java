package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * A plain web page: shows the URL given as {@code click_url}.
 */
public class AliWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("click_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The page of a WeChat official account (extra {@code url}).
 */
public class OfficalAccountManagerActivity extends BaseActivity {

    /** WeChat's version code, or -1 when WeChat is not installed. */
    public static int checkWechat(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo("com.tencent.mm", 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

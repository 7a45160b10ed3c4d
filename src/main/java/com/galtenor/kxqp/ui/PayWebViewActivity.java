package com.galtenor.kxqp.ui;

/**
 * A web page on the pay side (offers, version page): shows {@code click_url}.
 */
public class PayWebViewActivity extends AliWebViewActivity {
}

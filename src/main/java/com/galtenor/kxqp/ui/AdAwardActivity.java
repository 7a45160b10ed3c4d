package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;

/**
 * Watching ads for VIP days. The ad SDK is not part of this build, so there is never an ad to
 * show, and the screen says so.
 */
public class AdAwardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ad_award_title);
        TextView text = new TextView(this);
        text.setText(R.string.ad_award_no_ad);
        setContentView(text);
    }
}

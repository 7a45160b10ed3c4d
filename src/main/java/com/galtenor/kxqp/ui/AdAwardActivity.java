package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.AdAwardUtil;

/**
 * The ad-award page: its rules and how far the user is, from the saved ad-award config.
 */
public class AdAwardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.ad_award_state, AdAwardUtil.getVideoCounts(this), AdAwardUtil.getMaxVideos(this),
                AdAwardUtil.getReceivedVipDays(this)) + "\n" + AdAwardUtil.getRules(this));
        setContentView(text);
    }
}

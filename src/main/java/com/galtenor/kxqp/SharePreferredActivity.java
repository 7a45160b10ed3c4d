package com.galtenor.kxqp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.share.ShareForDetail;
import com.galtenor.kxqp.pay.share.ShareForRegister;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.CommonData;

/**
 * The user centre's "share with friends" screen: the link to the app, shared through the
 * system's share screen, the way to enter the code of the friend who invited one, and the rules.
 */
public class SharePreferredActivity extends BaseActivity implements View.OnClickListener {

    /** The official website. */
    public static String getWebsiteUrl(Context context) {
        return CommonData.multiOpenServerHostUrlSsl;
    }

    /** The page where a friend gets the app; the invite text carries it. */
    public static String getShareUrl(Context context) {
        return CommonData.multiOpenServerHostUrlSsl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_preferred_layout);
        ((TextView) findViewById(R.id.share_url)).setText(getShareUrl(this));
        findViewById(R.id.share_nav_back).setOnClickListener(this);
        findViewById(R.id.btn_share_link).setOnClickListener(this);
        findViewById(R.id.btn_inviter_code).setOnClickListener(this);
        findViewById(R.id.btn_share_rules).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_nav_back) {
            finish();
        } else if (id == R.id.btn_share_link) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_link_text, getString(R.string.app_name), getShareUrl(this)));
            startActivity(Intent.createChooser(send, getString(R.string.ic_share)));
        } else if (id == R.id.btn_inviter_code) {
            startActivity(new Intent(this, ShareForRegister.class));
        } else if (id == R.id.btn_share_rules) {
            startActivity(new Intent(this, ShareForDetail.class));
        }
    }
}

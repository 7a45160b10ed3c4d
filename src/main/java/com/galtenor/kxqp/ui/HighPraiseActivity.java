package com.galtenor.kxqp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;

/**
 * High praise for members: asks the user to rate the app in the store; the tap opens the app's
 * store page.
 */
public class HighPraiseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_setting_row, null);
        row.setText(R.string.high_praise_rate);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    ToastUtil.show(HighPraiseActivity.this, R.string.high_praise_no_store);
                }
            }
        });
        setContentView(row);
    }
}

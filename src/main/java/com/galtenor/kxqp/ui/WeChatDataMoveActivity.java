package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;

/**
 * The data move's next step: tells the user of the old ("old") or new ("new", extra "device")
 * phone how to move the WeChat and QQ chats, which the apps' own move does.
 */
public class WeChatDataMoveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_data_move);
        boolean oldDevice = TextUtils.equals("old", getIntent().getStringExtra("device"));
        ((TextView) findViewById(R.id.tv_wechat_move_tip)).setText(
                oldDevice ? R.string.wechat_move_tip_old : R.string.wechat_move_tip_new);
        View.OnClickListener finish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(finish);
        findViewById(R.id.tv_wechat_move_done).setOnClickListener(finish);
    }
}

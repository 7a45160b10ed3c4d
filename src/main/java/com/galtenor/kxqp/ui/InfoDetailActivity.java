/*
 * Displays a single message whose title, content and tail come from intent extras, and offers a
 * back button and a button that opens the feedback screen. onCreate inflates the root view, then
 * initViews binds the views before fillMessage fills them, because fillMessage writes into the
 * fields initViews sets. When the activity is started with a notification type of detail or notice
 * and a positive index, the click is reported to ChannelInfo.
 * InformationCenterActivity.openInfoDetail starts this screen with the three message extras but no
 * notification extra, so no report is made in that case.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.spush.PushTypes;
import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewFinder;

public class InfoDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView messageTitleView;
    private TextView messageContentView;
    private TextView messageTailView;
    private Handler handler = new Handler();
    private View feedButton;
    private View rootView;
    private Context context;
    private ImageView backButton;

    /**
     * Each part is shown only when its extra is non-empty and is set to GONE otherwise, so a
     * missing extra takes no space; the null checks cover views that were not bound.
     */
    private void fillMessage() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("message_title");
        String content = intent.getStringExtra("message_content");
        String tail = intent.getStringExtra("message_tail");

        if (messageTitleView != null) {
            if (!TextUtils.isEmpty(title)) {
                messageTitleView.setText(title);
                messageTitleView.setVisibility(View.VISIBLE);
            } else {
                messageTitleView.setVisibility(View.GONE);
            }
        }

        if (messageContentView != null) {
            if (!TextUtils.isEmpty(content)) {
                messageContentView.setText(content);
                messageContentView.setVisibility(View.VISIBLE);
            } else {
                messageContentView.setVisibility(View.GONE);
            }
        }

        if (messageTailView != null) {
            if (!TextUtils.isEmpty(tail)) {
                messageTailView.setVisibility(View.VISIBLE);
                messageTailView.setText(tail);
            } else {
                messageTailView.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        // The numbers 1 and 2 given to findView are the tag values onClick switches on.
        backButton = (ImageView) finder.findView(rootView, R.id.iv_back, 1);
        backButton.setOnClickListener(this);
        TextView messageView = (TextView) findViewById(R.id.title);
        feedButton = finder.findView(rootView, R.id.iv_go_feed, 2);
        feedButton.setOnClickListener(this);
        messageTitleView = (TextView) findViewById(R.id.tv_message_title);
        messageContentView = (TextView) findViewById(R.id.tv_message_content);
        messageTailView = (TextView) findViewById(R.id.tv_message_tail);
    }

    private void exitActivity() {
        // The exit uses no enter animation and slides this screen out to the right; back presses
        // take the same path.
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    public void onClick(View v) {
        // Tag 1 closes the screen and tag 2 opens feedback; any other value does nothing.
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag) {
            case 1:
                exitActivity();
                break;
            case 2:
                // Where setPackage is available, the implicit 'show_feedback' action is limited to
                // this app's package, so only this app's components are matched.
                Intent intent = new Intent("show_feedback");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    intent.setPackage(getPackageName());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        rootView = ResourceUtil2.inflate(this, R.layout.activity_info_detail);
        setContentView(rootView);
        // If inflation returned null, the views stay unbound and unfilled, but the notification
        // report below still runs.
        if (rootView != null) {
            initViews();
            fillMessage();
        }

        String notification = getIntent().getStringExtra("notification");
        int index = getIntent().getIntExtra("index", 0);
        Log.d("InfoDetailActivity", "notification = " + notification + ", index = " + index);
        // An index of 0, the default when the extra is missing, skips reporting.
        if (TextUtils.equals(notification, PushTypes.TYPE_DETAIL)
                && index > 0) {
            ChannelInfo.onNotificationClicked(context, PushTypes.TYPE_DETAIL, index);
        } else if (TextUtils.equals(notification, PushTypes.TYPE_NOTICE)
                && index > 0) {
            ChannelInfo.onNotificationClicked(context, PushTypes.TYPE_NOTICE, index);
        }
    }
}

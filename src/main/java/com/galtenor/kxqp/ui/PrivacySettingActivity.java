/*
 * Shows the privacy settings screen: two switches saved as booleans in the "app_info" preferences,
 * plus rows that open one of two web pages or the system permission screen. onCreate must run
 * first because it sets activityContext, which the click handler and both switch listeners read.
 * Toggling the personal recommendation switch saves the value, shows a small toast and reports an
 * event. It then re-initializes and refreshes VersionManager on a background thread. Opening the
 * screen reports the same event code with action 1.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;

public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {

    private Context activityContext;

    /**
     * Builds a toast whose view is replaced by a custom guide layout, hides the triangle pointer
     * in it and sets the text from strId, so the text given to makeText is never what is
     * displayed.
     */
    public void showGuideToast(Context context, int strId) {
        Toast toast = Toast.makeText(context.getApplicationContext(), strId, Toast.LENGTH_SHORT);
        View v = LayoutInflater.from(context).inflate(R.layout.text_guide_optimized_layout, null);
        TextView textView = (TextView) v.findViewById(R.id.guide_text);
        View triangleView = v.findViewById(R.id.guide_triangle_view);
        triangleView.setVisibility(View.GONE);
        textView.setText(strId);
        toast.setView(v);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, and ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.ib_back) {
            finish();
        } else if (id == R.id.privacy_item_layout) {
            Intent intent = new Intent(activityContext, AliWebViewActivity.class);
            String url = CommonData.PRIVACY_URL;
            // The channel ids choose the page: main channel 17060, or main channel 17022 with sub
            // channel 21, gets PRIVACY_17_URL instead of PRIVACY_URL.
            int chId = DualaidApkInfoUser.getApkMainCh(activityContext);
            if (chId == 17060 || (chId == 17022 && DualaidApkInfoUser.getApkSubCh(activityContext) == 21)) {
                url = CommonData.PRIVACY_17_URL;
            }
            // The page address goes in the "click_url" extra, the same key the third-party row
            // uses.
            intent.putExtra("click_url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (id == R.id.third_party_item_layout) {
            Intent intent = new Intent(activityContext, AliWebViewActivity.class);
            String url = CommonData.SDK_DESCRIPTION_URL;
            // This row asks PayChannelChecker for the channel instead of comparing the channel ids
            // directly as the privacy row does.
            if (PayChannelChecker.isChannel17()) {
                url = CommonData.SDK_DESCRIPTION_17_URL;
            }

            intent.putExtra("click_url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (id == R.id.permission_item_layout) {
            startActivity(new Intent(activityContext, SystemPermissionActivity.class));
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.ly_privacy_setting);
        Switch switchPrivacySetting = (Switch) findViewById(R.id.personal_recommend_switch);
        // Both switches default to on (true) when their preference has never been written.
        switchPrivacySetting.setChecked(PrefsHelper.getBoolean(activityContext, "app_info", "privacy_setting_status", true));
        switchPrivacySetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                Log.d("PrivacySettingActivity", "onCheckedChanged: isChecked=" + isChecked);
                showGuideToast(activityContext, isChecked ? R.string.has_open : R.string.has_closed);
                // Action 2 is reported for on and action 3 for off, under the same event code
                // 122000 that onCreate reports with action 1.
                int type = isChecked ? 2 : 3;
                DataReporter.getInstance().newEvent().setCode(122000).setAction(type).build().send(activityContext);

                // The new value is stored before the background task is queued, so
                // VersionManager's init and refresh run only after the preference already holds
                // it.
                PrefsHelper.putBoolean(activityContext, "app_info", "privacy_setting_status", isChecked);
                // VersionManager runs off the main thread, with init called before refresh(1)
                // inside the same task on every toggle.
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        VersionManager.getInstance().init(activityContext);
                        VersionManager.getInstance().refresh(1);
                    }
                });
            }
        });
        // The recommend-app switch is found by resource name at runtime. A non-positive id is
        // treated as absent and the whole block is skipped, so the layout may leave this switch
        // out.
        int recommendAppSwitchId = ResourceUtil.getId(activityContext, "recommend_app_switch");
        if (recommendAppSwitchId > 0) {
            Switch switchRecommendApp = (Switch) findViewById(recommendAppSwitchId);
            switchRecommendApp.setChecked(PrefsHelper.getBoolean(activityContext, "app_info", "personal_recommend_status", true));
            switchRecommendApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Only the preference is written here: unlike the other switch, no toast,
                    // event or VersionManager refresh follows.
                    PrefsHelper.putBoolean(activityContext, "app_info", "personal_recommend_status", isChecked);
                }
            });
        }

        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.close_personal_tips);

        findViewById(R.id.privacy_item_layout).setOnClickListener(this);
        findViewById(R.id.third_party_item_layout).setOnClickListener(this);
        View permissionItemLayout = findViewById(R.id.permission_item_layout);
        permissionItemLayout.setOnClickListener(this);
        // The permission row is forced visible in code, whatever visibility the layout gives it.
        permissionItemLayout.setVisibility(View.VISIBLE);

        DataReporter.getInstance().newEvent().setCode(122000).setAction(1).build().send(activityContext);
    }

    @Override
    protected void onResume() {
        // The status bar is set before super.onResume runs, and only when
        // PayChannelChecker.shouldSetStatusBar allows it.
        if (PayChannelChecker.shouldSetStatusBar()) {
            setStatusBar(true);
        }
        super.onResume();
    }
}

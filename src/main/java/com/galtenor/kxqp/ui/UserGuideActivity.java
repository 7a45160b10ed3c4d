/*
 * Builds a numbered list of user-guide paragraphs from string resources named "user_guide_info_1",
 * "user_guide_info_2_<brand>", "user_guide_info_3" and onward, stopping at the first name whose
 * string is empty. Step 2 is chosen by matching the device brand and model against KNOWN_BRANDS.
 * Each paragraph is formatted with the app name and a group number taken from the "appsConfig"
 * preferences or a string resource. A back button closes the screen with a slide-right animation,
 * and a "more help" view opens HelpCenterActivity. onCreate must run initViews before
 * showUserGuide so that contentLayout exists.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.ResourceUtil2;

public class UserGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are matched in order as substrings of the lowercased, whitespace-free brand+model
     * string, and the first hit wins. For example, brand "OPPO" with model "R7" becomes "oppor7".
     */
    private static final String[] KNOWN_BRANDS = {"huawei", "xiaomi", "meizu", "oppor7", "oppor9", "oppor11", "vivo"};
    private Context context;
    private ImageView backButton;
    private TextView moreHelpView;//更多帮助
    private int exitAnim, enterAnim;
    private LinearLayout contentLayout;

    /**
     * @return 获取厂商
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    private void showUserGuide() {
        if (contentLayout == null) {
            return;
        }
        // Existing rows are cleared so that a repeated call does not duplicate the paragraphs.
        if (contentLayout != null && contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        int index = 1;
        String model = getModel();
        Log.d("UserGuideActivity", "model = " + model);
        String brand = getBrand();
        Log.d("UserGuideActivity", "brand = " + brand);
        // For example, brand "Xiaomi" with model "Redmi Note 8" gives "XiaomiRedmi Note 8".
        // Splitting on whitespace and joining gives "XiaomiRedmiNote8", and lowercasing gives
        // "xiaomiredminote8".
        String stringBuilder = brand + model;
        String[] split = stringBuilder.split("\\s+");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            builder.append(s);
        }
        stringBuilder = builder.toString().toLowerCase();
        Log.d("UserGuideActivity", "stringBuilder = " + stringBuilder);
        // index only grows, so the loop ends only at the break when a resource string comes back
        // empty.
        while (index > 0) {
            StringBuilder str = new StringBuilder();
            str.append("user_guide_info_");
            str.append(index);
            // Only step 2 is device-specific. It becomes, for example, "user_guide_info_2_xiaomi",
            // or "user_guide_info_2_default" when no brand matches.
            if (index == 2) {
                str.append("_");
                //区分品牌
                String phoneTypeResult = "";
                for (int i = 0; i < KNOWN_BRANDS.length; i++) {
                    if (stringBuilder.contains(KNOWN_BRANDS[i])) {
                        phoneTypeResult = KNOWN_BRANDS[i];
                        break;
                    }
                }
                Log.d("UserGuideActivity", "phoneTypeResult = " + phoneTypeResult);
                if (TextUtils.isEmpty(phoneTypeResult)) {
                    phoneTypeResult = "default";
                }
                str.append(phoneTypeResult);
                Log.d("UserGuideActivity", "str 2 = " + str.toString());
            }
            Log.d("UserGuideActivity", "str = " + str.toString());
            String user_guide_info_content = ResourceUtil2.getString(context, str.toString());
            Log.d("UserGuideActivity", "user_guide_info_content = " + user_guide_info_content);
            if (TextUtils.isEmpty(user_guide_info_content)) {
                break;
            }
            TextView textView = new TextView(context);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);

            textView.setTextColor(Color.parseColor("#333333"));
            // A non-empty "qg" value saved in the "appsConfig" preferences overrides the qq_group
            // string resource.
            SharedPreferences mSharedPreferenceServer = getSharedPreferences("appsConfig", 0);
            String qg = mSharedPreferenceServer.getString("qg", null);
            if (qg == null || qg.length() == 0) {
                qg = ResourceUtil2.getStringById(context, R.string.qq_group);
            }
            // The guide string is a format pattern with two arguments, the app name and then qg,
            // and its result is prefixed with "1. ", "2. ", and so on.
            String text = index + ". " + String.format(user_guide_info_content, ResourceUtil2.getStringById(context, R.string.app_name), qg);
            textView.setText(text);
            contentLayout.addView(textView);
            index++;
        }
    }

    /**
     * A view is looked up only when its generated id is non-zero. The back view is tagged 0 and
     * the more-help view is tagged 1 for onClick.
     */
    private void initViews() {
        int ll_content = R.id.ll_content;
        if (ll_content != 0) {
            contentLayout = (LinearLayout) findViewById(ll_content);
        }
        int iv_back = R.id.iv_back;
        if (iv_back != 0) {
            backButton = (ImageView) findViewById(iv_back);
            backButton.setOnClickListener(this);
            backButton.setTag(0);
        }
        int title = R.id.title;
        if (title != 0) {
            TextView titleView = (TextView) findViewById(title);
        }

        int tv_more_help = R.id.tv_more_help;
        if (tv_more_help != 0) {
            moreHelpView = (TextView) findViewById(tv_more_help);
            moreHelpView.setOnClickListener(this);
            moreHelpView.setTag(1);
        }


    }

    /**
     * Applies no enter animation and slides this screen out to the right.
     */
    private void exitGuide() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    private String getModel() {
        return Build.MODEL;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the default back handling so that the slide-right exit transition is
        // applied.
        exitGuide();
    }

    @Override
    public void onClick(View v) {
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 0:
                exitGuide();
                break;
            case 1:
                startActivity(new Intent(context, HelpCenterActivity.class));
                // enterAnim and exitAnim are the slide-left pair assigned in onCreate.
                overridePendingTransition(enterAnim, exitAnim);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        enterAnim = R.anim.slide_left_in;
        exitAnim = R.anim.slide_left_out;
        // initViews must come before showUserGuide, which returns early while contentLayout is
        // null.
        setContentView(ResourceUtil2.inflate(context, R.layout.activity_user_guide));
        initViews();
        showUserGuide();
    }
}

/*
 * Shows an explanation screen whose text has the app name filled into a formatted string. The
 * screen has a back button that closes it and a contact entry that opens ContactActivity.
 * findAndBind gives each clickable view an integer tag, and onClick picks its action from that
 * tag. onCreate sets context before setupViews, because setupViews and onClick both read it.
 */
package com.galtenor.kxqp.pay.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.ContactActivity;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewUtil;

public class ShareForDetail extends BaseActivity implements View.OnClickListener{
    private String packageName;
    private Context context;

    //查找绑定
    private View findAndBind(int resId, int tag) {
        View view = findViewById(resId);
        // Tag 0 only looks the view up; any other tag is stored on the view and makes this
        // activity its click listener, so such a view must exist in the layout.
        if (tag == 0) {
            return view;
        }

        view.setTag(tag);
        view.setOnClickListener(this);
        return view;
    }

    // 绑定数据
    private void setupViews() {
        ImageView ivBack = (ImageView) findAndBind(R.id.share_nav_back, 1);
        ivBack.setImageResource(R.drawable.button_back_normal);
        // This tag attaches the click listener, but onClick has no case for -1000, so taps on this
        // text do nothing.
        TextView tvDetail = (TextView) findAndBind(R.id.share_detail_1, -1000);
        if (tvDetail != null) {
            String detail = ResourceUtil2.getString(this, R.string.share_detail_1);
            String name = ResourceUtil2.getString(this, R.string.app_name);
            // The detail string is used as a format pattern, with the app name as its argument.
            tvDetail.setText(String.format(detail, name));
        }
        findAndBind(R.id.contact_us, 2);
        TextView textView = (TextView) ViewUtil.findView(R.id.contact_us, this);
        // The value read under this theme key is passed with the "contact_us" key to ViewUtil to
        // color the contact text.
        String enable = BlueThemeUtil.getThemeValue(context, "home_full_bg_mjb");
        ViewUtil.setThemeTextColor(textView, enable, "contact_us");
    }

    /**
     * 监听
     */
    @Override
    public void onClick(View v) {
        int id;
        try {
            // A view without a numeric tag makes parsing throw, and the click is ignored.
            id = Integer.parseInt(v.getTag().toString());
        } catch (Exception e) {
            return;
        }

        switch (id) {
            case 1:
                finish();
                break;

            case 2:
                Intent intent = new Intent();
                intent.setClass(context, ContactActivity.class);
                // Limits the intent to this app's own package.
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getPackageName();
        context = this;
        int main;

        main = R.layout.share_for_detail_layout;
        if (main > 0) {
            setContentView(main);
        }
        setupViews();
    }
}

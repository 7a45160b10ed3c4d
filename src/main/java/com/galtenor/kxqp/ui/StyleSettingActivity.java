package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.util.StyleUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;

/**
 * The grid's display styles: a tap on one keeps it (SwipeConfig's style) and closes the screen.
 */
public class StyleSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int current = SwipeConfig.getStyle(this) == StyleUtil.STYLE_WHITE ? StyleUtil.STYLE_WHITE : StyleUtil.STYLE_BLUE;
        for (final int style : new int[]{StyleUtil.STYLE_WHITE, StyleUtil.STYLE_BLUE}) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_setting_row, list, false);
            row.setText(ResourceUtil.getString(this, StyleUtil.getStyleKey(style)) + (style == current ? "  \u2713" : ""));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwipeConfig.setStyle(StyleSettingActivity.this, style);
                    finish();
                }
            });
            list.addView(row);
        }
        setContentView(list);
    }
}

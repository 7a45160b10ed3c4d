package com.galtenor.kxqp.stream.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.stream.channel.ChannelInfo;
import com.galtenor.kxqp.util.DisplayUtil;

import java.util.List;

/**
 * The feed's tab strip: one tab per channel title. A tap shows that page and calls the callback;
 * the tab of the page shown is marked.
 */
public class JrttTabView extends HorizontalScrollView {

    public interface CallBack {
        void onCallBack();
    }

    private final LinearLayout tabs;
    private CallBack callBack;
    private final ViewPager.OnPageChangeListener marker = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mark(position);
        }
    };

    public JrttTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /** One tab per channel of {@code channels}, in the pager's order. */
    public void setViewPager(final ViewPager viewPager, List<ChannelInfo> channels, int style) {
        tabs.removeAllViews();
        for (int i = 0; i < channels.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(channels.get(i).getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int pad = DisplayUtil.dipToPx(getContext(), 12);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                    if (callBack != null) {
                        callBack.onCallBack();
                    }
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        viewPager.removeOnPageChangeListener(marker);
        viewPager.addOnPageChangeListener(marker);
        mark(viewPager.getCurrentItem());
    }

    private void mark(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.color_4b74c8 : R.color.app_text_color, null));
        }
    }
}

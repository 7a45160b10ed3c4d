package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;

import java.util.List;

/**
 * The help centre: HelpData's numbered questions, each with its answer and the answer's links.
 */
public class HelpCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_helpcontent);
        ((TextView) findViewById(R.id.title)).setText(R.string.help_center_title);
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_feedback).setVisibility(View.GONE);
        HelpData.getInstance().buildHelpItems(this);
        final List<HelpItem> items = HelpData.getInstance().helpItems;
        ((ListView) findViewById(R.id.lv_help)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(HelpCenterActivity.this).inflate(R.layout.ly_helpcontent_item, parent, false);
                    convertView.findViewById(R.id.iv_fold).setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.tx_ask)).setMovementMethod(LinkMovementMethod.getInstance());
                }
                ((TextView) convertView.findViewById(R.id.tx_question)).setText(items.get(position).getQuestion());
                ((TextView) convertView.findViewById(R.id.tx_ask)).setText(items.get(position).getContent());
                return convertView;
            }
        });
    }
}

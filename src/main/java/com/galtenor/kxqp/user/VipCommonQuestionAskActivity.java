/*
 * Shows the VIP help questions as a list whose answers expand and collapse, with a back button and
 * a feedback entry. onCreate loads the items through HelpDataManager and gives the shared list to
 * QuestionAdapter. Tapping a row flips its expanded flag and redraws the list, and getView shows
 * or hides each answer from that flag.
 */
package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.sdk.SdkEventReporter;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.HelpItem;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.ViewUtil;

import java.util.List;

public class VipCommonQuestionAskActivity extends BaseActivity {
    private ListView listView;
    private QuestionAdapter adapter;
    private ImageButton backButton;
    private TextView feedbackView;//反馈按钮
    private List<HelpItem> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_helpcontent);

        listView = (ListView) findViewById(R.id.lv_help);
        HelpDataManager.getInstance(this).loadHelpItems(this);
        // The adapter keeps the manager's own list, not a copy, so a later loadHelpItems call
        // changes the rows shown.
        questions = HelpDataManager.getInstance(this).helpItems;
        adapter = new QuestionAdapter(this, questions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HelpItem item = adapter.getQuestion(i);
                item.setExpanded(!item.isExpanded());
                adapter.notifyDataSetChanged();
                // Reads the top of the first visible row, which is negative when the list is
                // scrolled partway, and places the tapped row at that offset. For example, with
                // the first row at -30 px, tapping row 5 scrolls row 5 to -30 px.
                View child = listView.getChildAt(0);
                int paddingTop = 0;
                if (child != null) {
                    paddingTop = child.getTop();
                }
                listView.setSelectionFromTop(i, paddingTop);
            }
        });

        final int resourceTitle = R.id.title;
        if (resourceTitle > 0) {
            TextView textView_title = (TextView) findViewById(resourceTitle);
            textView_title.setText(R.string.vip_pay_title);
        }
        //返回按钮
        final int resourceIbBack = R.id.ib_back;
        if (resourceIbBack > 0) {
            backButton = (ImageButton) findViewById(resourceIbBack);
            final int drawableResultId = R.drawable.button_back;
            if (drawableResultId > 0) {
                Drawable backDrawable = getResources().getDrawable(drawableResultId);
                backButton.setImageDrawable(backDrawable);
            }
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity finishes first, then the keyboard is hidden using the tapped
                    // view's window token.
                    finish();

                    InputMethodManager inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                    if (Build.VERSION.SDK_INT >= 3) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }

        // 意见反馈按钮
        final int tvFeedback = R.id.tv_feedback;
        if (tvFeedback != 0) {
            feedbackView = (TextView) findViewById(tvFeedback);
            ViewUtil.setBackground(feedbackView, BlueThemeUtil.getDrawable(this, "feedback_bg"), "tv_feedback");
            ViewUtil.setBackground(feedbackView, BlueThemeUtil.getBackground(this, "home_full_bg_mjb"), "tv_feedback");
            feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //上报
                    SdkEventReporter.reportEvent(VipCommonQuestionAskActivity.this, "460", null, "set_a000", "1", "2", null);
                    // An implicit action limited to this app's package, so only an activity of
                    // this app can handle it. The new-task flag and the slide-left animation apply
                    // to this launch.
                    Intent intent = new Intent("show_feedback");
                    if (Build.VERSION.SDK_INT >= 4) {
                        intent.setPackage(getPackageName());
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Adapts the help list by position, and item ids are the positions themselves.
     */
    class QuestionAdapter extends BaseAdapter {
        private List<HelpItem> questions;
        private Context context;

        public QuestionAdapter(Context context, List<HelpItem> questions) {
            this.context = context;
            this.questions = questions;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getQuestion(position);
        }

        public HelpItem getQuestion(int position) {
            return questions.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionViewHolder holder = null;
            if (convertView == null) {
                int resourceLayoutId = R.layout.ly_helpcontent_item;
                convertView = LayoutInflater.from(context).inflate(resourceLayoutId, parent, false);
                holder = new QuestionViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QuestionViewHolder) convertView.getTag();
            }

            HelpItem item = getQuestion(position);
            holder.questionView.setText(item.getQuestion());
            holder.askView.setText(item.getAnswer());

            // Recycled rows keep the previous item's state, so the arrow and the answer visibility
            // are both set on every call, in both branches.
            int drawable = 0;
            if (item.isExpanded()) {
                drawable = R.drawable.arrow_open;
                holder.askView.setVisibility(View.VISIBLE);
            } else {
                drawable = R.drawable.arrow_fold;
                holder.askView.setVisibility(View.GONE);
            }
            holder.foldView.setImageDrawable(getResources().getDrawable(drawable));
            return convertView;
        }

        /**
         * Holds the row's three views, so they are looked up once per inflated row and then reused
         * through the view tag.
         */
        private final class QuestionViewHolder {
            TextView questionView;
            TextView askView;
            ImageView foldView;

            public QuestionViewHolder(View view) {
                questionView = (TextView) view.findViewById(R.id.tx_question);
                askView = (TextView) view.findViewById(R.id.tx_ask);
                foldView = (ImageView) view.findViewById(R.id.iv_fold);
            }
        }
    }
}

/*
 * Shows a how-to text in which the listed device-model names become tappable links, and lets the
 * user close the screen. onCreate sets context and loads the layout. initViews then reads the text
 * already in the layout and hands it to showText, which rebuilds the styled text through
 * buildHighlightText. Tapping a name maps it to a model string for AppListCopier.openForModel. If
 * that call succeeds, the name is stored in selectedModel, which the link spans read whenever they
 * draw to choose their color.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.applist.AppListCopier;
import com.galtenor.kxqp.device.info.DeviceModelProvider;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.ViewUtil;

public class HowHandleActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "HowHandleActivity";

    /**
     * Set in onCreate before initViews runs; buildHighlightText needs it to convert 12 dp to
     * pixels, and the tap handler passes it on.
     */
    private Context context;
    private TextView handleTextView;
    private TextView finishView;
    /**
     * Label of the last name whose open call succeeded; an empty or null value means no link is
     * drawn as selected.
     */
    private String selectedModel;

    private void initViews() {
        int layout = R.id.tv_finish;
        if (layout > 0) {
            finishView = findViewById(layout);
            finishView.setOnClickListener(this);
            // Tag 1 is the value onClick parses to decide to finish.
            finishView.setTag(1);
        }

        layout = R.id.tv_how_handle_02;
        if (layout > 0) {
            handleTextView = findViewById(layout);
            // The layout's own text is the only source: the parenthesized note, the list after the
            // colon and the link positions are all located inside it.
            String content = handleTextView.getText().toString();
            showText(content);
        }
    }

    private void showText(String text) {
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
        // would render but never fire.
        handleTextView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannableStringBuilder = buildHighlightText(text);
        handleTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    private SpannableStringBuilder buildHighlightText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Styles the note from the first full-width opening parenthesis through the first
        // full-width closing one; the +1 includes the closing mark because the span end index is
        // exclusive.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),
                text.indexOf("（"), text.indexOf("）") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(DisplayUtil.dipToPx(context, 12.0F)),
                text.indexOf("（"), text.indexOf("）") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Keeps what follows the first full-width colon and drops the text's last character; for a
        // text ending '…：A、B。' this yields 'A、B', which the split on the enumeration comma turns
        // into the names A and B.
        String contentTmp = text.substring(text.indexOf("：") + 1, text.length() - 1);
        Log.d(TAG, "contentTmp = " + contentTmp);
        String[] items = contentTmp.split("、");
        if (items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                String model = items[i];
                // The link is placed on the first occurrence of the name anywhere in the text, not
                // necessarily on its position inside the list.
                int start = text.indexOf(model);
                Log.d(TAG, "model = " + model + ", start = " + start);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the selection and rebuilding the text before the open attempt
                        // removes any earlier highlight, so a failed attempt leaves nothing
                        // selected.
                        selectedModel = "";
                        showText(text);
                        // Only logged; the choice below depends on the tapped label alone.
                        String tmpModel = DeviceModelProvider.getModel(context);
                        String realModel = "";
                        // Maps each known label to the model string passed on; a label with no
                        // match leaves realModel as an empty string.
                        if (model.equalsIgnoreCase("OPPO R9")) {
                            realModel = "oppo r9";
                        } else if (model.equalsIgnoreCase("红米Note3")) {
                            realModel = "redmi note 3";
                        } else if (model.equalsIgnoreCase("荣耀5C")) {
                            realModel = "hi6250";
                        } else if (model.equalsIgnoreCase("华为P10")) {
                            realModel = "vtr-al00";
                        } else if (model.equalsIgnoreCase("VIVO X6A")) {
                            realModel = "vivo x6a";
                        } else if (model.equalsIgnoreCase("魅蓝M1 Metal")) {
                            realModel = "m1 metal";
                        } else if (model.equalsIgnoreCase("魅族MX5")) {
                            realModel = "mx5";
                        } else if (model.equalsIgnoreCase("华为")) {
                            realModel = "hi6250";
                        }
                        Log.d(TAG, "onCLick model = " + model + ", tmpModel = " + tmpModel + ", realModel = " + realModel);
                        boolean b = AppListCopier.openForModel(HowHandleActivity.this, false, realModel);
                        Log.d(TAG, "b = " + b);
                        if (!b) {
                            return;
                        }

                        // updateDrawState reads this field every time it draws, so the tapped link
                        // takes the darker color on the next redraw.
                        selectedModel = model;
                        builder.setSpan(new BackgroundColorSpan(0),
                                text.indexOf(model), text.indexOf(model) + model.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Compares by value, so the selected label's link draws in the darker
                        // color and every other link in the lighter one; the underline is switched
                        // off for both.
                        ds.setColor(TextUtils.equals(model, selectedModel) ? Color.parseColor("#364e7f") : Color.parseColor("#618ff5"));
                        ds.setUnderlineText(false);
                    }
                };
                builder.setSpan(clickableSpan, start, start + model.length(), 0);
            }
        }

        return builder;
    }

    @Override
    public void onClick(View v) {
        // The view's tag is parsed as a number; only tag 1, set on the finish view, leads to an
        // action.
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag) {
            case 1:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before initViews, which uses it while building the spans.
        context = this;
        Intent intent = getIntent();
        if(intent != null){
            // Inherited flag; it stays true unless the starting intent sets it otherwise.
            needFinishAnim = intent.getBooleanExtra("needFinishAnim", true);
        }
        setContentView(R.layout.activity_how_handle);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so the finish button picks up the current theme's drawable.
        ViewUtil.setBackground(finishView, BlueThemeUtil.getDrawable(context, "dialog_bt_right_selector"), "tv_finish");
    }
}

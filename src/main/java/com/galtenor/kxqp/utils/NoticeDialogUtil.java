/*
 * Builds, but does not show, a themed two-button notice dialog with a text body and an optional
 * checkbox. The short overload forwards to the full one with left-aligned text and no checkbox.
 * The full one returns null for a null context, empty tips, failed inflation or a finishing
 * Activity. Otherwise it fills the body and buttons, sizes the window and sends taps to
 * ButtonListener, which receives the dialog so the caller can dismiss it.
 */
package com.galtenor.kxqp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.ResourceUtil2;

public class NoticeDialogUtil {

    /**
     * Left taps come from the button showing the yes text and right taps from the one showing the
     * cancel text; both get the dialog itself.
     */
    public interface ButtonListener {
        public void onLeftClick(Dialog d);

        public void onRightClick(Dialog d);
    }

    /**
     * Receives each checkbox state change, and only when the checkbox row is shown.
     */
    public interface CheckedListener{
        void onChecked(boolean b);
    }

    public static Dialog createDialog(final Context context, CharSequence tips,
                                      boolean requireBackToExit, String yes, String cancel, final ButtonListener buttonListener) {
        return createDialog(context, false, tips, requireBackToExit, yes,
                cancel, buttonListener, false, null);
    }

    /**
     * centerTips centers the body text; requireBackToExit hides the left button; isCheckboxShow
     * and checkedListener control the checkbox row.
     */
    public static Dialog createDialog(final Context context,boolean centerTips, CharSequence tips,
                                      boolean requireBackToExit, String yes, String cancel,
                                      final ButtonListener buttonListener, boolean isCheckboxShow, CheckedListener checkedListener) {
        String er = "CustomNoticeDialogUtil";

        if (context == null) {
            Log.d(er, "getNoticeDialog context is null");
            return null;
        }

        if (TextUtils.isEmpty(tips)) {
            Log.d(er, "content is empty");
            return null;
        }

        int layoutId = R.layout.dialog_custom_ly;
        View dialogView = ResourceUtil2.inflate(context, layoutId);

        if (dialogView == null) {
            return null;
        }
        int styleId = R.style.pop_custom_dialog_theme;
        final Dialog d = new Dialog(context, styleId);

        // Callers must pass an Activity; any other context type throws ClassCastException on this
        // cast.
        Activity act = (Activity) context;
        if (!act.isFinishing()) {
            d.setContentView(dialogView);
            LinearLayout llCheckbox = (LinearLayout) dialogView.findViewById(R.id.ll_checkbox);
            // The row is shown or hidden only when the layout contains it; a missing row is
            // skipped silently.
            if(isCheckboxShow){
                if(llCheckbox != null){
                    llCheckbox.setVisibility(View.VISIBLE);
                    CheckBox checkBox = dialogView.findViewById(R.id.cb_noToast);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(checkedListener != null){
                                checkedListener.onChecked(isChecked);
                            }
                        }
                    });
                }
            }else{
                if(llCheckbox != null){
                    llCheckbox.setVisibility(View.GONE);
                }
            }
            Window d_window = d.getWindow();
            d_window.setBackgroundDrawableResource(R.color.dialog_bg_color);

            // Full width, content height, centered on screen.
            WindowManager.LayoutParams attrs = d_window.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attrs.gravity = Gravity.CENTER;
            d_window.setAttributes(attrs);
            FrameLayout contentLayout = null;
            int contentId = R.id.fl_content;
            if (contentId != 0) {
                contentLayout = (FrameLayout) dialogView.findViewById(contentId);
                // The body is a TextView at 16sp with 15px extra line spacing, wrapped in a
                // RelativeLayout that centers it in the content frame.
                if (contentLayout != null && !TextUtils.isEmpty(tips)) {
                    TextView tvL = new TextView(context);
                    tvL.setText(tips);
                    tvL.setTextColor(ResourceUtil2.getColor(context, R.color.dialog_content_color));
                    tvL.setTextSize(16f);
                    tvL.setLineSpacing( 15f, 1.0f);
                    tvL.setGravity(centerTips ? Gravity.CENTER : Gravity.LEFT);
                    LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tvL.setLayoutParams(tvLp);
                    RelativeLayout.LayoutParams  relativepLp = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    relativepLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    RelativeLayout rl = new RelativeLayout(context);
                    rl.setLayoutParams(relativepLp);
                    rl.addView(tvL);
                    // Clears any children already in the frame so the new body is the only one.
                    if (contentLayout.getChildCount() > 0) {
                        contentLayout.removeAllViews();
                    }
                    contentLayout.addView(rl);
                }
            }
            TextView tv_button_left = null;
            int left_id = R.id.tv_left;
            if (left_id != 0) {
                tv_button_left = (TextView) dialogView.findViewById(left_id);
                // requireBackToExit hides the left button, leaving only the right one to tap.
                if (requireBackToExit) {
                    tv_button_left.setVisibility(View.GONE);
                } else {
                    tv_button_left.setVisibility(View.VISIBLE);
                }
                // An empty label keeps the text from the layout.
                if (!TextUtils.isEmpty(yes)) {
                    tv_button_left.setText(yes);
                }
            }
            if (tv_button_left != null) {
                tv_button_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // buttonListener must be non-null; taps call it directly.
                        buttonListener.onLeftClick(d);
                    }
                });
            }
            TextView tv_button_right = null;
            int right_id = R.id.tv_right;
            if (right_id != 0) {
                tv_button_right = (TextView) dialogView.findViewById(right_id);
                if (!TextUtils.isEmpty(cancel)) {
                    tv_button_right.setText(cancel);
                }
            }
            if (tv_button_right != null) {
                tv_button_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonListener.onRightClick(d);
                    }
                });
            }

            // Returned unshown, so the caller decides when to call show().
            return d;
        }
        // A finishing Activity gets no dialog; the Dialog built above is discarded.
        Log.d(er, "activity is finish");
        return null;
    }
}

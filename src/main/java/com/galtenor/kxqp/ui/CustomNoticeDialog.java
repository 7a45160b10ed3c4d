/*
 * Builds, but does not show, a dialog from the dialog_custom_ly layout with a title, a message, up
 * to two buttons and an optional checkbox row. It returns null if the context is null, the content
 * is empty, inflation fails or the Activity is finishing, so callers must check the result before
 * calling show(). The title, content and buttons are filled in that order. Button clicks go to a
 * DialogClickListener together with the dialog, and checkbox toggles go to a CheckedListener.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.galtenor.kxqp.util.ViewUtil;

/**
 * desc : 自定义提示弹窗
 */
public class CustomNoticeDialog {

    /**
     * 获取自定义提示弹窗
     *
     * @param title              主标题
     * @param isContentAlignLeft 左对齐
     * @param content            内容
     * @param isHideBtnLeft      是否隐藏左标题
     * @param leftStr            左标题
     * @param rightStr           右标题
     * @param dialogClickListener 点击监听器
     */
    public static Dialog showCustomNoticeDialog(Context context, CharSequence title, boolean isTitleCenterInX,
                                                boolean isContentAlignLeft, CharSequence content,
                                                boolean isHideBtnLeft, String leftStr, String rightStr,
                                                final DialogClickListener dialogClickListener,
                                                boolean showToast,
                                                final CheckedListener checkedChangeListener) {
        // A null context or empty content ends the call before any view is inflated, so nothing is
        // created for these inputs.
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        } else if (TextUtils.isEmpty(content)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        } else {
            View dialogView = ResourceUtil2.inflate(context, R.layout.dialog_custom_ly);
            if (dialogView == null) {
                return null;
            }
            // The finishing check below casts context to Activity, so callers must pass an
            // Activity and not an application or service context.
            final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
            if (((Activity) context).isFinishing()) {
                Log.d("CustomNoticeDialogUtil", "activity is finish");
                return null;
            }
            dialog.setContentView(dialogView);
            LinearLayout ll_checkbox = (LinearLayout) dialogView.findViewById(R.id.ll_checkbox);
            // The checkbox row is made visible, and its listener attached, only when showToast is
            // true, so onToggled can fire only then; a null checkedChangeListener makes toggles do
            // nothing.
            if (showToast) {
                if (ll_checkbox != null) {
                    ll_checkbox.setVisibility(View.VISIBLE);
                    CheckBox cb_noToast = dialogView.findViewById(R.id.cb_noToast);
                    cb_noToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (checkedChangeListener != null) {
                                checkedChangeListener.onToggled(isChecked);
                            }
                        }
                    });
                }
            } else {
                if (ll_checkbox != null) {
                    ll_checkbox.setVisibility(View.GONE);
                }
            }
            // MATCH_PARENT width with WRAP_CONTENT height makes the window span the screen's width
            // while its height follows the inflated content.
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp); // 让对话框居中
            // 标题
            if (R.id.tv_title != 0) {
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                // A null or empty title leaves whatever text the layout already holds in tvTitle.
                if (!TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                }
                // The title's parent must be a RelativeLayout for this cast. 0 clears the rule, so
                // isTitleCenterInX decides the centring.
                RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                rparams.addRule(RelativeLayout.CENTER_HORIZONTAL, isTitleCenterInX ? RelativeLayout.TRUE : 0);
                tvTitle.setLayoutParams(rparams);
            }
            // 内容
            if (R.id.fl_content != 0) {
                // The message is a TextView built in code at 16sp with 15 extra pixels between
                // lines (multiplier 1), so its look is set here and not in the layout XML.
                FrameLayout fl_content = (FrameLayout) dialogView.findViewById(R.id.fl_content);
                if (fl_content != null && !TextUtils.isEmpty(content)) {
                    final TextView contentTextView = new TextView(context);
                    contentTextView.setText(content);
                    contentTextView.setTextColor(ResourceUtil2.getColor(context, R.color.dialog_content_color));
                    contentTextView.setTextSize(16);
                    contentTextView.setLineSpacing(15, 1);
                    // Left alignment only changes the text gravity inside the full-width TextView;
                    // the wrapper below still centres the block in its parent.
                    if (isContentAlignLeft) {
                        contentTextView.setGravity(Gravity.LEFT);
                    } else {
                        contentTextView.setGravity(Gravity.CENTER);
                    }
                    contentTextView.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The TextView is wrapped in a full-width RelativeLayout centred in its
                    // parent, and that wrapper is what goes into the FrameLayout.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    relativeLayout.setLayoutParams(params);
                    relativeLayout.addView(contentTextView);

                    // Any children already in the frame are removed first, so it holds only the
                    // one message wrapper.
                    if (fl_content.getChildCount() > 0) {
                        fl_content.removeAllViews();
                    }
                    fl_content.addView(relativeLayout);
                }
            }
            // 按钮
            if (R.id.tv_left != 0) {
                TextView tvLeft = (TextView) dialogView.findViewById(R.id.tv_left);
                // GONE, unlike INVISIBLE, removes the left button from layout, so it takes no
                // space in the button row.
                if (isHideBtnLeft) {
                    tvLeft.setVisibility(View.GONE);
                } else {
                    tvLeft.setVisibility(View.VISIBLE);
                }
                // As with the title, a null or empty leftStr keeps the layout's own button text.
                if (!TextUtils.isEmpty(leftStr)) {
                    tvLeft.setText(leftStr);
                }
                if (tvLeft != null) {
                    tvLeft.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The click does not dismiss the dialog; the listener gets the dialog
                            // and must dismiss it itself.
                            dialogClickListener.onClickLeft(dialog);
                        }
                    });
                }
            }
            TextView tvRight = null;
            if (R.id.tv_right != 0) {
                tvRight = (TextView) dialogView.findViewById(R.id.tv_right);
                // The right button's background is always replaced with the
                // dialog_bt_right_selector drawable, whatever the layout declared.
                ViewUtil.setBackground(tvRight, ResourceUtil2.getDrawable(context, R.drawable.dialog_bt_right_selector), "tv_right");
                if (!TextUtils.isEmpty(rightStr)) {
                    tvRight.setText(rightStr);
                }
            }
            if (tvRight != null) {
                tvRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // As with the left button, dismissing is left to dialogClickListener.
                        dialogClickListener.onClickRight(dialog);
                    }
                });
            }
            // The dialog is returned unshown, with its window attributes already set.
            return dialog;
        }

    }


    /**
     * Both callbacks receive the dialog the button belongs to, so one listener can serve several
     * dialogs and close the right one.
     */
    public interface DialogClickListener {
        /**
         * 左侧按钮点击
         *
         * @param dialog 对话框实例
         */
        void onClickLeft(Dialog dialog);

        /**
         * 右侧按钮点击
         *
         * @param dialog 对话框实例
         */
        void onClickRight(Dialog dialog);

    }

    /**
     * Receives the checkbox's new checked state on each change; it is wired only when the dialog
     * was built with showToast true.
     */
    public interface CheckedListener{

        void onToggled(boolean b);
    }
}

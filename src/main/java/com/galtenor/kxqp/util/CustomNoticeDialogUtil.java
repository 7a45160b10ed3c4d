/*
 * Builds Android dialogs from inflated layouts: a full-screen content dialog, and a notice dialog
 * with a title, a content frame, an optional checkbox row and two button TextViews.
 * createNoticeDialog is the main path. NoticeDialogBuilder collects the settings, and
 * show(context), createFullTextDialog and createLegacyTextDialog all pass them into it.
 * createTextDialog and createCheckboxTextDialog instead reach createCheckboxTitledDialog, which
 * repeats similar setup from positional arguments. The notice variants size their window through
 * adjustDialogWidth and report taps, checkbox changes and cancels through the three listener
 * interfaces. No factory here calls show on the dialog it returns, and the notice factories return
 * null when the context or content is missing or the activity is finishing.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.UiUtil;

/**
 * 自定义的DialogUtil
 */
public class CustomNoticeDialogUtil {

    private static final String TAG = "CustomNoticeDialogUtil";

    /**
     * 通用的构建dialog的方法
     *
     * @param context
     * @param view    dialog内容的布局id
     */
    public static Dialog createContentDialog(Context context, int view) {
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // When the window is null, this setup is skipped and the dialog keeps only what its theme
        // gives it.
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color); //设置Dialog背景
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            attributes.width = LayoutParams.MATCH_PARENT;
            dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
            // Width and height are both MATCH_PARENT, so this dialog covers the whole screen. The
            // notice dialogs below use WRAP_CONTENT height and a width adjusted by
            // adjustDialogWidth.
            attributes.height = LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER; //设置位置
            dialogWindow.setAttributes(attributes);
        }

        return dialog;
    }

    /**
     * Overwrites attributes.width with UiUtil.getDialogWidth only when the screen's
     * height-to-width ratio is under 1.3; otherwise the caller's width stays, which is
     * MATCH_PARENT in every caller here. DisplayUtil.getScreenSize caches the size from its first
     * call, so a later rotation does not change the ratio seen here.
     */
    public static void adjustDialogWidth(Context context, WindowManager.LayoutParams attributes) {
        int screenWidth = DisplayUtil.getScreenSize(context).x;
        int screenHeight = DisplayUtil.getScreenSize(context).y;
        // Multiplying by 1.0 makes this a double division. A 1080x1920 portrait screen gives 1.78
        // and keeps its width, a 1920x1080 landscape screen gives 0.5625 and is narrowed, and
        // 1200x1500 gives 1.25 and is also narrowed. Integer division would turn 1500/1200 into 1.
        if (screenHeight * 1.0 / screenWidth < 130f / 100) { // 屏幕高宽比较小时调整宽度
            attributes.width = UiUtil.getDialogWidth(context);
        }
    }

    /**
     * @Deprecated 请使用{@link #createNoticeDialog(Context, NoticeDialogBuilder)}
     * 自定义dialog内的view
     */
    @Deprecated
    public static Dialog createCustomViewDialog(Context context, final View view,
                                                final boolean isPayoption,
                                                String leftText, String rightText,
                                                final ClickListener listener) {
        // Puts a caller-supplied view into fl_content of dialog_custom_view_ly and wires tv_left
        // and tv_right to listener. It returns null for a null context or view, a null inflated
        // layout, or a finishing activity.
        if (context == null) {
            Log.d(TAG, "getNoticeDialog context is null");
            return null;
        } else if (view == null) {
            Log.d(TAG, "view is null");
            return null;
        }
        View contentView = ResourceUtil2.inflate(context, R.layout.dialog_custom_view_ly);
        if (contentView == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // context is cast to Activity here, so callers must pass one. When the activity is
        // closing, the caller gets null instead of a dialog it could not display.
        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color); //设置Dialog背景
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.width = LayoutParams.MATCH_PARENT;
        // 调整Dialog宽度
        adjustDialogWidth(context, attributes);
        attributes.height = LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER; //设置位置
        dialogWindow.setAttributes(attributes);
        // 加载自己的View
        int viewId = R.id.fl_content;
        if (viewId != 0) {
            FrameLayout flContent = (FrameLayout) contentView.findViewById(viewId);
            if (flContent != null) {
                // Any children the layout placed in the frame are removed, so the caller's view
                // becomes its only child. That view must not already have a parent, since a View
                // can belong to only one ViewGroup.
                if (flContent.getChildCount() > 0) {
                    flContent.removeAllViews();
                }
                flContent.addView(view);
            }
        }
        viewId = R.id.tv_left;
        TextView tvLeft = null;
        if (viewId != 0) {
            tvLeft = (TextView) contentView.findViewById(viewId);
            //是否隐藏左按钮
            tvLeft.setVisibility(isPayoption ? View.GONE : View.VISIBLE);
            // Empty or null text keeps the label defined in the layout.
            if (!TextUtils.isEmpty(leftText)) {
                tvLeft.setText(leftText);
            }
        }
        if (tvLeft != null) {
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handlers do not dismiss the dialog. They hand it to the listener,
                    // which decides whether to dismiss it.
                    listener.onClickLeft(dialog);
                }
            });
        }

        viewId = R.id.tv_right;
        TextView tvRight = null;
        if (viewId != 0) {
            tvRight = (TextView) contentView.findViewById(viewId);
            if (!TextUtils.isEmpty(rightText)) {
                tvRight.setText(rightText);
            }
        }
        if (tvRight != null) {
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickRight(dialog);
                }
            });
        }
        return dialog;
    }

    /**
     * 构建Dialog，支持全部自定义样式
     *
     * @param context
     * @return
     */
    public static Dialog createNoticeDialog(Context context, final NoticeDialogBuilder builder) {
        // Checks run in this order: null context, a context that is not an Activity, no content
        // and no customView, a null inflated layout, and a finishing activity. Each failure
        // returns null, and builder must be non-null because its fields are read without a check.
        if (context == null) {
            Log.d(TAG, "getNoticeDialog context is null");
            return null;
        }
        if (!(context instanceof Activity)) {
            Log.e(TAG, "getNoticeDialog: context not instanceof Activity = " + context);
            return null;
        }
        //如果没有设置内容,则认为设置不合理,不显示
        if (TextUtils.isEmpty(builder.content) && builder.customView == null) {
            Log.d(TAG, "content is empty");
            return null;
        }
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_ly, null);
        if (contentView == null) {
            return null;
        }

        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        dialog.setContentView(contentView);
        ViewGroup llDialog = (ViewGroup) contentView.findViewById(R.id.ll_dialog);
        // From API 21, drawing inside ll_dialog is clipped to the outline of its background. Older
        // versions draw it unclipped.
        if (Build.VERSION.SDK_INT >= 21) {
            llDialog.setClipToOutline(true);
        }
        LinearLayout llCheckBox = (LinearLayout) contentView.findViewById(R.id.ll_checkbox);
        // The checkbox row is shown only when showCheckbox is true. An empty checkboxText, which
        // is the default, keeps the checkbox label from the layout.
        if (builder.showCheckbox) {
            if (llCheckBox != null) {
                llCheckBox.setVisibility(View.VISIBLE);
                CheckBox cb = (CheckBox) contentView.findViewById(R.id.cb_noToast);
                // 设置checkbox文本
                if (!TextUtils.isEmpty(builder.checkboxText)) {
                    cb.setText(builder.checkboxText);
                }
                // 设置checkbox回调
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener is read from builder when the box changes, not when the
                        // dialog is built, so later changes to the builder decide which listener
                        // fires. The same holds for clickListener and cancelListener.
                        if (builder.checkedChangeListener != null) {
                            builder.checkedChangeListener.onCheckedChanged(isChecked);
                        }
                    }
                });
            }
        } else {
            if (llCheckBox != null) {
                llCheckBox.setVisibility(View.GONE);
            }
        }

        //取消dialog的监听
        if (builder.cancelListener != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    builder.cancelListener.onCanceled();
                }
            });
        }
        //设置dialog参数
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color); //设置Dialog背景
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            // The window is set up the same way as in createCustomViewDialog: MATCH_PARENT width
            // possibly narrowed by adjustDialogWidth, WRAP_CONTENT height, centered.
            attributes.width = LayoutParams.MATCH_PARENT;
            // 调整Dialog宽度
            adjustDialogWidth(context, attributes);
            attributes.height = LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER; // 默认居中
            dialogWindow.setAttributes(attributes);
        }

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        // An empty title leaves tv_title at the visibility and text from the layout.
        if (!TextUtils.isEmpty(builder.title)) {
            tvTitle.setText(builder.title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        // 标题是否居中显示
        if (builder.titleCentered) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            tvTitle.setLayoutParams(params);
        }

        FrameLayout flContent = (FrameLayout) contentView.findViewById(R.id.fl_content);
        if (flContent != null) {
            //代码里面设置文本内容
            if (!TextUtils.isEmpty(builder.content)) {
                TextView textView = new TextView(context);
                textView.setTextColor(context.getResources().getColor(R.color.dialog_content_color));
                textView.setTextSize(16f);
                textView.setLineSpacing(15, 1);
                textView.setText(builder.content);
                textView.setGravity(builder.contentLeftAligned ? Gravity.START : Gravity.CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(lp);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                RelativeLayout rl = new RelativeLayout(context);
                rl.setLayoutParams(params);
                rl.addView(textView);

                // The text branch clears the frame's existing children before adding. The
                // customView branch below does not clear them, so a custom view is added after
                // anything the layout already put in fl_content.
                if (flContent.getChildCount() > 0) {
                    flContent.removeAllViews();
                }
                flContent.addView(rl);
            } else if (builder.customView != null) {
                // 或者设置自定义的View
                flContent.addView(builder.customView);
            }
        }

        TextView ivLeft = (TextView) contentView.findViewById(R.id.tv_left);
        // -1 is the builder's marker for "unset". Any other value is used as a drawable resource
        // for the background, or as a color resource resolved through getColor.
        if (builder.leftButtonBackground != -1) {
            ivLeft.setBackgroundResource(builder.leftButtonBackground);
        }
        if (builder.leftButtonTextColor != -1) {
            ivLeft.setTextColor(context.getResources().getColor(builder.leftButtonTextColor));
        }
        //是否隐藏左按钮
        if (builder.hideLeftButton) {
            ivLeft.setVisibility(View.GONE);
        } else {
            ivLeft.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(builder.leftButtonText)) {
            ivLeft.setText(builder.leftButtonText);
        }
        // The listener is attached even when the left button is hidden. With a null clickListener,
        // taps do nothing and the dialog stays open.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.clickListener != null) {
                    builder.clickListener.onClickLeft(dialog);
                }
            }
        });

        TextView ivRight = (TextView) contentView.findViewById(R.id.tv_right);
        if (builder.rightButtonBackground != -1) {
            ivRight.setBackgroundResource(builder.rightButtonBackground);
        }
        if (builder.rightButtonTextColor != -1) {
            ivRight.setTextColor(context.getResources().getColor(builder.rightButtonTextColor));
        }
        if (!TextUtils.isEmpty(builder.rightButtonText)) {
            ivRight.setText(builder.rightButtonText);
        }
        if (ivRight != null) {
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.clickListener != null) {
                        builder.clickListener.onClickRight(dialog);
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * dialog的点击事件的回调
     */
    public interface ClickListener {
        /**
         * 左边按钮的点击事件的回调
         */
        public void onClickLeft(Dialog dialog);

        /**
         * 右边按钮的点击事件的回调
         */
        public void onClickRight(Dialog dialog);
    }

    /**
     * checkbox选择状态改变监听
     */
    public interface CheckedChangeListener {
        /**
         * checkbox选择状态改变
         *
         * @param checked
         */
        void onCheckedChanged(boolean checked);
    }

    /**
     * dialog取消事件的回调
     */
    public interface CancelListener {
        /**
         * dialog被取消回调
         */
        void onCanceled();
    }

    /**
     * @Deprecated 请使用{@link #createNoticeDialog(Context, NoticeDialogBuilder)}
     * 文字的dialog
     */
    @Deprecated
    public static Dialog createTextDialog(Context context, CharSequence content, boolean hideLeftButton,
                                          String leftText, String rightText, final ClickListener listener) {
        // Delegates with centered content, no checkbox and no title.
        return createCheckboxTextDialog(context, false, content, hideLeftButton, leftText, rightText, listener, false, null);
    }

    /**
     * 文字的dialog
     */
    public static Dialog createFullTextDialog(Context context, CharSequence title, boolean titleCentered, boolean contentLeftAligned,
                                              CharSequence content, boolean hideLeftButton,
                                              String leftButtonText, int leftButtonBackground, int leftButtonTextColor,
                                              String rightButtonText, int rightButtonBackground, int rightButtonTextColor, final ClickListener listener,
                                              boolean showCheckbox, CheckedChangeListener checkedChangeListener, String checkboxText) {
        // Each argument maps to one builder setter. No cancel listener or custom view is set, so
        // cancelling keeps the Dialog defaults and content must be non-empty.
        return createNoticeDialog(context, new NoticeDialogBuilder()
                .setTitle(title)
                .setTitleCentered(titleCentered)
                .setContentLeftAligned(contentLeftAligned)
                .setContent(content)
                .setHideLeftButton(hideLeftButton)
                .setLeftButtonText(leftButtonText)
                .setLeftButtonBackground(leftButtonBackground)
                .setLeftButtonTextColor(leftButtonTextColor)
                .setRightButtonText(rightButtonText)
                .setRightButtonBackground(rightButtonBackground)
                .setRightButtonTextColor(rightButtonTextColor)
                .setClickListener(listener)
                .setShowCheckbox(showCheckbox)
                .setCheckedChangeListener(checkedChangeListener)
                .setCheckboxText(checkboxText));
    }

    /**
     * @Deprecated 兼容老方法
     */
    @Deprecated
    public static Dialog createLegacyTextDialog(Context context, CharSequence title, boolean titleCentered, boolean contentLeftAligned,
                                                CharSequence content, boolean hideLeftButton,
                                                String leftButtonText, String rightButtonText, final ClickListener listener,
                                                boolean showCheckbox, CheckedChangeListener checkedChangeListener) {
        // Passes -1 for the button backgrounds and text colors, so the layout's styling stays.
        // Passing null for checkboxText counts as empty, so the layout's checkbox label stays.
        return createFullTextDialog(context, title, titleCentered, contentLeftAligned, content,
                hideLeftButton, leftButtonText, -1, -1, rightButtonText, -1, -1, listener, showCheckbox, checkedChangeListener, null);
    }

    /**
     * @Deprecated 请使用{@link #createNoticeDialog(Context, NoticeDialogBuilder)}
     */
    @Deprecated
    public static Dialog createCheckboxTextDialog(Context context, boolean contentLeftAligned, CharSequence content, boolean hideLeftButton,
                                                  String leftText, String rightText, final ClickListener listener,
                                                  boolean showCheckboxBtn, CheckedChangeListener checkedChangeListener) {
        // Adds a null title, so tv_title keeps its layout text but is still centered (see below).
        return createCheckboxTitledDialog(context, contentLeftAligned, content, hideLeftButton, leftText, rightText, listener,
                showCheckboxBtn, checkedChangeListener, null);

    }

    /**
     * @Deprecated 请使用{@link #createNoticeDialog(Context, NoticeDialogBuilder)}
     */
    @Deprecated
    public static Dialog createCheckboxTitledDialog(Context context, boolean contentLeftAligned, CharSequence content, boolean hideLeftButton,
                                                    String leftText, String rightText, final ClickListener listener,
                                                    boolean showCheckboxBtn, CheckedChangeListener checkedChangeListener, String title) {
        // Unlike createNoticeDialog, this path accepts only non-empty text content, takes no
        // cancel listener and never sets the checkbox text. It invokes listener directly on each
        // tap, so callers pass a non-null one.
        if (context == null || !(context instanceof Activity)) {
            Log.d(TAG, "getNoticeDialog context is null");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            Log.d(TAG, "content is empty");
            return null;
        }
        View contentView = ResourceUtil2.inflate(context, R.layout.dialog_custom_ly);
        if (contentView == null) {
            return null;
        }
        ViewGroup llDialog = (ViewGroup) contentView.findViewById(R.id.ll_dialog);
        if (Build.VERSION.SDK_INT >= 21) {
            llDialog.setClipToOutline(true);
        }
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // A finishing activity yields null, after the layout has already been inflated and
        // clipped.
        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        dialog.setContentView(contentView);
        LinearLayout llCheckBtn = (LinearLayout) contentView.findViewById(R.id.ll_checkbox);
        if (showCheckboxBtn) {
            if (llCheckBtn != null) {
                llCheckBtn.setVisibility(View.VISIBLE);
                ((CheckBox) contentView.findViewById(R.id.cb_noToast)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (checkedChangeListener != null) {
                            checkedChangeListener.onCheckedChanged(isChecked);
                        }
                    }
                });
            }
        } else {
            if (llCheckBtn != null) {
                llCheckBtn.setVisibility(View.GONE);
            }
        }

        Window dialogWindow = dialog.getWindow();
        // The window is sized as in createNoticeDialog: full width narrowed by adjustDialogWidth
        // on low-ratio screens, wrapped height, centered.
        dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color); //设置Dialog背景
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.width = LayoutParams.MATCH_PARENT;
        // 调整Dialog宽度
        adjustDialogWidth(context, attributes);
        attributes.height = LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER; //设置位置
        dialogWindow.setAttributes(attributes);

        int viewId = R.id.tv_title;
        View view;
        view = ViewUtil.findView(viewId, contentView);
        // The title is written only when it is non-empty and the view found is a TextView.
        if (!TextUtils.isEmpty(title) && view instanceof TextView) {
            ViewUtil.setText((TextView) view, title, "tv_title");
        }
        // The centering rule is added whenever the title view is found, whether or not a title was
        // given.
        if (view != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            view.setLayoutParams(params);
        }

        //代码里面设置文本内容
        viewId = R.id.fl_content;
        if (viewId != 0) {
            FrameLayout flContent = (FrameLayout) contentView.findViewById(viewId);
            if (flContent != null) {
                if (!TextUtils.isEmpty(content)) {
                    TextView textView = new TextView(context);
                    textView.setText(content);
                    textView.setTextColor(ResourceUtil2.getColor(context, R.color.dialog_content_color));
                    textView.setTextSize(16f);
                    textView.setLineSpacing(15, 1);
                    // Gravity.LEFT stays on the left in right-to-left locales. createNoticeDialog
                    // uses Gravity.START, which follows the layout direction.
                    textView.setGravity(contentLeftAligned ? Gravity.LEFT : Gravity.CENTER);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(lp);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    RelativeLayout rl = new RelativeLayout(context);
                    rl.setLayoutParams(params);
                    rl.addView(textView);

                    // Placeholder children are removed so the wrapped text is the frame's only
                    // child.
                    if (flContent.getChildCount() > 0) {
                        flContent.removeAllViews();
                    }
                    flContent.addView(rl);
                }
            }
        }
        viewId = R.id.tv_left;
        TextView tvLeft = null;
        if (viewId != 0) {
            tvLeft = (TextView) contentView.findViewById(viewId);
            //是否隐藏左按钮
            if (hideLeftButton) {
                tvLeft.setVisibility(View.GONE);
            } else {
                tvLeft.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(leftText)) {
                tvLeft.setText(leftText);
            }
        }
        if (tvLeft != null) {
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickLeft(dialog);
                }
            });
        }

        viewId = R.id.tv_right;
        TextView tvRight = null;
        if (viewId != 0) {
            tvRight = (TextView) contentView.findViewById(viewId);
            if (!TextUtils.isEmpty(rightText)) {
                tvRight.setText(rightText);
            }
        }
        if (tvRight != null) {
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickRight(dialog);
                }
            });
        }
        return dialog;
    }

    /**
     * dialog的builder类
     */
    public static class NoticeDialogBuilder {
        /**
         * createNoticeDialog reads these package-private fields directly. Empty strings mean "keep
         * the layout's text", and -1 means "keep the layout's background or color".
         */
        View customView;
        /**
         * Both title and content default to "". With neither content nor customView set,
         * createNoticeDialog returns null.
         */
        CharSequence title = "";
        /**
         * Defaults to true, so the title is centered unless a caller turns this off.
         */
        boolean titleCentered = true;
        boolean contentLeftAligned = false;
        CharSequence content = "";
        boolean hideLeftButton = false;
        String leftButtonText = "";
        /**
         * These four ints are resource ids. -1 is the value createNoticeDialog treats as unset.
         */
        int leftButtonBackground = -1;
        int leftButtonTextColor = -1;
        String rightButtonText = "";
        int rightButtonBackground = -1;
        int rightButtonTextColor = -1;
        ClickListener clickListener = null;
        boolean showCheckbox = false;
        CheckedChangeListener checkedChangeListener = null;
        /**
         * A non-null cancelListener also makes the dialog cancelable by back key and outside
         * touch.
         */
        CancelListener cancelListener = null;
        String checkboxText = "";

        public NoticeDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public NoticeDialogBuilder setContentLeftAligned(boolean contentLeftAligned) {
            this.contentLeftAligned = contentLeftAligned;
            return this;
        }

        public NoticeDialogBuilder setTitleCentered(boolean titleCentered) {
            this.titleCentered = titleCentered;
            return this;
        }

        public NoticeDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public NoticeDialogBuilder setHideLeftButton(boolean hideLeftButton) {
            this.hideLeftButton = hideLeftButton;
            return this;
        }

        public NoticeDialogBuilder setLeftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
            return this;
        }

        public NoticeDialogBuilder setLeftButtonBackground(int leftButtonBackground) {
            this.leftButtonBackground = leftButtonBackground;
            return this;
        }

        public NoticeDialogBuilder setLeftButtonTextColor(int leftButtonTextColor) {
            this.leftButtonTextColor = leftButtonTextColor;
            return this;
        }

        public NoticeDialogBuilder setRightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
            return this;
        }

        public NoticeDialogBuilder setRightButtonBackground(int rightButtonBackground) {
            this.rightButtonBackground = rightButtonBackground;
            return this;
        }

        public NoticeDialogBuilder setRightButtonTextColor(int rightButtonTextColor) {
            this.rightButtonTextColor = rightButtonTextColor;
            return this;
        }

        public NoticeDialogBuilder setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public NoticeDialogBuilder setShowCheckbox(boolean showCheckbox) {
            this.showCheckbox = showCheckbox;
            return this;
        }

        public NoticeDialogBuilder setCheckedChangeListener(CheckedChangeListener checkedChangeListener) {
            this.checkedChangeListener = checkedChangeListener;
            return this;
        }

        public NoticeDialogBuilder setCheckboxText(String checkboxText) {
            this.checkboxText = checkboxText;
            return this;
        }

        public NoticeDialogBuilder setCancelListener(CancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Despite the name, this only builds the dialog. The caller must call show() on the
         * result, which is null when createNoticeDialog rejects the settings.
         */
        public Dialog show(Context context) {
            return createNoticeDialog(context, this);
        }
    }
}

/*
 * Builds and shows the full-screen permission and privacy dialogs. It turns resource strings into
 * styled text with two clickable links that open the privacy policy and the service agreement in
 * an in-app web screen. A single shared instance holds at most one permission dialog in its field:
 * showPermissionDialog builds it once, showDialog3 shows it, and dismissDialog3 clears it so the
 * next request rebuilds it. showQuitDialog builds a separate dialog on every call. Link clicks
 * report a statistics event to a service in the same package, but only after isUserAgreed confirms
 * the stored agreement flag.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ProcessInfo;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.PayChannelChecker;
import com.galtenor.kxqp.util.resource.ResourceUtil;

/**
 * 权限使用和隐私协议
 */
public class PermissionPrivacyDialog {

    /**
     * Shared instance that carries the dialog field below, so every caller of getInstance works
     * with the same permission dialog.
     */
    private static PermissionPrivacyDialog instance;

    /**
     * Creates the instance lazily when the field is null and returns that same object on every
     * later call.
     */
    public static PermissionPrivacyDialog getInstance() {
        if (instance == null) {
            instance = new PermissionPrivacyDialog();
        }
        return instance;
    }

    /**
     * The permission dialog built by showPermissionDialog, or null when none exists. It is set
     * back to null after dismissal or after a failed show, so the next showPermissionDialog call
     * rebuilds it.
     */
    private Dialog dialog;
    /**
     * Names of string resources, each holding one permission item. applyPermissionStyles finds
     * each item's text inside the permission paragraph and bolds it.
     */
    private String[] permissionKeys = {
           "permission_1", "permission_2", "permission_3",  "permission_4"
            , "permission_5", "permission_6", "permission_7"};

    /**
     * 创建带有自定义样式的Dialog
     * @param context 上下文对象
     * @param contentView Dialog主布局
     * @return 初始化好的Dialog
     */
    private Dialog createDialog(Context context, View contentView) {
        //step1 获取本地定义的样式
        int styleId = ResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme");
        //step2 直接构建Dialog
        Dialog dialog = new Dialog(context, styleId);
        // The given layout becomes the dialog's whole content, so callers find their buttons and
        // text views on that same View afterwards.
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        String resName = "dialog_bg_color";
        Resources resources = context.getResources();
        // The background color is looked up by name in this app's package; a name that is not
        // found yields 0.
        int identifier = resources.getIdentifier(resName, "color", context.getPackageName());
        // getWindow can return null, in which case the dialog keeps the theme's default background
        // and sizing.
        if (dialogWindow != null) {
            //设置背景
            dialogWindow.setBackgroundDrawableResource(identifier);
            //window布局信息管理
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width and height both MATCH_PARENT make the window fill the screen, and the layout
            // itself places the visible content. These changes take effect only once setAttributes
            // writes lp back.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setWindowAnimations(ResourceUtil.getIdOfStyle(context, "dialogWindowAnim"));
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * Shows the stored dialog only if one exists and is not already visible, so repeated calls do
     * not stack windows; it does nothing when the field is null.
     */
    public void showDialog3() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("PermissionAndPrivacy", "showDialog()", e);
            // Dropping the reference after a failed show makes the next showPermissionDialog call
            // build a fresh dialog instead of reusing this one.
            dialog = null;
        }
    }

    /**
     * Dismisses and forgets the stored dialog. A dialog that exists but is not showing is kept,
     * and the next showDialog3 call shows it again.
     */
    public void dismissDialog3() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("PermissionAndPrivacy", "dismissDialog()", e);
            dialog = null;
        }
    }

    /**
     * 给权限使用部分的内容设置加粗样式
     */
    private void applyPermissionStyles(Context context, SpannableString spannable) {
        // Each key's text is located by its first occurrence in the paragraph. A text that is
        // absent gives index -1, setSpan throws, and the catch ends styling for that key and for
        // every key after it.
        try {
            for (int i = 0; i < permissionKeys.length; i++) {
                String desc = ResourceUtil.getString(context, permissionKeys[i]);
                int index = spannable.toString().indexOf(desc);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                // Example: an item text of 6 characters found at index 40 is bolded over [40, 46).
                // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
                // end.
                spannable.setSpan(styleSpan, index, index + desc.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only when this check is true does the item also get the blue color resource on
                // top of the bold.
                if (PayChannelChecker.highlightPermissionItems()) {
                    spannable.setSpan(new ForegroundColorSpan(ResourceUtil.getcolor(context, "color_4b74c8")), index, index + desc.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取隐私政策的url连接部分的点击事件
     */
    public static ClickableSpan createPrivacyPolicySpan(Context context) {
        // Defaults to recording a click statistic.
        return createPrivacyPolicySpan(context, true);
    }

    /**
     * 获取隐私政策的url连接部分的点击事件
     */
    public static ClickableSpan createPrivacyPolicySpan(Context context, boolean needStatistics) {
        int textColor = ResourceUtil.getcolor(context, "color_4b74c8");
        // The link color is the green resource under the green theme and the blue resource
        // otherwise.
        return createPrivacyPolicySpan(context, needStatistics, (PayChannelChecker.useGreenTheme())? ResourceUtil.getcolor(context, "color_08c363") : textColor);
    }

    /**
     * 获取隐私政策的url连接部分的点击事件
     */
    public static ClickableSpan createPrivacyPolicySpan(Context context, boolean needStatistics, int textColor) {
        // The returned span captures the context, the flag and the color; it opens the privacy
        // page when tapped and draws its text in textColor.
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // sendStatisticsToService itself returns early unless the user has agreed, so this
                // flag only adds a second condition.
                if(needStatistics) {
                    sendStatisticsToService(context, "隐私政策的点击次数", 84000, 2);
                }
                // The implicit action is built from this app's package name and restricted to that
                // package, so only an activity of this app can receive it.
                Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());
                String url = CommonData.PRIVACY_URL;
                // With an empty URL nothing is launched, but the statistic above has already been
                // sent.
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("click_url", url);
                    // NEW_TASK lets startActivity work when the context is not an Activity, such
                    // as an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // Setting a transparent highlight color stops the TextView from tinting the tapped
                // link after the click.
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link drawing, which would use the theme's link color and an
                // underline.
                ds.setColor(textColor);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * 获取服务协议的url连接部分的点击事件
     */
    public static ClickableSpan createServiceProtocolSpan(Context context) {
        // Mirrors the privacy link overloads, but opens the service agreement URL and sends a
        // different second key with the statistic.
        return createServiceProtocolSpan(context, true);
    }

    /**
     * 获取服务协议的url连接部分的点击事件
     */
    public static ClickableSpan createServiceProtocolSpan(Context context, boolean needStatistics) {
        int textColor = ResourceUtil.getcolor(context, "color_4b74c8");
        return createServiceProtocolSpan(context, needStatistics, (PayChannelChecker.useGreenTheme())? ResourceUtil.getcolor(context, "color_08c363") : textColor);
    }

    /**
     * 获取服务协议的url连接部分的点击事件
     */
    public static ClickableSpan createServiceProtocolSpan(Context context, boolean needStatistics, int textColor) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(needStatistics) {
                    sendStatisticsToService(context, "服务协议的点击次数", 84000, 5);
                }
                Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());
                // Only the URL and the statistic key differ from the privacy span; the launch and
                // highlight handling are the same.
                String url = CommonData.APP_SERVICE_PROTOCOL_URL;
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("click_url", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(textColor);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Sends one statistics record to a service in this app through an explicit Intent carrying
     * type 8, the description and both keys. Nothing is sent before the user agrees.
     */
    public static void sendStatisticsToService(Context context, String desc, int prikey1, int prikey2) {
        if(!isUserAgreed(context)) {
            return;
        }
        Intent smt = new Intent();
        smt.setAction(context.getPackageName() + ".action.write.info");
        // Naming the component makes the Intent explicit, which startService requires for service
        // targets on current Android versions.
        smt.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        smt.putExtra("type", 8);
        smt.putExtra("description", desc);
        smt.putExtra("prikey1", prikey1);
        smt.putExtra("prikey2", prikey2);
        smt.setPackage(context.getPackageName());
        // Any failure to start the service is only logged, and the method returns normally.
        try {
            context.startService(smt);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PermissionAndPrivacy", "" + "dealStaticsInSmt: " + e.getMessage());
        }
    }

    /**
     * 用户是否同意协议
     */
    public static boolean isUserAgreed(Context context) {
        // Agreement is read from preferences after a version check. When a first-installed version
        // is recorded (above 0) and differs from the current version, the flag is written as true
        // before it is read.
        int currentApkVersion = DualaidApkInfoUser.getCurrentApkVersion(context);
        int firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context);
        boolean firstInstall = false;
        if (firstApkVersion > 0 && currentApkVersion != firstApkVersion) {
            firstInstall = true;
        }
        if (firstInstall) {
            PrefsHelper.putBoolean(context,
                    "user_phone_info", "user_agree_privacy", true);
        }
        // The same condition is also the default for the read. Example: first 100 and current 101
        // writes and returns true. First 100 and current 100, or first 0, returns the stored
        // value, or false if none was stored.
        boolean userAgree = PrefsHelper.getBoolean(context,
                "user_phone_info", "user_agree_privacy", firstInstall);
        LogUtil.debug("PermissionAndPrivacy", "isUserAgree = " + userAgree + ", "
                + ProcessInfo.getProcessName()
                + ", " + currentApkVersion + ", " + firstApkVersion);
        return userAgree;
    }


    /**
     * Outcome of the quit and permission dialogs; every button wired below calls exactly one of
     * these methods.
     */
    public interface  PrivacyDialogCallback {
        public void onAgree();

        public void onDisagree();
    }


    /**
     * Builds a new confirmation dialog on every call and keeps it only in a local variable, so it
     * never touches the shared field, showDialog3 or dismissDialog3.
     */
    public void showQuitDialog(final Context context, PrivacyDialogCallback callback) {
        View dialogView = ResourceUtil.getLayout(context, "dialog_quit_and_sure");
        final Dialog dialog = createDialog(context, dialogView);
        TextView textView = dialogView.findViewById(ResourceUtil.getId(context, "content_tv"));
        TextView sure_again_title = dialogView.findViewById(ResourceUtil.getId(context, "sure_again_title"));
        Button button = dialogView.findViewById(ResourceUtil.getId(context, "btn_agree"));
        TextView btnQuit = dialogView.findViewById(ResourceUtil.getId(context, "btn_disagree_quit"));
        // Only under this check is the title replaced by the title format string filled with the
        // app name.
        if (PayChannelChecker.showAppNameTitle()) {
            sure_again_title.setText(String.format(ResourceUtil.getString(context, "permission_dialog_title"), ResourceUtil.getString(context, "app_name")));
        }
        String privacyTips = ResourceUtil.getString(context, "quit_and_sure");
        // The first 《…》 pair becomes the privacy link and the last pair the service agreement
        // link, each including its brackets. In "x《A》y《B》" the spans cover 《A》 and 《B》; with a
        // single pair, both spans cover it.
        SpannableString spannable = new SpannableString(privacyTips);
        //隐私政策
        ClickableSpan privacySpan = createPrivacyPolicySpan(context);
        //服务协议
        ClickableSpan protocolSpan = createServiceProtocolSpan(context);
        //给隐私政策的内容赋上点击事件 （某些语言《》符号会问题）
        spannable.setSpan(privacySpan, privacyTips.indexOf("《"), privacyTips.indexOf("》") + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        //给服务协议的内容赋上点击事件
        spannable.setSpan(protocolSpan, privacyTips.lastIndexOf("《"), privacyTips.lastIndexOf("》") + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字可连接点击 否则不可点击
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannable);
        // Both buttons dismiss the dialog first and then report the choice, so the callback runs
        // with the dialog already gone.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                callback.onAgree();
            }
        });
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                callback.onDisagree();
            }
        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null) {
            // Showing a dialog for a finishing Activity fails because its window is going away, so
            // the method returns without showing it.
            if(context instanceof Activity) {
                if(((Activity)context).isFinishing()) {
                    return;
                }
            }
            // Not cancelable, so the back key and outside touches do not close it; the two buttons
            // are the only way out.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Only a call made while the field is null builds views and binds the callback and key
     * listener. Later calls reuse the existing dialog and ignore new arguments, until the activity
     * that it was built for has finished.
     */
    public void showPermissionDialog(Context context, PrivacyDialogCallback callback, DialogInterface.OnKeyListener keyListener) {
        // Only a dialog whose owner Activity is set can be detected as stale. A dialog built from
        // a non-Activity context has no owner and is reused.
        Activity owner = dialog != null ? dialog.getOwnerActivity() : null;
        if (owner != null && (owner.isFinishing() || owner.isDestroyed())) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("PermissionAndPrivacy", "showPermissionDialog()", e);
            }
            // The field is cleared even if dismiss threw, so the block below rebuilds the dialog
            // for the current context.
            dialog = null;
        }
        if(dialog == null) {
            //初始化dialog3的视图
            View dialogView = ResourceUtil.getLayout(context, "dialog_permission_privacy");
            dialog = createDialog(context, dialogView);
            // Recording the owner is what lets the stale check above work on later calls.
            if (context instanceof Activity) {
                dialog.setOwnerActivity((Activity) context);
            }
            TextView privacy_tv = dialogView.findViewById(ResourceUtil.getId(context, "permission_privacy_tv"));
            TextView privacy_text = dialogView.findViewById(ResourceUtil.getId(context, "privacy_text"));
            Button button = dialogView.findViewById(ResourceUtil.getId(context, "btn_agree_continue"));

            // The paragraph must contain every permission item text and the two 《…》 link pairs.
            // The first pair links to the privacy policy and the last to the service agreement.
            String privacyTips = ResourceUtil.getString(context, "permission_paragraph_5");
            SpannableString spannable = new SpannableString(privacyTips);

            // Bold and color spans are added before the link spans on the same string; spans of
            // different kinds sit side by side rather than replacing each other.
            applyPermissionStyles(context, spannable);

            //隐私政策
            ClickableSpan privacySpan = createPrivacyPolicySpan(context);
            //服务协议
            ClickableSpan protocolSpan = createServiceProtocolSpan(context);
            //给隐私政策的内容赋上点击事件 （某些语言《》符号会问题）
            spannable.setSpan(privacySpan, privacyTips.indexOf("《"), privacyTips.indexOf("》") + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            //给服务协议的内容赋上点击事件
            spannable.setSpan(protocolSpan, privacyTips.lastIndexOf("《"), privacyTips.lastIndexOf("》") + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置文字可连接点击 否则不可点击
            privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());
            privacy_tv.setText(spannable);

            //设置前面标识不可见
            privacy_text.setVisibility(View.GONE);

            TextView text = dialogView.findViewById(ResourceUtil.getId(context, "btn_disagree"));
            text.setVisibility(View.VISIBLE);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismissDialog3, so it sees the dialog still showing
                    // and the field still set. Afterwards the field is null, and the next call
                    // rebuilds the dialog.
                    callback.onDisagree();
                    PermissionPrivacyDialog.this.dismissDialog3();
                }
            });

            if (com.galtenor.kxqp.ui.PayChannelChecker.useGreenTheme()) {
                TextView text2 = dialogView.findViewById(ResourceUtil.getId(context, "btn_disagree"));
                text2.setVisibility(View.VISIBLE);
                text2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDisagree();
                        PermissionPrivacyDialog.this.dismissDialog3();
                    }
                });
            }

            int btnBackgroundId = ResourceUtil.getIdOfDrawable(context, "user_button_bg_selector");
            button.setBackgroundResource(btnBackgroundId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAgree();
                    PermissionPrivacyDialog.this.dismissDialog3();
                }
            });
            // Since the dialog is not cancelable, key events such as back presses reach only this
            // caller-supplied listener.
            dialog.setOnKeyListener(keyListener);
            dialog.setCancelable(false);
        }
        // Shows either the new or the reused dialog; nothing happens if it is already visible.
        showDialog3();
    }

}

/*
 * Looks up a launched app's package in the start-app configuration from SwipeConfig, decides from
 * a persisted list of already handled tips whether that app's tip should show, and builds a notice
 * dialog whose buttons carry out the tip's action. getTipToShow both answers and updates the
 * persisted list, so calling it twice for one launch can give different results. buildTipDialog
 * reports an event when built, and its "remind never" checkbox adds a record that makes later
 * getTipToShow calls for the same tip id return null.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.swipe.MarketJumper;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.AliWebViewActivity;

import java.util.Iterator;
import java.util.List;

public class StartOrAddAppCheckUtil {

    /**
     * Called when the user chooses to go on with the launch, from the left button or from the
     * right button when the action is 1.
     */
    public interface ClickListener {
        void onClick();
    }

    /**
     * Forwarded from the dialog's cancel callback when a listener was supplied.
     */
    public interface CancelListener {
        void onCanceled();
    }

    /**
     * 找到当前启动的应用是否在配置列表里面
     *
     * @param appPackageName 启动的目标包名
     * @return 找不到时返回null
     */
    public static StartAppConfigBean.DataBean findAppConfig(Context context, String appPackageName) {
        // The first entry with a matching package wins; null when the configuration, its list or a
        // match is missing.
        StartAppConfigBean configBean = SwipeConfig.getStartAppConfig(context);
        StartAppConfigBean.DataBean dataBean;
        if (configBean != null) {
            List<StartAppConfigBean.DataBean> data = configBean.getData();
            if (data != null) {
                for (Iterator<StartAppConfigBean.DataBean> iterator = data.iterator(); iterator.hasNext(); ) {
                    dataBean = iterator.next();
                    if (TextUtils.equals(dataBean.getPkg(), appPackageName)) {
                        Log.d(TAG,"dataBean.getPkg() = "+dataBean.getPkg()+"  appPackageName = "+appPackageName);
                        return dataBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取特殊启动APP是否应该展示一次TIP
     * @param appPackageName 启动的目标包名
     * @return
     *  不需要展示则返回为null
     */
    public static StartAppConfigBean.DataBean.TipBean getTipToShow(Context context, String appPackageName) {
        StartAppConfigBean.DataBean dataBean = findAppConfig(context, appPackageName);

        if (dataBean == null) {
            return null;
        }

        StartAppConfigBean.DataBean.TipBean tip = dataBean.getTip();

        if (tip == null) {
            return null;
        }

        if (tip.getTip_id() == 0) {        //表明不需要弹窗
            return null;
        }


        // Only the first stored record for this package is examined; the loop breaks after it
        // either way.
        UsedStartAppConfigBean usedBean = SwipeConfig.getUsedStartAppConfig(context);
        boolean found = false;
        boolean equalId = false;
        UsedStartAppConfigBean.UsedDataBean oldBean = null;
        Iterator<UsedStartAppConfigBean.UsedDataBean> iterator = usedBean.getData().iterator();
        while (iterator.hasNext()) {
            oldBean = iterator.next();
            if (!TextUtils.equals(oldBean.getPkg(), appPackageName)) {
                continue;
            }
            found = true;
            // Same id means this tip was already handled, so nothing is saved and null is
            // returned.
            if (oldBean.getTip_id() == tip.getTip_id()) {
                equalId = true;
                break;
            } else { //tip_id 不同
                // A type 0 tip with a new id rewrites the record in place and nulls oldBean so it
                // is kept; for other types oldBean stays set and the record is removed below.
                if (tip.getTip_type() == 0) {      //tip_type 为0时更新tip_id并保留该记录
                    oldBean.setTip_id(tip.getTip_id());
                    oldBean = null;
                }
            }
            break;
        }

        if (equalId) {
            return null;
        }

        if (found && oldBean != null) {
            usedBean.getData().remove(oldBean);
        }

        // Type 0 tips are recorded the first time they show, so each id shows once; other types
        // are not recorded here and keep showing until the checkbox records them.
        if (!found) {
            if (tip.getTip_type() == 0) {
                UsedStartAppConfigBean.UsedDataBean newDataBean = new UsedStartAppConfigBean.UsedDataBean(appPackageName, tip.getTip_id(), 0);
                usedBean.getData().add(newDataBean);
            }
        }
        // The list is saved before the market check below, so a type 0 tip suppressed there is
        // still recorded as handled.
        SwipeConfig.saveUsedStartAppConfig(context, usedBean);
        //跳转Google Play但未安装时，不弹窗
        if (tip.getTip_action() == 4 && tip.getMarket() == 1) {
            if (!ChannelInfo.isInstalled(context, "com.android.vending")) {
                return null;
            }
        }
        return tip;
    }

    /**
     * 描述：构建特殊应用提示DIALOG
     *
     * @param tipBean     当前要弹出的tip
     * @param context     当前启动的context
     * @param clickListener  回调接口
     * @param canceledListener canceled回调接口
     * @param rightString 左侧按钮文字，为空时使用默认文字
     * @param pkg         启动的APP的包名
     */
    public static CustomNoticeDialogUtil.NoticeDialogBuilder buildTipDialog(final StartAppConfigBean.DataBean.TipBean tipBean,
                                                                       final Context context, final ClickListener clickListener,
                                                                        final CancelListener canceledListener,
                                                                        String rightString,
                                                                       String pkg) {
        // The report is sent each time a builder is made, before the dialog is shown.
        DataReporter.getInstance().newEvent()
                .setEventName("特殊应用弹窗")
                .setCode(101000)
                .setAction(tipBean.getTip_action())
                .setTipId(tipBean.getTip_id()).build().send(context);
        // A one-element array lets the listener below change the checkbox state that the button
        // handler later reads.
        final boolean[] needNoticeNextTime = {false};


        // The text passed as rightString labels the left button; when empty, the still_open string
        // is used.
        if(TextUtils.isEmpty(rightString)){
            rightString = context.getResources().getString(R.string.still_open);
        }

        CustomNoticeDialogUtil.NoticeDialogBuilder builder = new CustomNoticeDialogUtil.NoticeDialogBuilder()
                .setContentLeftAligned(true)
                .setTitle(tipBean.getTip_title())
                .setContent(tipBean.getTip_content())
                .setShowCheckbox(tipBean.getTip_type() == 1)
                .setCheckboxText(context.getResources().getString(R.string.remind_never))
                .setCheckedChangeListener(new CustomNoticeDialogUtil.CheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        needNoticeNextTime[0] = isChecked;
                    }
                })
                .setCancelListener(new CustomNoticeDialogUtil.CancelListener() {
                    @Override
                    public void onCanceled() {
                        if (canceledListener != null) {
                            canceledListener.onCanceled();
                        }
                    }
                })
                .setLeftButtonText(rightString)
                .setRightButtonText(context.getResources().getString(R.string.sure))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        // Storing pkg with this tip id makes getTipToShow's equal-id check return
                        // null for this tip next time.
                        if (needNoticeNextTime[0]) {
                            UsedStartAppConfigBean usedBean = SwipeConfig.getUsedStartAppConfig(context);
                            UsedStartAppConfigBean.UsedDataBean newDataBean = new UsedStartAppConfigBean.UsedDataBean(pkg, tipBean.getTip_id(), 0);
                            usedBean.getData().add(newDataBean);
                            SwipeConfig.saveUsedStartAppConfig(context, usedBean);
                        }
                        // clickListener is called without a null check, so every caller must
                        // supply one.
                        clickListener.onClick();
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        String url;

                        // Action 1 continues the launch, 2 and 3 open tip_h5 or tip_url in the web
                        // view, 4 opens the app market; any other value returns early and leaves
                        // the dialog open.
                        switch (tipBean.getTip_action()) {
                            case 1:
                                clickListener.onClick();
                                break;
                            case 2:                 //跳转H5
                                url = tipBean.getTip_h5();
                                openTipUrl(dialog, context, url);
                                break;
                            case 3:                 //跳转自定义URL
                                url = tipBean.getTip_url();
                                openTipUrl(dialog, context, url);
                                break;
                            case 4:                 //跳转应用市场
                                String marketPkg = tipBean.getTarget_pkg();
                                int market = tipBean.getMarket();
                                MarketJumper.jumpToMarket(context, marketPkg,market);
                                break;
                            default:
                                return;
                        }
                        dialog.dismiss();
                    }
                });

        return builder;
    }

    /**
     * 描述：构建特殊应用提示DIALOG
     *
     * @param tipBean     当前要弹出的tip
     * @param context     当前启动的context
     * @param clickListener  回调接口
     * @param pkg         启动的APP的包名
     */
    public static CustomNoticeDialogUtil.NoticeDialogBuilder buildTipDialog(final StartAppConfigBean.DataBean.TipBean tipBean, final Context context, final ClickListener clickListener, String pkg) {

        // No cancel listener and the default left-button text.
        return buildTipDialog(tipBean,context,clickListener,null,null, pkg);
    }

    /**
     * Opens the given url in AliWebViewActivity via the "click_url" extra and closes the dialog.
     */
    private static void openTipUrl(Dialog dialog, Context context, String url) {
        Intent intentTipUrl = new Intent(context, AliWebViewActivity.class);
        intentTipUrl.putExtra("click_url", url);
        context.startActivity(intentTipUrl);
        dialog.dismiss();
    }

    private static final String TAG = "StartOrAddAppCheckUtil";
}

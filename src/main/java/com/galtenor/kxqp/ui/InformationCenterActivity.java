/*
 * Hosts the message list and turns a push message passed in by the presenter into an action that
 * matches its type: paying, official-account handling, an update check, stream content, detail
 * pages or an internal screen. onCreate links seven PushMessageHandler instances, each built with
 * one push type, through append starting from messageListener. It then gives that head to the
 * infoList presenter and attaches it; the handlers call the private open and check methods below.
 * Most of these methods record the action through reportPush with a type code. The presenter also
 * receives back presses and new intents and drives the loading dialog and the empty-state view
 * updates.
 */
package com.galtenor.kxqp.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.spush.PushTypes;
import com.android.spush.bean.PushMessage;
import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.bean.OfficialPushMessage;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.ali.PayMoreCountsActivity;
import com.galtenor.kxqp.push.PushLoader;
import com.galtenor.kxqp.push.handler.PushMessageHandler;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.util.ActionStatsHelper;
import com.galtenor.kxqp.util.ApkInstaller;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.PrefsHelper;

import java.io.File;
import java.util.List;

public class InformationCenterActivity extends BaseActivity {

    Context context;
    /**
     * Presenter subclass that supplies the loading dialog, toasts, the empty-state update and the
     * main activity class; its list and view fields are read by the hooks below.
     */
    private InfoListPresenter infoList = new BaseInfoList() {
        // Non-null only while a dialog created here is showing.
        LoadingDialog loadingDialog;

        @Override
        protected void showLoading() {
            // Creates and shows a dialog only when none is up, so repeated calls do not stack
            // dialogs.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.getInstance();
                loadingDialog.init(activity);
                loadingDialog.show(R.string.loading3);
            }
        }

        @Override
        public void showToast(Context context, String msg) {
            ToastUtil.show(context, msg);
        }

        @Override
        protected void hideLoading() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                // Nulling the field lets the next showLoading create a fresh dialog.
                loadingDialog = null;
            }
            // When the pay channel check passes, manageView is shown only for a non-empty list: an
            // empty list sets it to GONE, and a null list or view leaves it unchanged.
            if (PayChannelChecker.isEnabled()) {
                List<?> messages = infoList.infoItems;
                Log.d("InformationCenter", "onResume: list=" + messages);
                View emptyView = infoList.manageView;
                if (messages != null && emptyView != null) {
                    emptyView.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        }

        @Override
        protected Class getMainActivityClass() {
            return MainActivity.class;
        }
    };
    /**
     * 启动充值
     */
    PushMessageHandler messageListener = new PushMessageHandler(PushTypes.TYPE_PAY) {
        @Override
        public void handle(PushMessage pushMessage) {
            // The message id, not a type, is what openPayVip receives in its type parameter.
            openPayVip(pushMessage.getId());
        }
    };
    /**
     * Official messages go to handleOfficialAccount, which picks its action from the message's
     * target field.
     */
    PushMessageHandler officialListener = new PushMessageHandler(PushTypes.TYPE_OFFICIAL) {
        @Override
        public void handle(PushMessage pushMessage) {
            handleOfficialAccount(pushMessage);
        }
    };
    /**
     * 打开更新链接
     */
    PushMessageHandler updateListener = new PushMessageHandler(PushTypes.TYPE_UPDATE) {
        @Override
        public void handle(PushMessage pushMessage) {
            // The boolean returned by checkUpdate is discarded here.
            checkUpdate(pushMessage);
        }
    };
    /**
     * 打开推荐内容
     */
    PushMessageHandler activityListener = new PushMessageHandler(PushTypes.TYPE_STREAM) {
        @Override
        public void handle(PushMessage pushMessage) {
            openStreamContent(pushMessage);
        }
    };
    PushMessageHandler adListener = new PushMessageHandler(PushTypes.TYPE_NOTICE) {
        @Override
        public void handle(PushMessage pushMessage) {
            // Notice messages (code 5) and detail messages (code 6) differ only in the code they
            // report; both open the same detail screen.
            reportPush(5, pushMessage.getId());
            openInfoDetail(pushMessage);
        }
    };

    /**
     * 展示详细内容
     */
    PushMessageHandler detailListener = new PushMessageHandler(PushTypes.TYPE_DETAIL) {
        @Override
        public void handle(PushMessage pushMessage) {
            reportPush(6, pushMessage.getId());
            openInfoDetail(pushMessage);
        }
    };
    /**
     * 打开内部页面
     */
    PushMessageHandler targetListener = new PushMessageHandler(PushTypes.TYPE_TARGET) {
        @Override
        public void handle(PushMessage pushMessage) {
            openTargetActivity(pushMessage);
        }
    };

    /**
     * Marks the statistics entrance as 2 and stores the push id before opening a pay screen.
     * SwipeConfig decides between the newer pay activity, named by a class string, and
     * PayMoreCountsActivity. Afterwards it reports push type 1 and sends one further event.
     */
    private void openPayVip(int type) {
        ActionStatsHelper.getInstance().setEntrance(context, 2);
        ActionStatsHelper.getInstance().setPushId(context, type);

        Intent intent = new Intent();
        if (SwipeConfig.useNewPayVip(context)) {
            intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            intent.setClass(context, PayMoreCountsActivity.class);
        }
        startActivity(intent);

        reportPush(1, type);
        //统计
        DataReporter.getInstance().newEvent()
                .setType(64000)
                .setValue(2)
                .build()
                .report(context);

    }

    private void reportPush(int pushType, int pushId) {
        // A message that PushLoader marks as a manufacturer push is reported as type 9 whatever
        // the caller passed; for example, reportPush(5, 42) reports type 9 with value 42 for such
        // a message and type 5 otherwise, always under action 106.
        int actualType = PushLoader.checkIsManufacturerPush(context, pushId) ? 9 : pushType;
        DataReporter.getInstance().newEvent()
                .setAction(106)
                .setType(actualType)
                .setValue(pushId)
                .build()
                .report(context);
    }

    private void openTargetActivity(PushMessage pushMessage) {
        Log.d("InformationCenter", "targetActivity = " + pushMessage.getTarget());
        // Reported before the empty check, so a message with no target still counts as type 7.
        reportPush(7, pushMessage.getId());
        if (TextUtils.isEmpty(pushMessage.getTarget())) {
            return;
        }

        try {
            Intent intent = new Intent();
            // The target is a class name resolved inside this app's package; if starting it
            // throws, the catch logs the exception instead of letting it propagate.
            intent.setComponent(new ComponentName(getPackageName(), pushMessage.getTarget()));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openInfoDetail(PushMessage pushMessage) {
        Intent intent = new Intent();
        // These extra keys match the ones InfoDetailActivity.fillMessage reads; no notification
        // extra is set, so that screen skips its click report.
        intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.InfoDetailActivity"));
        intent.putExtra("message_title", pushMessage.getTitle());
        intent.putExtra("message_content", pushMessage.getContent());
        intent.putExtra("message_tail", pushMessage.getTail());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void openStreamContent(PushMessage pushMessage) {
        reportPush(4, pushMessage.getId());
        Intent intent = new Intent();
        // A non-empty URL opens the in-app web view at that URL; otherwise the stream content
        // screen opens with no extras.
        if (!TextUtils.isEmpty(pushMessage.getUrl())) {
            intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.PayWebViewActivity"));
            intent.putExtra("click_url", pushMessage.getUrl());
        } else {
            intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.stream.JrttContentActivity"));
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private boolean checkUpdate(PushMessage pushMessage) {
        //检查版本
        int currentVersion = DualaidApkInfoUser.getCurrentApkVersion(context);
        String serverVersionStr = pushMessage.getVersion();
        // If the version string does not parse, serverVersion stays 0, so any non-negative current
        // version counts as up to date; for example, a current version of 120 against '125' goes
        // on to the download branch, while against 'abc' it shows the latest-version toast.
        int serverVersion = 0;
        try {
            serverVersion = Integer.parseInt(serverVersionStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (currentVersion >= serverVersion) {
            ToastUtil.show(context, context.getString(R.string.now_is_the_last_version));
            // True means nothing further needs to open; the handler that calls this ignores the
            // value.
            return true;
        } else {
            // Only a version that is actually newer is reported, as type 2.
            reportPush(2, pushMessage.getId());
            String storage = Environment.getExternalStorageState();
            // Looks in the public Downloads directory when external storage is mounted, and in the
            // app's data directory otherwise.
            String sdPath = storage.equals(Environment.MEDIA_MOUNTED)
                    ? (Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/")
                    : (context.getApplicationInfo().dataDir + "/");
            Log.d("InformationCenter", "pkgDir = " + sdPath);
            // The expected file name is the lowercased MD5 from the message followed by '.apk'.
            File apk = new File(sdPath + pushMessage.getMd5().toLowerCase() + ".apk");
            if (apk.exists()) {//检查md5
                String md5t = ChannelInfo.getInstance().getFileMd5(apk.getAbsolutePath());
                Log.d("InformationCenter", "fileMd5 = " + md5t);
                // Installs only when the file's MD5 equals the message's, compared
                // case-insensitively; a mismatch falls through to the web page.
                if (TextUtils.equals(md5t.toLowerCase(), pushMessage.getMd5().toLowerCase())) {
                    ApkInstaller.install(context, apk);
                    return true;
                }
            }

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.PayWebViewActivity"));
            // With no check-version URL set, nothing is opened and the method returns false.
            if (!TextUtils.isEmpty(CommonData.CHECK_VERSION_URL)) {
                intent.putExtra("click_url", CommonData.CHECK_VERSION_URL);
                intent.putExtra("check_version", true);
                intent.putExtra("from", "new_version");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }

        return false;
    }

    private void handleOfficialAccount(PushMessage pushMessage) {
        reportPush(3, pushMessage.getId());

        // Here the target field carries the sub-type: '1' opens a web page, '2' a pay screen, '3'
        // the ad award screen, and anything else goes to official-account message handling.
        String subType = pushMessage.getTarget();
        Log.d("InformationCenter", "officalActivityHandle: subType = " + subType);
        Intent intent = null;
        if ("1".equals(subType)) {
            if (!TextUtils.isEmpty(pushMessage.getUrl())) {
                intent = new Intent(context, PayWebViewActivity.class);
                String url = pushMessage.getUrl();
                // Appends the channel ids with '&' when the URL already contains '?' and with '?'
                // otherwise, so any existing query string is kept.
                String newUrl = url + (url.contains("?") ? "&" : "?") + "chid=" + DualaidApkInfoUser.getApkMainCh(context)
                        + "&subchid=" + DualaidApkInfoUser.getApkSubCh(context);
                intent.putExtra("from", "encourage");
                intent.putExtra("click_url", newUrl);
            }
        } else if ("2".equals(subType)) {//打开充值
            if (SwipeConfig.useNewPayVip(context)) {
                intent = new Intent();
                intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
            } else {
                intent = new Intent(context, PayMoreCountsActivity.class);
            }
            // Stores the push id for the pay screen's statistics; unlike openPayVip, this branch
            // sets no entrance and reports only type 3.
            ActionStatsHelper.getInstance().setPushId(context, pushMessage.getId());
        } else if ("3".equals(subType)) {//打开看广告得分
            // Without a network the user gets a toast and nothing opens.
            if (!DeviceInfo.isNetworkAvailable(context)) {
                ToastUtil.show(context, context.getString(R.string.network_unavailable));
                return;
            }
            intent = new Intent(context, AdAwardActivity.class);
        } else {
            Log.d("InformationCenter", "officalActivityHandle: " + pushMessage.toString());
            if (pushMessage instanceof OfficialPushMessage) {
                OfficialPushMessage message = (OfficialPushMessage) pushMessage;
                // Account type 1 opens OfficalAccountManagerActivity only when its static check
                // returns 0 or more and the message has a URL; otherwise it only shows a toast.
                if (message.getAccountType() == 1) {//公众号
                    int result = OfficalAccountManagerActivity.checkWechat(context);
                    Log.d("InformationCenter", "handle: result = " + result);
                    if (result >= 0 && !TextUtils.isEmpty(message.getUrl())) {
                        intent = new Intent(context, OfficalAccountManagerActivity.class);
                        intent.putExtra("url", message.getUrl());
                    } else {
                        ToastUtil.show(context, context.getString(R.string.jump_to_wechat_offical_account));
                        return;
                    }
                } else {
                    if (!TextUtils.isEmpty(message.getUrl())) {
                        // Open type 1 hands the URL to whichever app can view it; any other open
                        // type loads it in the in-app web view together with the stored user id.
                        if (message.getOpenType() == 1) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(message.getUrl()));
                        } else {
                            intent = new Intent(context, PayWebViewActivity.class);
                            intent.putExtra("click_url", message.getUrl());
                            String uid = PrefsHelper.getInstance().getUserId(context);
                            intent.putExtra("uid", uid);
                        }
                    }
                }
            }
        }

        // A failure to start the chosen screen is caught and logged, so a failed launch does not
        // propagate to the presenter.
        try {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the presenter; super is not called here.
        infoList.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Log.d("InformationCenter", "onCreate: ");
        // The chain must be complete before setMessageHandler hands its head to the presenter and
        // attach runs.
        messageListener.append(officialListener)
                .append(updateListener)
                .append(activityListener)
                .append(adListener)
                .append(detailListener)
                .append(targetListener);
        infoList.setMessageHandler(messageListener);
        infoList.attach(this);
        infoList.setDeleteCallback(new InfoListPresenter.DeleteCallback() {
            @Override
            public void onDeleted() {
                // Applies the same empty-state rule as hideLoading, here after items are deleted.
                if (PayChannelChecker.isEnabled()) {
                    List<?> messages = infoList.infoItems;
                    Log.d("InformationCenter", "deleteInfoItemsCallBack: list=" + messages);
                    View emptyView = infoList.manageView;
                    if (messages != null && emptyView != null) {
                        emptyView.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
                    }

                }
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching this running activity is passed to the presenter rather than
        // handled here.
        infoList.handleNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

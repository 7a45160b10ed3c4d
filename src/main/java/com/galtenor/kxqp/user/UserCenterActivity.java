/*
 * Runs the user-center screen. onCreate inflates a themed layout, and initViews wires each row and
 * picks its visibility from stored preferences and server-sent config. onResume recomputes the
 * login-dependent content, theme icons, VIP badges, ticket text and the remote high-praise row
 * each time the screen comes back. Clicks reach onClick, which handles three rows by id and then
 * switches on the view's integer tag to open screens, the pay page, a repair dialog or
 * checkUpdate. checkUpdate fetches an update plan on a background thread and posts the result to
 * versionHandler on the main looper. An avatar pick goes from onActivityResult through
 * handleKitKatImage or handleLegacyImage to cropImage, and back to onActivityResult to show the
 * crop.
 */
package com.galtenor.kxqp.user;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.spush.PushConstants;
import com.android.spush.PushMessageManager;
import com.android.spush.bean.PushMessage;
import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.ads.AdsConfig;
import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.bean.MyTicketBean;
import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.model.HighPraiseBean;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PayResultDispatcher;
import com.galtenor.kxqp.pay.VipUpgradeManager;
import com.galtenor.kxqp.pay.ali.PayMoreCountsActivity;
import com.galtenor.kxqp.pay.multi.FfhManagerActivity;
import com.galtenor.kxqp.pay.multi.MultiPayHelper;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.photo_selector.util.PhotoHelper;
import com.galtenor.kxqp.points.SignInActivity;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.sdk.SdkEventReporter;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.kxqp.ui.DataMoveActivity;
import com.galtenor.kxqp.ui.HelpCenterActivity;
import com.galtenor.kxqp.ui.HighPraiseActivity;
import com.galtenor.kxqp.ui.InformationCenterActivity;
import com.galtenor.kxqp.ui.MoreSettingActivity;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.ui.NoticeficationCenterActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.kxqp.ui.PrivacySettingActivity;
import com.galtenor.kxqp.ui.StyleSettingActivity;
import com.galtenor.kxqp.ui.TaskManagerActivity;
import com.galtenor.kxqp.ui.userguide.UserGuideEntryActivity;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.ActionStatsHelper;
import com.galtenor.kxqp.util.ActivityStack;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.PageTracker;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.PrefsManager;
import com.galtenor.kxqp.util.PreloadManager;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.StringUtil;
import com.galtenor.kxqp.util.StyleUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.util.UpdatePlan;
import com.galtenor.kxqp.util.ViewFinder;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.VersionParser;
import com.galtenor.kxqp.util.WhiteListManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the OnClickListener of the clickable rows, so navigation from this screen
 * goes through onClick's tag switch. The rows get their visibility in both initViews and onResume,
 * and onResume's choice is the one that stays.
 */
public class UserCenterActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate before anything else reads it. It lets the anonymous callbacks and
     * handler below reach the activity without qualifying this.
     */
    private Context context;
    private View rootView;
    /**
     * Private "USERINFO" preferences, holding login status, nickname, phone, sex and the per-user
     * due-time keys. requestTicketInfo opens the same file name again in multi-process mode
     * instead of reusing this handle.
     */
    private SharedPreferences userPrefs;
    /**
     * Written from checkUpdate's background thread once an update plan is parsed. versionName is
     * also saved to PrefsManager under "mVerName".
     */
    private String versionName, updateUrl;
    /**
     * Transition animations for the screens started from onClick and from versionHandler. onClick
     * sets both to the slide-left pair before its switch, so they hold zero until the first tagged
     * click, and overridePendingTransition(0, 0) means no custom animation.
     */
    private int enterAnim, exitAnim;
    private ImageView backButton;
    private ImageView avatarView;
    private View userInfoView;
    private TextView userNameText;
    private RelativeLayout aboutMultiLayout, lockManagerLayout, shareFriendLayout,
            myVipLayout, sharePrizeLayout, taskManagerLayout, openVipLayout, oneKeyRepairLayout,
            updateLayout, moreSettingsLayout, switchStyleLayout, myTicketLayout,
            helpFeedbackLayout, dataMoveLayout, notifyManageLayout, signItemLayout, mallLayout,
            hwGiftLayout, wechatCleanLayout, highPraiseLayout, userGuideEntryLayout;
    private FrameLayout notificationCenterLayout;
    private TextView expirationText, editIconText, ticketDetailText, styleNameText, highPraiseText;
    /**
     * handleKitKatImage and handleLegacyImage refresh both fields on each pick. cropImage is
     * handed a URI, not this path.
     */
    private String imagePath;
    private Uri imageUri;
    private ImageView sexIconView, notificationImgView, editIconBgView, accountSettingView, notificationDotView, vipIconView;
    /**
     * Content URI of the cache file "crop.jpg", made by cropImage. onActivityResult case 2 reads
     * the cropped bitmap back from here, so cropImage must have run before that result arrives.
     */
    Uri cropOutputUri;
    private LinearLayout signLayout;
    private View updateMultiView, wxDataMoveView, independentEngineView;

    /**
     * Holds the times of the last two tagged clicks. onClick shifts the older entry out and puts
     * the newest at index 1, so the 300 ms test compares the latest click with the one before it.
     */
    private long[] clickTimes = new long[2];

    /**
     * Created in onCreate and shown by checkUpdate. Every message that versionHandler dispatches
     * dismisses it, and onDestroy dismisses it again.
     */
    private LoadingDialog progressDialog;
    /**
     * Created fresh on each confirmed repair in onClick case 13 and dismissed by the repair
     * callback or by onDestroy. The local Dialog in case 13 shadows this name, which is why that
     * code writes UserCenterActivity.this.repairDialog.
     */
    private LoadingDialog repairDialog;

    /**
     * Bound to the main looper, so the messages checkUpdate posts from its worker thread are
     * handled on the UI thread, where starting activities and dismissing dialogs is allowed.
     */
    private Handler versionHandler = new Handler(Looper.getMainLooper()) {

        // dispatchMessage is overridden instead of handleMessage, so every message dismisses the
        // progress dialog first, whatever its what value, including values that the default branch
        // then drops.
        @Override
        public void dispatchMessage(Message msg) {
            progressDialog.dismiss();
            Intent intent;
            switch (msg.what) {
                // What 0 comes from checkUpdate when the plan is null or any exception was thrown.
                // It opens the update-error screen.
                case 0:
                    intent = new Intent(context,
                            VersionUpdateErrorActivity.class);
                    break;
                case 1:
                    boolean isNewVersion = false;
                    String nowIsNewVersion = (String) context.getResources().getText(R.string.now_is_new_version);
                    Bundle bundle = msg.getData();
                    // Set only on the success path of checkUpdate. The bundle also carries
                    // "verName", "content" and "size", but only "size" is read here.
                    String serverVersionCode = (String) bundle.get("serverVersionCode");
                    // 新版本信息
                    if (!StringUtil.isEmpty(serverVersionCode)) {
                        int versionCode = PreloadManager.getInstance(context).getVersionCode();
                        // The local version code from PreloadManager and the server code are
                        // compared by isNewerVersion. The result is saved under "isNewVersion",
                        // which onResume reads to show or hide notificationImgView.
                        isNewVersion = PreloadManager.getInstance(context).isNewerVersion(versionCode,
                                Integer.parseInt(serverVersionCode));
                        PrefsManager.getInstance(context).putBoolean("isNewVersion", isNewVersion);
                        if (isNewVersion) {
                            Intent intentNewVersion = new Intent();
                            intentNewVersion.setAction("HaveNewVersion");
                            intentNewVersion.putExtra("msg", "msg");
                            intentNewVersion.putExtra("from", "usercenter");
                            // Tells other receivers of the "HaveNewVersion" action that a newer
                            // build exists, tagged with from=usercenter. The broadcast goes out
                            // only when the comparison says newer.
                            context.sendBroadcast(intentNewVersion);
                        }
                    }
                    // Falls back to 0 when checkUpdate could not parse a size, so the log line
                    // shows 0.0 in that case.
                    float size = bundle.getFloat("size", 0);
                    Log.d("UserCenterActivity", "isNewVersion = " + isNewVersion + "size = " + size);
                    intent = new Intent(context,
                            AliWebViewActivity.class);
                    // With no version page URL there is nothing to open. The handler returns
                    // before startActivity, after the progress dialog has already been dismissed,
                    // so the click ends quietly.
                    if (TextUtils.isEmpty(CommonData.CHECK_VERSION_URL)) {
                        Log.d("UserCenterActivity", "empty url");
                        return;
                    }
                    // The web page gets the URL and whether a newer version was found through
                    // check_version, so it can show the matching state. from=new_version marks the
                    // entry point.
                    intent.putExtra("click_url", CommonData.CHECK_VERSION_URL);
                    intent.putExtra("check_version", isNewVersion);
                    intent.putExtra("from", "new_version");
                    break;
                default:
                    return;
            }
            startActivity(intent);
            overridePendingTransition(enterAnim, exitAnim);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds this instance to ActivityStack, and onDestroy removes it. If the themed inflate
        // returns null, no content view is set and initViews is skipped, leaving every view field
        // null.
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
        this.context = this;
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        rootView = BlueThemeUtil.inflateView(context, "activity_user_center");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }

        // Reports action 5 to ActionStatsHelper each time the screen is created. openPayPage
        // reports 6, 1 and 3, and onClick reports 7, 2 and 4.
        ActionStatsHelper.getInstance().report(context, 5);

        // Counts messages with read state 0 whose type is not TYPE_MESSAGE_NOTIFY. One or more
        // shows the notification dot, zero hides it. A null list leaves the dot as the layout had
        // it. openInformationCenter hides the dot again when the user opens the message center.
        PushMessageManager.getInstance().queryMessages(context, new PushMessageManager.MessageCallback() {
            @Override
            public void onMessages(List<PushMessage> messageList) {
                if (messageList != null) {
                    int count = 0;
                    for (int i = 0; i < messageList.size(); i++) {
                        if (messageList.get(i).getReadState() == 0 && !TextUtils.equals(messageList.get(i).getType(), PushConstants.TYPE_MESSAGE_NOTIFY)) {
                            count++;
                        }
                    }
                    if (notificationDotView != null) {
                        notificationDotView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        // The progress dialog must exist before any click, because checkUpdate shows it without a
        // null check and versionHandler dismisses it.
        progressDialog = LoadingDialog.create();
        progressDialog.init(context);

        // Runs the two payment-status checks off the main thread. Their results are only logged
        // here and do not change any view on this screen.
        ThreadUtil.runInBackground(new Runnable() {

            @Override
            public void run() {
                Log.d("UserCenterActivity", "wechatPayStatus start");
                boolean wechatPayStatus = PayHandleUtil.checkWeChatPayStatus(context);
                boolean jdPayStatus =  PayHandleUtil.checkJdPayStatus(context);
                Log.d("UserCenterActivity", "wechatPayStatus = " + wechatPayStatus + ", jdPayStatus=" + jdPayStatus);
            }
        });
    }

    /**
     * Looks up each row and attaches this as its click listener. Rows found through ViewFinder
     * take a number as the third argument that matches a case in onClick's switch, such as 2 for
     * open VIP and 16 for the lock manager. Rows tagged with setTag here are sign, mall and high
     * praise.
     */
    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        backButton = (ImageView)viewFinder.findView(rootView, R.id.iv_back, 0);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        avatarView = (ImageView)findViewById(R.id.iv_icon);
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
        // Resolves "ll_userinfo" by resource name at run time instead of through R.id. onResume
        // later gives it tag 9 or 10 to match the avatar, so a tap on the user info area leads to
        // the same place as a tap on the avatar.
        userInfoView = viewFinder.findView(com.galtenor.kxqp.util.resource.ResourceUtil.getId(context, "ll_userinfo"), rootView);
        if (userInfoView != null) {
            userInfoView.setOnClickListener(this);
        }
        userNameText = (TextView) findViewById(R.id.tv_user_name);

        // 开通会员页面
        openVipLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_open_vip, 2);
        openVipLayout.setOnClickListener(this);
        // 分享赢取红包
        sharePrizeLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_share_prize, 3);
        sharePrizeLayout.setOnClickListener(this);

        // 任务管理
        taskManagerLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_task_manager, 5);
        taskManagerLayout.setOnClickListener(this);
        // 关于
        aboutMultiLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_about_multi, 8);
        aboutMultiLayout.setOnClickListener(this);
        // 分享与好友
        shareFriendLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_share_friend, 11);
        shareFriendLayout.setOnClickListener(this);

        sexIconView = (ImageView)findViewById(R.id.iv_sex);


        myVipLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_my_vip, 12);
        myVipLayout.setOnClickListener(this);

        expirationText = (TextView)findViewById(R.id.tv_expiration_time);

        oneKeyRepairLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_one_key_repair, 13);
        oneKeyRepairLayout.setOnClickListener(this);

        notificationImgView = (ImageView)findViewById(R.id.notification_img);

        notificationCenterLayout = (FrameLayout) viewFinder.findView(rootView, R.id.rl_notification_center, 14);
        notificationCenterLayout.setOnClickListener(this);

        notificationDotView = (ImageView)findViewById(R.id.iv_has_notification);

        lockManagerLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_lock_manager, 16);
        lockManagerLayout.setOnClickListener(this);

        View itemSplitView = findViewById(R.id.view_split);

        accountSettingView = (ImageView)findViewById(R.id.iv_accout_setting);

        vipIconView = (ImageView)findViewById(R.id.iv_vip_icon);

        editIconText = (TextView)findViewById(R.id.tv_icon_edit);
        editIconBgView = (ImageView)findViewById(R.id.iv_icon_edit_bg);

        myTicketLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_my_ticket, 19);
        myTicketLayout.setOnClickListener(this);

        helpFeedbackLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_help_feedback, 21);
        if (helpFeedbackLayout != null) {
            helpFeedbackLayout.setOnClickListener(this);
        }

        switchStyleLayout = (RelativeLayout) viewFinder.findView(rootView, R.id.rl_switch_style, 20);
        // Passing -1 marks the style name label as a plain view with no click case. It is only
        // written when style switching is enabled.
        styleNameText = (TextView) viewFinder.findView(rootView, R.id.style_name, -1);
        if (switchStyleLayout != null) {
            switchStyleLayout.setOnClickListener(this);
            if (SwipeConfig.isStyleSwitchEnabled(context)) {
                switchStyleLayout.setVisibility(View.VISIBLE);
                // Style 7 picks the "style_white" label and any other value picks "style_blue".
                // onResume later re-sets this label through StyleUtil.getStyleKey.
                String styleKey = SwipeConfig.getStyle(context) == 7 ? "style_white" : "style_blue";
                styleNameText.setText(ResourceUtil2.getString(context, styleKey));
            }
        }

        ticketDetailText = (TextView)findViewById(R.id.tv_content_detail);

        TextView  header = (TextView) findViewById(R.id.title);

        updateLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_update, 15);
        updateLayout.setOnClickListener(this);

        moreSettingsLayout = (RelativeLayout)viewFinder.findView(rootView, R.id.rl_more_settings, 17);
        moreSettingsLayout.setOnClickListener(this);

        dataMoveLayout = (RelativeLayout) viewFinder.findView(rootView, R.id.rl_data_move, 27);
        if (dataMoveLayout != null) {
            dataMoveLayout.setOnClickListener(this);
        }

        // 是否显示任务管理和数据迁移
        int subChId = DualaidApkInfoUser.getApkSubCh(context);
        // Only sub-channel 8 gates the task-manager and data-move rows. For that channel both stay
        // hidden unless the stored server config has showDataAndMemory equal to 1. An empty
        // config, or JSON that fails to parse, leaves the flag false and both rows hidden.
        if (subChId == 8) {
            String config = com.galtenor.kxqp.common.PrefsHelper.getString(context, "global_config_from_server", "config_value","");
            boolean b = false;
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONObject obj = new JSONObject(config);
                    b = obj.optInt("showDataAndMemory") == 1 ? true : false;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (taskManagerLayout != null) {
                taskManagerLayout.setVisibility(b ? View.VISIBLE : View.GONE);
            }
            if (dataMoveLayout != null) {
                dataMoveLayout.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        }

        notifyManageLayout = (RelativeLayout) viewFinder.findViewByName(rootView, "rl_notify_manage", 22);
        if (notifyManageLayout != null) {
            notifyManageLayout.setOnClickListener(this);
        }
        signLayout = (LinearLayout)findViewById(R.id.ll_sign);
        // The sign block shows if either lazy_sign entry "2" (sign row) or "3" (mall row) is "1".
        // A missing entry reads as "0".
        if (com.galtenor.kxqp.common.PrefsHelper.getString(context, "lazy_sign", "2", "0").equals("1")
                || com.galtenor.kxqp.common.PrefsHelper.getString(context, "lazy_sign", "3", "0").equals("1")) {
            signLayout.setVisibility(View.VISIBLE);
        } else {
            signLayout.setVisibility(View.GONE);
        }
        AdsConfig adsConfig = new AdsConfig(context);
        // For sub-channel 8 with ads removed, the whole sign block is hidden after the lazy_sign
        // check, and the mall row below is hidden the same way, so this overrides the server
        // flags.
        Boolean b = adsConfig.isAdsRemoved(null);
        // 去除广告时隐藏签到
        if (DualaidApkInfoUser.getApkSubCh(context) == 8 && b) {
            signLayout.setVisibility(View.GONE);
        }
        signItemLayout = (RelativeLayout) viewFinder.findView(rootView, R.id.rl_sign, 23);
        signItemLayout.setOnClickListener(this);
        // Tag 23 routes clicks to the sign case in onClick. The row shows only when lazy_sign "2"
        // is "1", and two display events are reported with it.
        signItemLayout.setTag(23);
        if (com.galtenor.kxqp.common.PrefsHelper.getString(context, "lazy_sign", "2", "0").equals("1")) {
            signItemLayout.setVisibility(View.VISIBLE);
            DataReporter.getInstance().newEvent().setCode(160).setAction(2).setTipId(1).build().send(context);
            DataReporter.getInstance().newEvent().setEventName("个人中心签到展示").setCode(119000).setAction(3).setTipId(1).build().send(context);
        } else {
            signItemLayout.setVisibility(View.GONE);
        }

        TextView itemSignInTitle = (TextView) findViewById(R.id.item_sign_in_title);
        // When sign-in is enabled the title changes to the coin wording. Clicking then opens
        // SignInActivity instead of the sign web page, as onClick case 23 shows.
        if (SwipeConfig.isSignInEnabled(context)) {
            itemSignInTitle.setText(R.string.sign_to_get_coins);
        }

        mallLayout = (RelativeLayout) viewFinder.findView(rootView, R.id.rl_mall, 24);
        mallLayout.setOnClickListener(this);
        // Tag 24 routes clicks to the mall case. Visibility follows lazy_sign "3", and then the
        // sub-channel-8 ads-removed rule below.
        mallLayout.setTag(24);
        if (com.galtenor.kxqp.common.PrefsHelper.getString(context, "lazy_sign", "3", "0").equals("1")) {
            mallLayout.setVisibility(View.VISIBLE);
            DataReporter.getInstance().newEvent().setCode(160).setAction(3).setTipId(1).build().send(context);
        } else {
            mallLayout.setVisibility(View.GONE);
        }

        // 去除广告时隐藏商城
        if (DualaidApkInfoUser.getApkSubCh(context) == 8 && b) {
            mallLayout.setVisibility(View.GONE);
        }

        hwGiftLayout = (RelativeLayout) viewFinder.findView(rootView, R.id.rl_hw_gift, 25);
        hwGiftLayout.setOnClickListener(this);
        // Shown only for a VIP when the gift switch is 1 and a gift URL is stored. onResume resets
        // this row: it hides it when logged in, and when logged out it shows it on the switch and
        // URL alone, without the VIP check.
        if (PrefsHelper.getInstance().isVip(context) &&
                com.galtenor.kxqp.common.PrefsHelper.getInt(context, "universal_file", "hw_gift_switch", 0) == 1 &&
                !TextUtils.isEmpty(com.galtenor.kxqp.common.PrefsHelper.getString(context, "universal_file", "hw_gift_url", ""))) {
            hwGiftLayout.setVisibility(View.VISIBLE);
        } else {
            hwGiftLayout.setVisibility(View.GONE);
        }

        wechatCleanLayout = (RelativeLayout) viewFinder.findView(rootView, R.id.rl_wechat_clean, 28);
        // Marks this screen as entrance 2 for the clean feature before the display event is sent.
        // The click event in onClick case 28 reports through the same CleanConfig.
        CleanConfig.getInstance().setEntrance(2);

        //微信专清入口 + 数据上报处理
        DataReporter.getInstance().newEvent().setEventName("微信专清设置展示").setCode(74000).setAction(3).setTipId(CleanConfig.getInstance().getAdState()).setTipId(1).build().send(context);

        wechatCleanLayout.setOnClickListener(this);

        updateMultiView = viewFinder.findView(rootView, R.id.rl_update_multi, 29);
        // updateMultiView is found here, but onResume hides it every time, so it never shows.
        wxDataMoveView = viewFinder.findView(rootView, R.id.rl_wx_data_move, 30);
        TextView tv_wx_data_move = (TextView) findViewById(R.id.tv_wx_data_move);
        // The data-move row gets a click listener only when this flag is true. It becomes visible
        // only if the stored icon setting parses as JSON with a non-empty iconName, which also
        // becomes its label. onClick case 30 reads the "url" from the same JSON.
        Boolean hasDelete = com.galtenor.kxqp.common.PrefsHelper.getBoolean(context,"inner_app","wx_data_move_icon_setting_delete",false);
        Log.d("UserCenterActivity", "initView: hasDelete = " + hasDelete);
        if (hasDelete) {
            wxDataMoveView.setOnClickListener(this);
            String iconSetting = com.galtenor.kxqp.common.PrefsHelper.getString(context,"inner_app","wx_data_move_icon_setting","");
            Log.d("UserCenterActivity", "initView: iconSetting = " + iconSetting);

            if (!TextUtils.isEmpty(iconSetting)) {
                try {
                    JSONObject json = new JSONObject(iconSetting);
                    String iconName = json.optString("iconName");
                    if (!TextUtils.isEmpty(iconName)) {
                        tv_wx_data_move.setText(iconName);
                        wxDataMoveView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            wxDataMoveView.setVisibility(View.GONE);
        }

        userGuideEntryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_user_guide_entry_container);
        // When the user-guide flag is off the row stays hidden and gets no listener. When on, its
        // clicks are handled by id at the top of onClick, before the tag checks.
        if (SwipeConfig.isUserGuideEnabled(this)) {
            userGuideEntryLayout.setVisibility(View.VISIBLE);
            userGuideEntryLayout.setOnClickListener(this);
        } else {
            userGuideEntryLayout.setVisibility(View.GONE);
        }

        highPraiseLayout = (RelativeLayout) rootView.findViewById(R.id.rl_high_praise);
        highPraiseText = (TextView) rootView.findViewById(R.id.tv_high_praise);
        highPraiseLayout.setOnClickListener(this);
        // Tag 31 opens HighPraiseActivity. The row's visibility and text are set later, in
        // onResume's high-praise callback.
        highPraiseLayout.setTag(31);

        View rlMainTop = (View) findViewById(R.id.main_top);
        View rillVip = (View) findViewById(R.id.ll_vip);

        View rlPrivacySetting = (View) findViewById(R.id.rl_privacy_setting);
        rlPrivacySetting.setOnClickListener(this);

        independentEngineView = findViewById(R.id.independent_engine_manager);
        // Clicks here are matched by id in onClick. The row's visibility comes from
        // MultiPayHelper.isEngineEnabled at the end of onResume.
        independentEngineView.setOnClickListener(this);
    }

    private void openLockManager(){
        // Starts an implicit "show_lock_app" intent limited to this app's package. The
        // targetActivity extra names the activity meant to open after it. Tapping the lock row
        // reaches this only through the access checks in onClick case 16.
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", "com.galtenor.kxqp.ui.LockActivity");
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 进入消息中心界面
     */
    private void openInformationCenter(){
        startActivity(new Intent(context, InformationCenterActivity.class));
        overridePendingTransition(enterAnim, exitAnim);
        // Hides the unread dot right away instead of waiting for the next message query. It comes
        // back only when onCreate runs that query again.
        if (notificationDotView != null) {
            notificationDotView.setVisibility(View.GONE);
        }
    }

    /**
     * 编辑用户信息
     */
    private void openUserInfoEdit(){
        startActivity(new Intent(context, UserInfoEditActivity.class));
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 进入登陆界面
     */
    private void openLoginPage(){
        Log.d("UserCenterActivity", "enterLogin()");
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        // Uses the slide animations directly instead of the enterAnim and exitAnim fields. onClick
        // sets those fields to the same pair anyway.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 进入会员支付界面
     */
    private void openPayPage(String title) {
        // Reports 6 on every call, then 1 when a title is given or 3 when it is empty. onClick
        // case 16 passes "" from its upgrade-failure and no-access paths, so those calls count as
        // 3.
        ActionStatsHelper.getInstance().report(context, 6);

        Intent intent = new Intent();
        if (SwipeConfig.useNewPayVip(context)) {
            // The new pay screen is named by class string, so it is resolved inside this package
            // at run time. Otherwise PayMoreCountsActivity is used. onClick case 12 repeats this
            // choice with the my_vip title.
            intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            intent.setClass(context, PayMoreCountsActivity.class);
        }
        if (Build.VERSION.SDK_INT >= 4){
            intent.setPackage(getPackageName());
        }
        if (!TextUtils.isEmpty(title)) {
            ActionStatsHelper.getInstance().report(context, 1);
            intent.putExtra("title", title);
        } else {
            ActionStatsHelper.getInstance().report(context, 3);
        }
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Returns the DATA column of the first row the selection matches. It returns null when the
     * resolver gives no cursor or an empty one, and the cursor is closed in both of the other
     * cases.
     */
    private String queryDataPath(Uri uri, String str){
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, str, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }

        return path;
    }

    /**
     * Handles picks on API 19 and later, where the gallery may return a document URI. Media
     * documents are looked up by id, download documents through the public-downloads URI, and
     * plain content or file URIs directly. Any other authority or scheme returns without cropping.
     */
    private void handleKitKatImage(Intent data){
        Log.d("UserCenterActivity", "handleImageOnKitKat:_");
        imagePath = null;
        imageUri = data.getData();
        Uri cropUri = imageUri;
        if (DocumentsContract.isDocumentUri(context, imageUri)) {
            String docId = DocumentsContract.getDocumentId(imageUri);
            if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
                // A media document id has the form type:number, so taking index 1 after splitting
                // on ':' gives the row id. For a docId of "image:42", the selection becomes
                // "_id=42" against the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryDataPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(imageUri.getAuthority())) {
                // For numeric download document ids, the crop then works on the public-downloads
                // content URI instead of the document URI. Other ids keep the document URI.
                try {
                    // Numeric ids append onto the public-downloads URI, which is then cropped too.
                    // Long.valueOf throws NumberFormatException for a non-numeric id. The catch
                    // leaves cropUri as the original document URI with imagePath still null, and
                    // the crop goes ahead anyway.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    cropUri = contentUri;
                    imagePath = queryDataPath(contentUri,null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            // A non-document content URI is queried as it is, and a file URI gives its path
            // directly. Either way cropUri stays the URI that was picked.
            imagePath = queryDataPath(imageUri, null);
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            imagePath = imageUri.getPath();
        } else {
            return;
        }
        cropImage(cropUri);
    }

    /**
     * Starts the system crop action with request code 2 for a 1:1 image of 300×300. The crop is
     * written to a file of this app's own, so the picked photo stays as it was, and is read back
     * from cropOutputUri.
     */
    private void cropImage(Uri uri) {
        // The crop goes to "crop.jpg" in the cache dir, through the authority package name plus
        // ".fileprovider", which the manifest must declare. Each crop overwrites the previous
        // file.
        cropOutputUri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", new File(getCacheDir(), "crop.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //使图片处于可裁剪状态
        intent.putExtra("crop", true);
        //X方向上的比例
        intent.putExtra("aspectX", 1);
        //Y方向上的比例
        intent.putExtra("aspectY", 1);
        //裁剪区域的宽度
        intent.putExtra("outputX", 300);
        //裁剪区域的高度
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        //是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", false);
        //设置输出的格式
        intent.putExtra("output", cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The output URI belongs to this app, so each activity that can handle the crop intent
        // gets write permission to it. Without the grant the cropper could not save, and case 2
        // would read no new image.
        for (ResolveInfo cropper : getPackageManager().queryIntentActivities(intent, 0)) {
            grantUriPermission(cropper.activityInfo.packageName, cropOutputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Request code 2 is the value onActivityResult matches to read the result back from
        // cropOutputUri.
        startActivityForResult(intent, 2);//设置完成后返回到原来的Activity
    }


    /**
     * Used below API 19, where the returned URI can be queried for its path directly and is passed
     * straight to the crop.
     */
    private void handleLegacyImage(Intent data){
        Log.d("UserCenterActivity", "handleImageBeforeKitKat:_");
        imageUri = data.getData();
        imagePath = queryDataPath(imageUri, null);
        cropImage(imageUri);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Code 1 is treated as a finished photo pick and code 2 as a finished crop. Results with
        // any other code skip both branches and still reach PayResultDispatcher at the end.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UserCenterActivity", "requestCode" + requestCode + " resultCode:_" + resultCode);
        switch (requestCode) {
            case 1:
                Log.d("UserCenterActivity", "CHOOSE_PHOTO:_");
                if (resultCode == RESULT_OK) {
                    // API level 19 is where document URIs started, so only newer devices go
                    // through the document-aware handler.
                    if (Build.VERSION.SDK_INT >= 19) {
                        handleKitKatImage(data);
                    } else {
                        handleLegacyImage(data);
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // A crop result with null data returns at once, so this path also skips the
                    // PayResultDispatcher call below. The bitmap itself is read from
                    // cropOutputUri, not from data.
                    if(data == null) {
                        return;
                    }
                    // The stream closes through try-with-resources. An IOException is only logged
                    // and leaves the current avatar in place.
                    try (InputStream cropInput = getContentResolver().openInputStream(cropOutputUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(cropInput);
                        avatarView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

        // Every other result is passed on, so payment flows started from this screen can finish
        // their own handling.
        PayResultDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The user-guide row returns after starting its screen. The privacy and engine rows fall
        // through to the tag check, and with no tag they end there.
        int viewId = v.getId();
        if (viewId == R.id.rl_user_guide_entry_container) {
            startActivity(new Intent(this, UserGuideEntryActivity.class));
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            return;
        }
        if (viewId == R.id.rl_privacy_setting) {
            Intent intent = new Intent(context, PrivacySettingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }

        if (viewId == R.id.independent_engine_manager) {
            Intent intent = new Intent(context, FfhManagerActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }

        // Views with no tag stop here, before the double-click filter. Any tag is read through
        // toString and Integer.valueOf, so it must be an integer or the text of one.
        if (v.getTag() == null) {
            return;
        }
        int openType = Integer.valueOf(v.getTag().toString());
        // 忽略300毫秒内的重复点击
        long[] temp = null;
        // temp is the same array as clickTimes, so arraycopy moves the newer time into index 0 in
        // place, and the new time fills index 1. With clicks at 1000 ms and 1200 ms the gap is
        // 200, under 300, so the second is dropped. The first click compares against the starting
        // 0, so it always passes.
        temp = clickTimes;
        System.arraycopy(clickTimes, 1, temp, 0, clickTimes.length - 1);
        temp[clickTimes.length - 1] = System.currentTimeMillis();
        clickTimes = temp;
        if (clickTimes[clickTimes.length-1] - clickTimes[0] < 300) {
            return;
        }
        // Set before the switch so that every started screen, and a later versionHandler message,
        // uses the slide-left transition pair.
        enterAnim = R.anim.slide_left_in;
        exitAnim = R.anim.slide_left_out;
        Intent intent = null;
        switch (openType) {
            case 0:
                // Tag 0 is the back button's number, and it closes this screen.
                finish();
                break;
            case 9:
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(8).build().send(context);
                // Tags 9 and 10 come from onResume: a logged-in avatar or user-info view opens the
                // edit screen, and a logged-out one opens login.
                openUserInfoEdit();
                break;
            case 10:
                openLoginPage();
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(9).build().send(context);
                break;
            case 2:
                // Tag 2 opens the pay page with the open_vip title, records the VIP source for the
                // pay helper and reports tip 1.
                openPayPage(context.getString(R.string.open_vip));
                com.galtenor.kxqp.pay.ali.PayHelper.recordVipSource();
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(1).build().send(context);
                break;
            case 3:
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(2).build().send(context);

                ActionStatsHelper.getInstance().report(context, 7);
                DataReporter.getInstance().newEvent().setEventName("个人中心-邀请与兑奖点击").setCode(113000).setAction(11).setTipId(1).build().send(this);

                // Tag 3 reports three events before opening the share-for-pay screen: the 105
                // code, stat 7 and a named 113000 event.
                intent = new Intent(context, ShareForPay.class);
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 5:
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(4).build().send(context);
                intent = new Intent(context, TaskManagerActivity.class);
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 8:
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(7).build().send(context);

                // Tag 8 starts the implicit "show_about" action limited to this package, in a new
                // task, after reporting to both DataReporter and SdkEventReporter.
                intent = new Intent("show_about");
                if (Build.VERSION.SDK_INT >= 4){
                    intent.setPackage(context.getPackageName());
                }

                SdkEventReporter.reportEvent(context, "460", null, "set_a000", "1", "4", null);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 30:
                DeviceInfo.isNetworkAvailable(context);
                // With no network a toast shows and the click ends. Otherwise the URL comes from
                // the same stored JSON whose iconName labelled the row, and it opens in the web
                // view only if it is not empty.
                boolean netWorkState = DeviceInfo.isNetworkAvailable(context);
                if (!netWorkState) {
                    ToastUtil.show(context, context.getString(R.string.network_unavailable));
                    return;
                }
                String iconSetting = com.galtenor.kxqp.common.PrefsHelper.getString(context,"inner_app","wx_data_move_icon_setting","");

                if (!TextUtils.isEmpty(iconSetting)) {
                    try {
                        JSONObject json = new JSONObject(iconSetting);
                        String url = json.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            Intent wxIntent = new Intent(context, AliWebViewActivity.class);
                            wxIntent.putExtra("click_url",url);
                            context.startActivity(wxIntent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 11:
                DataReporter.getInstance().newEvent().setCode(105).setAction(2).setTipId(1).build().send(context);
                intent = new Intent();
                // Tag 11 starts a share screen named by class string in this package. It starts in
                // a new task, with read URI permission granted to the receiver.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SharePreferredActivity"));
                startActivity(intent);
                break;
            case 12:
                // Tag 12 works like openPayPage but always sends the my_vip title and reports stat
                // 2. It does not report the 6, 1 or 3 stats that openPayPage does.
                ActionStatsHelper.getInstance().report(context, 2);
                DataReporter.getInstance().newEvent().setCode(105).setAction(2).setTipId(2).build().send(context);
                intent = new Intent();
                if (SwipeConfig.useNewPayVip(context)) {
                    intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
                } else {
                    intent.setClass(context, PayMoreCountsActivity.class);
                }
                intent.putExtra("title", context.getString(R.string.my_vip));
                com.galtenor.kxqp.pay.ali.PayHelper.recordVipSource();
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 19:
                ActionStatsHelper.getInstance().report(context, 4);
                intent = new Intent(context, MyTicketActivity.class);
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 21:
                Intent helpIntent = new Intent();
                helpIntent.setClass(context, HelpCenterActivity.class);
                helpIntent.setPackage(getPackageName());
                startActivity(helpIntent);
                overridePendingTransition(enterAnim, exitAnim);
                DataReporter.getInstance().newEvent().setEventName("点击【帮助与反馈】").setCode(15000).setTipId(1).build().send(context);
                break;
            case 22:
                Intent notifyIntent = new Intent(context, NoticeficationCenterActivity.class);
                startActivity(notifyIntent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 16:
                DataReporter.getInstance().newEvent().setCode(105).setAction(2).setTipId(6).build().send(context);
                // The lock event 119 is sent only when the first-installed version is 423 or
                // higher. Action 2 means lock is already enabled and action 1 means it is not.
                if (DualaidApkInfoUser.getFirstApkVersion(context) >= 423) {
                    if (PrefsHelper.getInstance().isLockEnabled(context)) {
                        DataReporter.getInstance().newEvent().setCode(119).setAction(2).setTipId(2).build().send(context);
                    } else {
                        DataReporter.getInstance().newEvent().setCode(119).setAction(1).setTipId(1).build().send(context);
                    }
                }

                // Any one of four checks gives access: lock access, full VIP, only-multi VIP or a
                // lock trial. Without access, a VIP who needs an upgrade goes through
                // VipUpgradeManager with source 4, where success opens the lock screen and failure
                // the pay page. Anyone else goes straight to the pay page.
                if (com.galtenor.kxqp.pay.ali.AesUtil.hasLockAccess(context) || CyclePayUtil.isVip(context) ||
                        CyclePayUtil.isOnlyMultiVip(context) || com.galtenor.kxqp.pay.ali.AesUtil.hasLockTrial(context)) {
                    openLockManager();
                } else {
                    // 判断是否可以升级
                    boolean isVip = PrefsHelper.getInstance().isVip(context);
                    Log.d("UserCenterActivity", "onSingleClick: vip=" + CyclePayUtil.getVipState(context, true));
                    if (isVip && CyclePayUtil.needsUpgrade(context, false)) {
                        VipUpgradeManager.getInstance().requestUpgrade(context, 4, new VipUpgradeManager.UpgradeListener() {
                            @Override
                            public void onUpgradeSuccess() {
                                openLockManager();
                            }

                            @Override
                            public void onUpgradeFailed() {
                                openPayPage("");
                            }
                        });
                    } else {
                        openPayPage("");
                    }
                }
                break;
            case 13:
                DataReporter.getInstance().newEvent().setCode(105).setAction(2).setTipId(3).build().send(context);

                Log.d("UserCenterActivity", "一键修复");
                // Shows a confirm dialog. The left button confirms the repair and the right button
                // only dismisses. The null check below covers the helper returning no dialog.
                Dialog repairDialog = CustomNoticeDialogUtil.createCheckboxTextDialog(context, true, context.getString(R.string.onekeyrepair_prop),
                        false, context.getString(R.string.reset_sure), context.getString(R.string.wont),
                        new CustomNoticeDialogUtil.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                // A new loading dialog is made for each confirmed repair and
                                // stored in the field, so onDestroy can dismiss whichever one is
                                // still showing.
                                UserCenterActivity.this.repairDialog = LoadingDialog.create();
                                UserCenterActivity.this.repairDialog.init(context);
                                UserCenterActivity.this.repairDialog.show(R.string.repairing);
                                WhiteListManager.getInstance(context).repair(context, new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        // The repair callback may not run on the main thread, so
                                        // dismissal is posted to the UI thread. Returning false
                                        // marks the message as not handled by this callback.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (UserCenterActivity.this.repairDialog != null) {
                                                    UserCenterActivity.this.repairDialog.dismiss();
                                                    UserCenterActivity.this.repairDialog.init(null);
                                                }
                                            }
                                        });
                                        return false;
                                    }
                                });
                                dialog.dismiss();
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }, false, null);
                if (repairDialog != null) {
                    repairDialog.show();
                }
                DataReporter.getInstance().newEvent().setEventName("点击【一键全部修复】").setCode(14000).setTipId(1).build().send(context);
                break;
            case 14:
                DataReporter.getInstance().newEvent().setCode(105).setAction(2).setTipId(4).build().send(context);
                openInformationCenter();
                break;
            case 15:
                // Tag 15 runs the update check. The result comes back through versionHandler with
                // the animations just set.
                checkUpdate();
                break;
            case 17:
                intent = new Intent(context, MoreSettingActivity.class);
                intent.setPackage(context.getPackageName());
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 20:
                // Marks the style entry as clicked through StyleUtil before the style settings
                // screen opens.
                StyleUtil.setStyleClicked(context, true);
                intent = new Intent(context, StyleSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 23:
                intent = new Intent();
                // Tag 23 opens SignInActivity when sign-in is enabled. Otherwise it opens the pay
                // web view on the lazy-sign page with from=sign. Event 160 action 2 is reported
                // either way.
                if (SwipeConfig.isSignInEnabled(context)) {
                    intent.setClass(context, SignInActivity.class);
                    DataReporter.getInstance().newEvent().setEventName("个人中心签到点击").setCode(119000).setAction(4).setTipId(1).build().send(context);
                } else {
                    intent.setClass(context, PayWebViewActivity.class);
                    intent.putExtra("click_url", CommonData.LAZY_SIGN_H5_URL);
                    intent.putExtra("from", "sign");
                }
                context.startActivity(intent);
                DataReporter.getInstance().newEvent().setCode(160).setAction(2).setTipId(2).build().send(context);
                break;
            case 24:
                intent = new Intent(context, AliWebViewActivity.class);
                // Tag 24 opens the mall URL in the web view. Tag 25 opens the stored gift URL, the
                // same value that decided the gift row's visibility.
                intent.putExtra("click_url", CommonData.LAZY_SIGN_MALL_URL);
                intent.putExtra("from", "mall");
                context.startActivity(intent);
                DataReporter.getInstance().newEvent().setCode(160).setAction(3).setTipId(2).build().send(context);
                break;
            case 25:
                intent = new Intent(context, AliWebViewActivity.class);
                intent.putExtra("click_url",
                        com.galtenor.kxqp.common.PrefsHelper.getString(context, "universal_file", "hw_gift_url", ""));
                context.startActivity(intent);
                break;
            case 27:
                DataReporter.getInstance().newEvent().setCode(166).setAction(1).setTipId(3).build().send(context);

                intent = new Intent(context, DataMoveActivity.class);
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 28:
                intent = new Intent();
                // The clean screen is named by class string. startActivity sits in a try block, so
                // if the component cannot be started the exception is logged and the click does
                // nothing.
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.cleanmaster.ui.SelectActivity"));
                // 微信专清设置点击
                DataReporter.getInstance().newEvent().setEventName("微信专清设置点击").setCode(74000).setAction(4).setTipId(CleanConfig.getInstance().getAdState()).setTipId(1).build().send(context);
                try {
                    startActivity(intent);
                    overridePendingTransition(enterAnim, exitAnim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 31:
                intent = new Intent(context, HighPraiseActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void checkUpdate() {
        // Shows the progress dialog before any network work. It is dismissed only when
        // versionHandler gets a message, so each path in the worker below posts what 0 or 1.
        progressDialog.show(R.string.now_check);
        try {
            // The socket factory is fetched on the calling thread and captured for the worker. It
            // is used only when the update URL starts with "https".
            SSLSocketFactory sslSocketFactory = VersionManager.getInstance().getSslSocketFactory();

            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    String path = PreloadManager.getInstance(context).getUpdateUrl();
                    Log.d("UserCenterActivity", "path = " + path);
                    HttpURLConnection conn = null;
                    HttpsURLConnection https = null;
                    try {
                        // A null path is treated as not https and then fails in new URL. That
                        // exception lands in the catch below, which posts what 0.
                        boolean hasHttps = path != null && path.startsWith("https");
                        URL url = new URL(path);
                        if (!hasHttps) {
                            conn = (HttpURLConnection) url.openConnection();
                            // Both branches use 5-second connect and read timeouts with GET. A
                            // timeout throws into the catch, which posts what 0.
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.setRequestMethod("GET");
                            conn.connect();
                        } else {
                            https = (HttpsURLConnection) url.openConnection();
                            https.setSSLSocketFactory(sslSocketFactory);
                            https.setConnectTimeout(5000);
                            https.setReadTimeout(5000);
                            https.setRequestMethod("GET");
                            https.connect();
                        }
                        InputStream input = hasHttps ? https.getInputStream() : conn.getInputStream();
                        UpdatePlan updatePlan = VersionParser.getInstance().parse(input);
                        // A null plan posts what 0 to versionHandler and returns.
                        if (updatePlan == null) {
                            Message errorMessage = new Message();
                            errorMessage.what = 0;
                            versionHandler.sendMessage(errorMessage);
                            return;
                        }
                        String serverVersionCode = updatePlan.getVersionCode();
                        updateUrl = updatePlan.getDownloadUrl();
                        versionName = updatePlan.getVersionName();
                        String md5String = updatePlan.getMd5();
                        String content = updatePlan.getContent();
                        // The MD5 is saved before the message is sent, so the update flow
                        // elsewhere can check the download against it.
                        PrefsManager.getInstance(context).putString("MD5", md5String);
                        Message message = new Message();
                        Bundle params = new Bundle();
                        params.putString("serverVersionCode", serverVersionCode);
                        if (!TextUtils.isEmpty(versionName)) {
                            params.putString("verName", versionName);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            params.putString("content", content);
                        }

                        // The size is parsed as an int and stored as a float, so "2048" becomes
                        // 2048.0. A value that does not parse is ignored, and versionHandler falls
                        // back to 0.
                        String sizeText = updatePlan.getSize();
                        if (sizeText != null && sizeText.length() > 0) {
                            try {
                                params.putFloat("size", Integer.parseInt(sizeText));
                            } catch (Exception localException) {
                            }
                        }
                        // The version name and code are saved under "mVerName" and "mVerCose"
                        // exactly as spelled, so any reader must use the same keys.
                        PrefsManager.getInstance(context).putString("mVerName", versionName);
                        PrefsManager.getInstance(context).putString("mVerCose", serverVersionCode);
                        message.setData(params);
                        message.what = 1;
                        versionHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 0;
                        versionHandler.sendMessage(message);
                    } finally {
                        // Only one of the two connections is ever opened, so at most one
                        // disconnect runs.
                        if (conn != null) {
                            conn.disconnect();
                        }
                        if (https != null) {
                            https.disconnect();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据登陆状态显示已登录或未登录界面
     */
    private void updateLoginState(boolean isLogin) {
        if (editIconText != null) {
            editIconText.setText(isLogin ? R.string.user_edit : R.string.user_unlogin);
            editIconText.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
        if (editIconBgView != null) {
            editIconBgView.setImageResource(isLogin ? R.drawable.icon_login_edit : R.drawable.icon_unlogin_edit);
            editIconBgView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
    }

    private void showTicketInfo(MyTicketBean ticketBean) {
        // The ticket URL, the server's current time and the end time come from the bean. dueTime
        // is their difference in whatever unit the server uses.
        String idValue = ticketBean.getUrl();
        long time = ticketBean.getCurrentTime();
        long expireTime = ticketBean.getEndTime();
        long dueTime = expireTime - time;
        boolean cleanTicket = false;
        List<ActivityTicketBean> ticketsList = ticketBean.getTicketList();
        if (ticketsList != null) {
            Log.d("UserCenterActivity", "ticketsList size = " + ticketsList.size());
            // One ticket about to expire is enough. The loop stops there and the "will lose" text
            // wins over the other two cases.
            for (int i = 0; i < ticketsList.size(); i++) {
                ActivityTicketBean ticketBean2 = ticketsList.get(i);
                if (ticketBean2 != null) {
                    if (ticketBean2.isAboutToExpire()) {
                        cleanTicket = true;
                        break;
                    }
                }
            }
        }
        Log.d("UserCenterActivity", "url = " + idValue);
        if (cleanTicket) {
            if (ticketDetailText != null) {
                ticketDetailText.setText(R.string.ticket_will_lose);
            }
        } else {
            // With no URL, or an end time not after the current time, the detail is blanked. For
            // example, current 1000 and end 900 give -100, which is 0 or less, so the text is
            // blank. Otherwise the join prompt shows.
            if (TextUtils.isEmpty(idValue) || dueTime <= 0) {
                //无可用票
                ticketDetailText.setText("");
            } else {
                if (ticketDetailText != null) {
                    ticketDetailText.setText(R.string.join_for_ticket);
                }
            }
        }
    }

    private void requestTicketInfo() {
        // Without a network the ticket text keeps its last value and no request or toast happens.
        boolean isNetWorkActive = DeviceInfo.isNetworkAvailable(context);
        if (!isNetWorkActive) {
            return;
        }

        // Reopens "USERINFO" in multi-process mode on API 11 and later so it reads values written
        // by other processes. Empty base params show a server-error toast and stop.
        SharedPreferences preferences = getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String jsonStr = BaseParamsUtil.getInstance().getBaseParams(preferences, context);
        Log.d("UserCenterActivity", "requestParams = " + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            ToastUtil.show(context, context.getString(R.string.server_exception));
            return;
        }

        // The JSON params are encrypted before they are posted to the ticket URL. The reply is
        // decrypted and parsed by the same routine MyTicketActivity uses, so both screens read
        // tickets the same way.
        String encryptString = AesUtil.encrypt(jsonStr);
        Log.d("UserCenterActivity", "content = " + encryptString);
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, encryptString, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String str) {
                Log.d("UserCenterActivity", "response = " + str);

                if (!TextUtils.isEmpty(str)) {
                    try {
                        String keyStr = CommonData.AESKey;
                        // The reply is decrypted with CommonData.AESKey. Parse or decrypt failures
                        // are only logged.
                        String deResposne = AesUtil.decrypt(str, keyStr, "utf-8");
                        MyTicketBean ticketBean = MyTicketActivity.parseTicketBean(deResposne);
                        showTicketInfo(ticketBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("UserCenterActivity", "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String s) {
                // A failed request is only logged. The ticket text keeps its last value and no
                // toast shows.
                Log.d("UserCenterActivity", "onfalied = " + s);
                Log.d("UserCenterActivity", context.getString(R.string.server_exception));
            }
        });
    }

    private void updateDueTime() {
        // Both values are stored under keys that start with the current user id, so each account
        // keeps its own due days and expiry flag. A missing key reads as 0.
        int dueTime = userPrefs.getInt(PrefsHelper.getInstance().getUserId(context)+"DUE_321_TIME", 0);
        int hasExpiration = userPrefs.getInt(PrefsHelper.getInstance().getUserId(context)+"HASEXPIRATION", 0);
        Log.d("UserCenterActivity", "dueTime = " + dueTime + ", hasExpiration = " + hasExpiration);
        // A non-VIP whose stored VIP state is 4 gets the has-due text, whatever the stored numbers
        // are. Otherwise a zero due-day count or expiry flag hides the line. Any other case shows
        // the count plus the least_day string, so 5 becomes "5" followed by that string.
        if(!CyclePayUtil.isVip(context) && PrefsHelper.getInstance().getVipState(context) == 4){
            expirationText.setVisibility(View.VISIBLE);
            expirationText.setText(R.string.has_due_time);
        }else if(dueTime == 0 || hasExpiration == 0){
            expirationText.setVisibility(View.GONE);
            expirationText.setText("");
        }else{
            expirationText.setVisibility(View.VISIBLE);
            String leastDay = context.getString(R.string.least_day);
            expirationText.setText(dueTime + leastDay);
        }
    }

    @Override
    protected void onResume() {
        // Sign-in mode turns off both sign-in and reward checks before super.onResume, so the base
        // class sees the change when it resumes.
        if (SwipeConfig.isSignInEnabled(context)) {
            setSignInCheckEnabled(false);
            setRewardCheckEnabled(false);
        }
        Log.d("UserCenterActivity", "onResume: ");
        super.onResume();

        // Page id 3 is shared with onPause, so each resume and pause pair is tracked as one visit
        // to this screen.
        PageTracker.resume(3);

        //处理顶部颜色
        if (SwipeConfig.isSignInEnabled(context)) {
            // Sign-in mode paints the top bars and the status bar with the sign-in drawable.
            // Otherwise the top bar takes the themed title background.
            ViewUtil.findView(R.id.main_top, this).setBackgroundResource(R.drawable.bg_sign_in_status_bar);
            ViewUtil.findView(R.id.top, this).setBackgroundResource(R.drawable.bg_sign_in_status_bar);
            setStatusBarBackground(context, getResources().getDrawable(R.drawable.bg_sign_in_status_bar));
        } else {
            ViewUtil.setBackground((View) ViewUtil.findView(R.id.main_top, this), BlueThemeUtil.getDrawable(context, "add_title_bg"), "main_top");
        }

        //处理ic_open_vip颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_open_vip, this), BlueThemeUtil.getDrawable(context, "open_vip"), "ic_open_vip");

        //处理ic_my_vip颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_my_vip, this), BlueThemeUtil.getDrawable(context, "open_vip"), "ic_my_vip");

        //处理ic_multi颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_multi, this), BlueThemeUtil.getDrawable(context, "icon_multi_user_center"), "ic_multi");

        //处理ic_my_ticket颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_my_ticket, this), BlueThemeUtil.getDrawable(context, "icon_ticket"), "ic_my_ticket");

        //处理ic_share_prize颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_share_prize, this), BlueThemeUtil.getDrawable(context, "share_prize"), "ic_share_prize");

        //处理ic_share_friend颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_share_friend, this), BlueThemeUtil.getDrawable(context, "share_prize"), "ic_share_friend");

        //处理ic_lock_manager颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_lock_manager, this), BlueThemeUtil.getDrawable(context, "icon_center_lock"), "ic_lock_manager");

        //处理ic_task_manager颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_task_manager, this), BlueThemeUtil.getDrawable(context, "cache_manager"), "ic_task_manager");

        //处理ic_one_key_repair颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_one_key_repair, this), BlueThemeUtil.getDrawable(context, "icon_no_key_repair"), "ic_one_key_repair");

        //处理ic_more_settings颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_more_settings, this), BlueThemeUtil.getDrawable(context, "more_setting"), "ic_more_settings");

        //处理ic_switch_style颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_switch_style, this), BlueThemeUtil.getDrawable(context, "ic_style"), "ic_switch_style");

        //处理ic_update颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_update, this), BlueThemeUtil.getDrawable(context, "usercenter_update"), "ic_update");

        //处理ic_update_multi颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_update_multi, this), BlueThemeUtil.getDrawable(context, "usercenter_update"), "ic_update_multi");

        //处理ic_help_feedback颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_help_feedback, this), BlueThemeUtil.getDrawable(context, "ic_help_feedback"), "ic_help_feedback");

        //处理ic_about_multi颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_about_multi, this), BlueThemeUtil.getDrawable(context, "about_multi"), "ic_about_multi");

        //处理ic_sign颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_sign, this), BlueThemeUtil.getDrawable(context, "sign"), "ic_sign");

        //处理ic_mall颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_mall, this), BlueThemeUtil.getDrawable(context, "mall"), "ic_mall");

        //处理ic_hw_gift颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_hw_gift, this), BlueThemeUtil.getDrawable(context, "lb"), "ic_hw_gift");

        //处理ic_data_move颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_data_move, this), BlueThemeUtil.getDrawable(context, "ic_data"), "ic_data_move");

        //处理ic_wx_data_move颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_wx_data_move, this), BlueThemeUtil.getDrawable(context, "ic_data"), "ic_wx_data_move");

        //处理ic_high_praise颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_high_praise, this), BlueThemeUtil.getDrawable(context, "icon_high_praise"), "ic_high_praise");

        //处理隐私设置图标
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.icon_privacy_setting, this), BlueThemeUtil.getDrawable(context, "icon_privacy_setting"), "icon_privacy_setting");

        // The engine row uses a compound drawable on its text view instead of an ImageView, so it
        // is themed here separately, with the item arrow on the right.
        Drawable drawable = BlueThemeUtil.getDrawable(context, "icon_independent_engine");
        TextView tvIndependentEngineManager = (TextView) findViewById(R.id.tv_independent_engine);
        tvIndependentEngineManager.setCompoundDrawablesWithIntrinsicBounds(
                drawable, null, getResources().getDrawable(R.drawable.item_arrow), null);

        if (SwipeConfig.isUserGuideEnabled(this)) {
            //处理ic_user_guide_picture颜色
            ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_user_guide_picture, this), BlueThemeUtil.getDrawable(context, "user_guide_icon"), "ic_user_guide_picture");
        }

        //处理iv_wechat_clean颜色
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.iv_wechat_clean, this), BlueThemeUtil.getDrawable(context, "icon_wechat_clean"), "iv_wechat_clean");

        // 登陆状态
        boolean isLogin = PrefsHelper.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
        SharedPreferences alipayPreference = context.getSharedPreferences("alipay",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String userId = PrefsHelper.getInstance().getUserId(context);
        String shareSignKey = "share_sign" + userId;
        // The share-sign value is read from the "alipay" preferences under "share_sign" plus the
        // user id, and -1 means missing. The value 12 swaps the share-prize row for share-friend
        // in both login branches.
        int shareSignValue = alipayPreference.getInt(shareSignKey, -1);
        // The ticket request starts before the login views are filled in. Its reply updates only
        // the ticket detail text, so the order between them does not matter.
        requestTicketInfo();
        updateLoginState(isLogin);
        // 已登录状态
        if (isLogin) {
            // Tag 9 makes the avatar and user-info area open the edit screen. The logged-out
            // branch uses 10, which opens login.
            avatarView.setTag(9);
            if (userInfoView != null) {
                userInfoView.setTag(9);
            }
            // 头像设置
            Bitmap bitmap = PhotoHelper.decodeBitmap(PhotoHelper.getPhotoDir(context) + File.separator + "usericon" + userId, 400, 400);
            if (bitmap != null) {
                Log.d("UserCenterActivity", "头像已存在，直接设置");
                avatarView.setImageBitmap(PhotoHelper.scaleBitmap(bitmap, 400, 400, 0, 0));
            } else {
                avatarView.setImageResource(R.drawable.icon_login);
            }

            if (sexIconView != null) {
                int sex = PrefsHelper.getInstance().getInt(userPrefs, CommonData.USER_SEX);
                // Sex 1 shows the male badge and 2 the female badge. Any other value, including
                // unset, hides the badge.
                if (sex == 1) {
                    sexIconView.setVisibility(View.VISIBLE);
                    sexIconView.setImageResource(R.drawable.man_superscript);
                } else if (sex == 2) {
                    sexIconView.setVisibility(View.VISIBLE);
                    sexIconView.setImageResource(R.drawable.woman_superscript);
                } else {
                    sexIconView.setVisibility(View.GONE);
                }
            }

            String userName = PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_NICKNAME);
            if (!TextUtils.isEmpty(userName)) {
                userNameText.setText(PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_NICKNAME));
            } else {
                String phoneNumber = PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    StringBuilder nameBuilder = new StringBuilder();
                    // With no nickname the phone number is masked: the first three characters
                    // stay, "****" replaces indexes 3 to 6, and the rest follows. "12345678901"
                    // shows as "123****8901". With no phone either, the generic logged-in text
                    // shows.
                    nameBuilder.append(phoneNumber.substring(0, 3));
                    nameBuilder.append("****");
                    nameBuilder.append(phoneNumber.substring(7));
                    userNameText.setText(nameBuilder.toString());
                } else {
                    userNameText.setText(R.string.has_login);
                }
            }
            // 开通会员页面
            if (PrefsHelper.getInstance().getVipState(context) <= 0 && !CyclePayUtil.isCyclePaying(context)) {
                openVipLayout.setVisibility(View.VISIBLE);
            } else {
                openVipLayout.setVisibility(View.GONE);
            }

            // 分享领取红包
            if (shareSignValue == 12) {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            } else {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            }

            // 我的会员
            if ((PrefsHelper.getInstance().getVipState(context) <= 0 && !CyclePayUtil.isCyclePaying(context)) || !com.galtenor.kxqp.pay.ali.AesUtil.isPayEnabled(context)) {
                myVipLayout.setVisibility(View.GONE);
            } else {
                myVipLayout.setVisibility(View.VISIBLE);
            }

            String phoneNumber = PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            if (accountSettingView != null) {
                if (TextUtils.isEmpty(phoneNumber)) {
                    // The account-setting mark shows only when no phone number is stored.
                    accountSettingView.setVisibility(View.VISIBLE);
                } else {
                    accountSettingView.setVisibility(View.GONE);
                }
            }
            updateDueTime();
            // Logged-in users never see the gift row, whatever initViews decided.
            if (hwGiftLayout != null) {
                hwGiftLayout.setVisibility(View.GONE);
            }
        } else {
            avatarView.setImageResource(R.drawable.icon_unlogin);
            userNameText.setText(R.string.user_unlogin);
            avatarView.setTag(10);
            if (userInfoView != null) {
                userInfoView.setTag(10);
            }
            sexIconView.setVisibility(View.GONE);

            // Logged out, with guest VIP enabled, the open-VIP row follows the stored VIP state.
            // Without guest VIP it follows only whether pay is enabled.
            boolean isHost = ChannelInfo.isGuestVipEnabled(context);
            if (isHost) {
                if (PrefsHelper.getInstance().getVipState(context)  <= 0) {
                    openVipLayout.setVisibility(View.VISIBLE);
                } else {
                    openVipLayout.setVisibility(View.GONE);
                }
            } else {
                if (com.galtenor.kxqp.pay.ali.AesUtil.isPayEnabled(context)) {
                    openVipLayout.setVisibility(View.VISIBLE);
                } else {
                    openVipLayout.setVisibility(View.GONE);
                }
            }

            // 分享领取红包
            if (shareSignValue == 12 || !com.galtenor.kxqp.pay.ali.AesUtil.isPayEnabled(context)) {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            } else {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            }

            if (ChannelInfo.isGuestVipEnabled(context) && PrefsHelper.getInstance().getVipState(context) > 0){
                myVipLayout.setVisibility(View.VISIBLE);
            }else{
                myVipLayout.setVisibility(View.GONE);
            }


            //账号设置logo
            if (accountSettingView != null) {
                accountSettingView.setVisibility(View.GONE);
            }

            // Only guest-VIP builds show the due-time line to logged-out users. Otherwise it keeps
            // its last state.
            if (ChannelInfo.isGuestVipEnabled(context)) {
                updateDueTime();
            }

            if (hwGiftLayout != null) {
                // Logged out, the gift row follows just the switch and the stored URL, without the
                // VIP check initViews applied.
                if (com.galtenor.kxqp.common.PrefsHelper.getInt(context, "universal_file", "hw_gift_switch", 0) != 1 ||
                        TextUtils.isEmpty(com.galtenor.kxqp.common.PrefsHelper.getString(context, "universal_file", "hw_gift_url", ""))) {
                    hwGiftLayout.setVisibility(View.GONE);
                } else {
                    hwGiftLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // The badge priority is full VIP, then no-ad VIP, then only-multi VIP. The first check
        // that holds picks the icon, and with none the badge hides.
        if (CyclePayUtil.isVip(context) || CyclePayUtil.isNoAdVip(context) || CyclePayUtil.isOnlyMultiVip(context)) {
            if (CyclePayUtil.isVip(context)) {
                vipIconView.setImageResource(R.drawable.vip_icon);
            } else if (CyclePayUtil.isNoAdVip(context)) {
                vipIconView.setImageResource(R.drawable.vip_no_ad_icon);
            } else if (CyclePayUtil.isOnlyMultiVip(context)) {
                vipIconView.setImageResource(R.drawable.vip_only_multi_icon);
            }
            vipIconView.setVisibility(View.VISIBLE);
        } else {
            vipIconView.setVisibility(View.GONE);
        }

        if (!com.galtenor.kxqp.pay.ali.AesUtil.hasLockAccess(context) && !CyclePayUtil.isVip(context)
                && !CyclePayUtil.isOnlyMultiVip(context)) {
            com.galtenor.kxqp.pay.ali.AesUtil.hasLockTrial(context);
        }

        // The lock row shows regardless of VIP state. Access is checked only when it is clicked.
        lockManagerLayout.setVisibility(View.VISIBLE);

        // The dot shows when the last check found a newer version that was not ignored. It hides
        // when no newer version was found. With a newer version that was ignored, its visibility
        // is left as it was.
        boolean isNewVersion = PrefsManager.getInstance(context).getBoolean("isNewVersion", false);
        if (notificationImgView != null) {
            if (isNewVersion) {
                Boolean isIgnore = PrefsManager.getInstance(context).getBoolean("update_ignore", false);
                Log.d("UserCenterActivity", "ignore = " + isIgnore);
                if (!isIgnore) {
                    notificationImgView.setVisibility(View.VISIBLE);
                }
            } else {
                notificationImgView.setVisibility(View.GONE);
            }
        }

        if (SwipeConfig.isStyleSwitchEnabled(context)) {
            String defaultString = StyleUtil.getStyleKey(SwipeConfig.getStyle(context));
            styleNameText.setText(ResourceUtil2.getString(context, defaultString));
        }

        if (updateMultiView != null) {
            updateMultiView.setVisibility(View.GONE);
        }

        // Asks the server for the high-praise entry each time the screen resumes. The reply is
        // parsed with Gson into a generic ResponseData, and any parse or field error is only
        // logged.
        VersionManager.getInstance().requestHighPraise(context, 0, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("UserCenterActivity", "onSuccess: response=" + response);
                try {
                    Gson gson = new Gson();
                    ResponseData<HighPraiseBean> data = gson.fromJson(response,
                            new TypeToken<ResponseData<HighPraiseBean>>(){}.getType());
                    if (data.code == 1) {
                        HighPraiseBean bean = data.data;
                        if (bean != null) {
                            boolean privacyStatus =
                                    com.galtenor.kxqp.common.PrefsHelper.getBoolean(context,
                                            "app_info", "privacy_setting_status", true);
                            // The entry hides once the switch is "1" and isGet is 4, or when the
                            // stored privacy status is false. The status defaults to true. An
                            // English locale uses the English entry name, and any other locale the
                            // default name.
                            boolean isHighPraise = TextUtils.equals(bean.getShowSwitch(), "1") && bean.getIsGet() == 4;
                            highPraiseLayout.setVisibility(!isHighPraise && privacyStatus ? View.VISIBLE : View.GONE);
                            boolean isEnglish =
                                    TextUtils.equals(Locale.getDefault().getLanguage(), Locale.ENGLISH.getLanguage());
                            highPraiseText.setText(isEnglish ? bean.getEnterNameEn() : bean.getEnterName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d("UserCenterActivity", "onFailed: info=" + info);
            }
        });

        // Engine visibility is decided last, on every resume, so it follows changes made while the
        // user was away.
        independentEngineView.setVisibility(MultiPayHelper.isEngineEnabled(context, false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same page id 3 as onResume's PageTracker.resume.
        PageTracker.pause(this, 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        // Dismisses and releases any loading dialog still showing, the repair one and the
        // update-check one. A repair callback that arrives later still checks for null before
        // dismissing.
        if (repairDialog != null) {
            repairDialog.dismiss();
            repairDialog.init(null);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.init(null);
        }

    }
}

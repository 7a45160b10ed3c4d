package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.SmtCntService;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.appmanager.AppInfoManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.pay.ali.AesUtil;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayMoreCountsActivity;
import com.galtenor.kxqp.pay.share.ShareManager;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.view.MyToggleButton;
import com.galtenor.kxqp.util.ComponentUtil;
import com.galtenor.kxqp.util.DevModeHelper;
import com.galtenor.kxqp.util.FreeFlagChecker;
import com.galtenor.kxqp.util.ImageLoader;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.UserConfig;
import com.galtenor.kxqp.widget.CustomToggleButton;

/**
 * 更多设置界面
 */
public class MoreSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout privateLayout;
    private MyToggleButton privateToggle;
    private Context context;

    private MyToggleButton activityResultToggle;

    private MyToggleButton assistiveTouchToggle;
    private RelativeLayout assistiveTouchLayout;
    private RelativeLayout speedModeLayout;
    private RelativeLayout noticeCenterLayout;
    private int slideInAnim;
    private int slideOutAnim;
    private ImageView backIcon;

    private RelativeLayout dataMoveLayout;
    private TextView speedModeText;
    private boolean speedModeOn = true;
    private int privateMode;
    private long[] clickTimes = new long[2];
    private CustomToggleButton streamAdSwitch;
    private CustomToggleButton streamAdImgSwitch;
    private RelativeLayout backupAppLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_more_setting, null);
        setContentView(contentView);
        initView();
        initData();
    }

    private void initView() {
        this.context = this;

        LinearLayout scrollView = findViewById(R.id.first_manager_layout);
        privateLayout = (RelativeLayout) findViewById(R.id.set_private);
        privateLayout.setOnClickListener(this);
        privateToggle = (MyToggleButton) findViewById(R.id.private_toggle);
        // The row's click handler does the toggling and saving. The toggle itself must not take
        // taps, or one tap would flip it twice.
        privateToggle.setClickable(false);

        privateMode = UserConfig.getInstance().getPrivateMode(context);
        // -1 means the mode was never set. Only in that case does VIP status turn it on by
        // default.
        if (privateMode == -1 && CyclePayUtil.isVip(context)) {
            // 未设置过时，会员默认开启隐私模式
            privateMode = 1;
        }
        // Flips the toggle only for 1, so the toggle starts in its off state here.
        if (privateMode == 1) {
            privateToggle.toggle();
        }

        assistiveTouchLayout = (RelativeLayout) findViewById(R.id.assistive_touch);
        assistiveTouchLayout.setOnClickListener(this);
        assistiveTouchToggle = (MyToggleButton) findViewById(R.id.assistive_touch_toggle);
        assistiveTouchToggle.setSpKey("assistive_touch");
        // Same as the private toggle: only the row click flips and saves this switch.
        assistiveTouchToggle.setClickable(false);
        boolean isFtOpen = isFloatWindowSwitchOn(context);
        if (isFtOpen) {
            // toggle() flips the state, so this guard keeps an already-on switch from being turned
            // off.
            if (!assistiveTouchToggle.isOn()) {
                assistiveTouchToggle.toggle();
            }
        }

        speedModeLayout = (RelativeLayout) findViewById(R.id.rl_speed_mode);
        speedModeLayout.setOnClickListener(this);

        noticeCenterLayout = (RelativeLayout) findViewById(R.id.rl_notice_center);
        noticeCenterLayout.setOnClickListener(this);
        slideInAnim = R.anim.slide_left_in;
        slideOutAnim = R.anim.slide_left_out;
        backIcon = (ImageView) findViewById(R.id.more_setting_iv_back);
        backIcon.setOnClickListener(this);

        speedModeText = (TextView) findViewById(R.id.speed_mode_show);
        dataMoveLayout = (RelativeLayout) findViewById(R.id.rl_data_move);
        // This row is always hidden here, though it keeps its click listener.
        dataMoveLayout.setVisibility(View.GONE);
        dataMoveLayout.setOnClickListener(this);

        backupAppLayout = findViewById(R.id.backup_app_item_setting);
        backupAppLayout.setOnClickListener(this);

        View streamAd = findViewById(R.id.rl_stream_ad);
        View streamAdImg = findViewById(R.id.rl_stream_ad_img);
        View split = findViewById(R.id.view_split);
        if (ShareManager.getInstance().isStreamAdVisible(context)) {
            streamAd.setVisibility(View.VISIBLE);
            streamAdImg.setVisibility(View.VISIBLE);
        } else {
            streamAd.setVisibility(View.GONE);
            streamAdImg.setVisibility(View.GONE);
        }
        streamAdSwitch = findViewById(R.id.stream_ad_switch);
        // Non-paying users always see the stream ad switch as on. The stored value is read only
        // for paying users and is kept per user id.
        boolean isPayUser = AesUtil.isPaid(context) || CyclePayUtil.isVip(context) || CyclePayUtil.isCyclePaying(context);
        boolean streamAdOn;
        if (isPayUser) {
            streamAdOn = PrefsHelper.getBoolean(context, "jrttStream", "stream_ad_status" + UserConfig.getInstance().getUserId(context), false);
        } else {
            streamAdOn = true;
        }
        if (streamAdOn) {
            // The exposure event is reported every time the screen opens with the switch shown as
            // on.
            DataReporter.getInstance().newEvent().setSubType(64000).setPosition(17).asExposure().report(this);
        }
        streamAdSwitch.setToggleIndrect(streamAdOn);
        streamAdSwitch.setOnSwitchButtonClickListener(new CustomToggleButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(CustomToggleButton btn, boolean on) {
                // Payment status is checked again at click time, so a purchase made while this
                // screen stays open takes effect without reopening it.
                boolean isPayUser = AesUtil.isPaid(context) || CyclePayUtil.isVip(context) || CyclePayUtil.isCyclePaying(context);
                if (isPayUser) {
                    PrefsHelper.putBoolean(context, "jrttStream", "stream_ad_status" + UserConfig.getInstance().getUserId(context), on);
                    Intent intent = new Intent();
                    // The action is prefixed with the package name, so it only matches receivers
                    // that listen for this app's action.
                    intent.setAction(context.getPackageName() + ".streamAd");
                    intent.putExtra("streamAdStatus", on);
                    context.sendBroadcast(intent);
                } else {
                    // A non-paying user cannot turn the ads off. The switch is put back to on and
                    // the pay page opens instead.
                    btn.setToggleIndrect(true);
                    String toastMsg = ResourceUtil2.getString(context, R.string.stream_close_for_number);
                    openPayPage(toastMsg);
                }
            }
        });
        streamAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streamAdSwitch.performToggle();
            }
        });

        CustomToggleButton statusToggle = findViewById(R.id.status_switch);
        Boolean notificationStatus = PrefsHelper.getBoolean(context, "vmUpdate", "notification_status", true);
        Log.d("MoreSettingActivity", "initView: notificationStatus = " + notificationStatus);
        statusToggle.setToggle(notificationStatus);
        statusToggle.setOnSwitchButtonClickListener(new CustomToggleButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(CustomToggleButton btn, boolean on) {
                Log.d("MoreSettingActivity", "callBack: " + on);
                // Both services get the same action and the new state in "open".
                Intent intent = new Intent(context.getPackageName() + ".aciont.stop.foreground.notification");
                intent.setClass(context, SmtServService.class);
                intent.putExtra("open", on);
                context.startService(intent);

                Intent intent1 = new Intent(context.getPackageName() + ".aciont.stop.foreground.notification");
                intent1.setClass(context, SmtCntService.class);
                intent1.putExtra("open", on);
                context.startService(intent1);

                // Storage writes run off the main thread. The switch has already changed on
                // screen, so the saved value can lag for a moment.
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        AppInfoManager.getInstance().setNotificationStatus(on ? 1 : 0);
                        PrefsHelper.putBoolean(context, "vmUpdate", "notification_status", on);
                    }
                });
            }
        });

        streamAdImgSwitch = findViewById(R.id.stream_ad_switch_img);
        // Unlike the stream ad switch, the image switch is not tied to payment and defaults to on.
        Boolean streamAdOnImg = PrefsHelper.getBoolean(context, "jrttStream", "stream_ad_status_img" + UserConfig.getInstance().getUserId(context), true);
        streamAdImgSwitch.setToggleIndrect(streamAdOnImg);
        streamAdImgSwitch.setOnSwitchButtonClickListener(new CustomToggleButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(CustomToggleButton btn, boolean on) {
                PrefsHelper.putBoolean(context, "jrttStream", "stream_ad_status_img" + UserConfig.getInstance().getUserId(context), on);
            }
        });

        View activieAppItem = findViewById(R.id.activie_app_item);
        // 更多设置-应用自启动显示控制
        activieAppItem.setVisibility(SwipeConfig.isAutoActiveVisible(context)? View.VISIBLE:View.GONE);
        activieAppItem.setOnClickListener(this);

        View changeAppItem = findViewById(R.id.change_app_icon);
        boolean check1 = ComponentUtil.getComponentState(context, "com.galtenor.kxqp.ui.Launcher_SubChId_24") == 1;
        boolean check2 = ComponentUtil.getComponentState(context, "com.galtenor.kxqp.ui.LauncherCalculator") == 1;
        // The icon-change row is shown only when at least one of the two alternate launcher
        // components reports state 1.
        if (!check1 && !check2) {
            changeAppItem.setVisibility(View.GONE);
        } else {
            // 是否是三星或魅族
            boolean uiAbove = "samsung".equalsIgnoreCase(DeviceInfo.getManufacturer()) || "samsung".equalsIgnoreCase(DeviceInfo.getBrand())
                    || "meizu".equalsIgnoreCase(DeviceInfo.getBrand());
            // The row can be hidden here, but its listener and the icon preload below still run.
            if (ComponentUtil.isIconChangeDisabled(context) || !SwipeConfig.isChangeIconEnabled() || uiAbove) {
                changeAppItem.setVisibility(View.GONE);
            }
            changeAppItem.setOnClickListener(this);
            // 预载图标
            ThreadUtil.runInPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageLoader.with(SwipeConfig.getContext()).downloadOnly()
                                .load("https://images.example/app_img/71/1608605073126530.png").submit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // 导入微信设置：默认打开
        Boolean status = PrefsHelper.getBoolean(context, "user_phone_info", "switch_import_wx", true);
        CustomToggleButton switchImportWx = findViewById(R.id.import_wx_switch);
        switchImportWx.setToggle(status);
        switchImportWx.setOnSwitchButtonClickListener(new CustomToggleButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(CustomToggleButton btn, boolean on) {
                PrefsHelper.putBoolean(context, "user_phone_info", "switch_import_wx", on);
            }
        });

        View wework = findViewById(R.id.rl_wework);
        wework.setVisibility(DevModeHelper.isWeworkCleanVisible(context) ? View.VISIBLE : View.GONE);
        wework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MoreSettingActivity", "onClick: wework clean");
                // The user count is read once on the main thread, before the dialog opens.
                int vaCount = PlatSdk.getUserCount(context);
                // 显示进度条
                LoadingDialog loading = LoadingDialog.getInstance();
                loading.init(MoreSettingActivity.this.context);
                loading.show(R.string.checking);
                // 遍历userId， 清除企业微信
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Ids from 0 through vaCount are all cleaned, inclusive. A count of 3
                        // means four passes: 0, 1, 2 and 3.
                        for (int userId = 0; userId <= vaCount; userId++) {
                            DevModeHelper.cleanWework(context, userId);
                        }
                        //提示 + 关闭进度条
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, R.string.clean_complete);
                                loading.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    private void saveFloatWindowSwitch(Context context, boolean on) {
        PrefsHelper.putBoolean(context, "launch_float_window", "launch_float_window_switch_boolean", on);
    }

    private void openPayPage(String toastMsg) {
        // With the dialog setting, the dialog is shown. Otherwise a pay screen opens only if the
        // channel allows payment, and nothing happens when it does not.
        if (SwipeConfig.useVipDialog(context)) {
            FreeFlagChecker.getInstance(context).showPayDialog(MoreSettingActivity.this, 6, null);
        } else {
            if (AesUtil.isPayEnabled(context)) {
                Intent intent;
                if (SwipeConfig.useNewPayVip(context)) {
                    intent = new Intent(context, NewPayVipActivity.class);
                } else {
                    intent = new Intent(context, PayMoreCountsActivity.class);
                }
                startActivity(intent);
            }
        }
    }

    private boolean isFloatWindowSwitchOn(Context context) {
        // The floating window switch defaults to on when nothing has been saved.
        return PrefsHelper.getBoolean(context, "launch_float_window", "launch_float_window_switch_boolean", true);
    }

    private void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSpeedModeText();
    }

    private void refreshSpeedModeText() {
        boolean on = isSpeedModeEnabled(context);
        // speedModeOn starts as true, so on the first resume the text is only set when the mode is
        // off. If the mode is on, the text from the layout stays. After that, the text is
        // rewritten only when the stored state changes. For example, true XOR false sets the
        // "disable" string.
        if (speedModeOn ^ on) {//初始化时或者状态改变时
            String toggle = null;
            if (on) {
                toggle = ResourceUtil2.getString(context, R.string.first_enable);
            } else {
                toggle = ResourceUtil2.getString(context, R.string.disable);
            }
            if (toggle != null) {
                speedModeText.setText(toggle);
                speedModeOn = on;

            }
        }
    }

    private boolean isSpeedModeEnabled(Context context) {
        // MODE_MULTI_PROCESS exists only from API 11. It makes the value be re-read from the file,
        // so changes written by another process are seen.
        return context.getSharedPreferences("settings",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getBoolean("speed_mode_on", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoreSettingActivity", "requestCode" + requestCode + " resultCode:_" + resultCode);
        // A successful result for request 1001 can only turn the toggle on. It never turns it off.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (!activityResultToggle.isOn()) {
                    activityResultToggle.toggle();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 防止快速重复点击
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        // Drops a click that comes within 300 ms of the one before, on any row. The rejected click
        // still moves the window forward. With clicks at 1000, 1250 and 1400 ms, the last two are
        // both dropped, because each is compared with the click just before it.
        if (clickTimes[1] - clickTimes[0] < 300) return;

        Intent intent = null;
        // The back button and the toggle rows return early. Unknown ids return in the last branch,
        // so intent is never null when startActivity runs.
        if (id == R.id.more_setting_iv_back) {
            MoreSettingActivity.this.finish();
            return;
        } else if (id == R.id.set_private) {
            DataReporter.getInstance().newEvent().setBaseType(105).setSubType(2).asPrivacyClick().report(context);
            privateToggle.toggle();
            if (privateToggle.isOn()) {
                UserConfig.getInstance().setPrivateMode(context, 1);
            } else {
                UserConfig.getInstance().setPrivateMode(context, 0);
            }
            return;
        } else if (id == R.id.assistive_touch) {
            assistiveTouchToggle.toggle();
            saveFloatWindowSwitch(this, assistiveTouchToggle.isOn());
            return;
        } else if (id == R.id.rl_speed_mode) {
            DataReporter.getInstance().newEvent().setBaseType(105).setSubType(2).asSpeedModeClick().report(context);
            intent = new Intent(this, SpeedModeActivity.class);

        } else if (id == R.id.rl_notice_center) {
            intent = new Intent(context, NoticeficationCenterActivity.class);
        } else if (id == R.id.rl_data_move) {
            DataReporter.getInstance().newEvent().setBaseType(166).setSubType(1).asDataMoveClick().report(context);
            intent = new Intent(context, DataMoveActivity.class);
        } else if (id == R.id.activie_app_item) {
            intent = new Intent(context, AppAutoActiveActivity.class);
        } else if (id == R.id.backup_app_item_setting) {
            intent = new Intent(context, BackupAppItemListActivity.class);
        } else if (id == R.id.change_app_icon) {
            intent = new Intent(context, ChangeAppIconActivity.class);
        } else {
            return;
        }

        startActivity(intent);
        // The slide animation is applied to every screen opened from here.
        overridePendingTransition(slideInAnim, slideOutAnim);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Broadcasts only when the stored private mode differs from the value captured when the
        // screen was built. A VIP who never set the mode enters with 1 while storage still holds
        // -1, so leaving without a tap still sends the broadcast.
        if (privateToggle != null && privateToggle.getState() != -1) {
            if (privateMode != UserConfig.getInstance().getPrivateMode(context)) {
                Intent intent = new Intent(context.getPackageName() + ".action.switch.button");
                intent.putExtra("behavior", 3);
                context.sendBroadcast(intent);
            }
        }
    }
}

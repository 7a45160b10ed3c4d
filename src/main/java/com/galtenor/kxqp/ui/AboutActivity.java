/*
 * Runs the About screen: it shows the installed version, links to contact, help, rating, the
 * service and privacy pages and a QR code or the website, and checks for a newer build. An update
 * check shows a progress dialog, then fetches and parses an update plan on a worker thread, stores
 * its name, code and MD5 in preferences and hands the result to messageHandler on the main thread.
 * That handler compares versions and either shows the update dialog plus a "new version" badge or
 * a toast; accepting the update registers the download receiver and starts the install with
 * downloadUrl. Badge visibility depends on the preference keys isNewVersion, isSeeAbout, seeVn,
 * mVerName and mVerCose, which onCreate, onResume, the handler and saveSeenState read and write.
 * Three quick taps on the version, logo, header or app name reach developer hooks or an A/B group
 * dialog that writes a config file on external storage.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.SharePreferredActivity;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.swipe.MarketJumper;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.dump.AppDataDumper;
import com.galtenor.kxqp.util.ApkDownloadCompleteReceiver;
import com.galtenor.kxqp.util.ApkInstaller;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DevModeHelper;
import com.galtenor.kxqp.util.PreloadManager;
import com.galtenor.kxqp.util.PrefsManager;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.StringUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.UpdatePlan;
import com.galtenor.kxqp.util.VersionParser;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 关于窗口
 */
public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Always this activity, set in onCreate; the worker thread, the handler and the dialogs all
     * use it as their Context.
     */
    private Context context;
    private TextView helpFeedbackView;//帮助与反馈
    private TextView gradeView;//评分
    private TextView newVersionCodeView;//新版本序列号文本框
    private ImageView notificationImage;//新通知的图片
    private TextView appNameView;
    private ImageView logoView;
    /**
     * Scratch holder reused for one resource lookup after another in onCreate and
     * showNewVersionBadge; each step overwrites it, so its value means nothing between steps.
     */
    private int resourceId;
    /**
     * Written by the worker thread in checkUpdate; each check replaces it, and that check's
     * finally block disconnects it.
     */
    private HttpURLConnection connection;
    /**
     * Reset to false in onCreate and set true only by showNewVersionBadge, i.e. when a check
     * during this visit found a newer version; saveSeenState picks its branch from it.
     */
    private boolean seenAbout;
    private AppDataDumper dumper;
    /**
     * The base bind does nothing and DefaultViewBinder does not override it, so the bind call in
     * onCreate has no visible effect.
     */
    private ViewBinder viewBinder;
    /**
     * Registered at most once per activity because registerDownloadReceiver checks for null;
     * onDestroy unregisters it and clears it.
     */
    private ApkDownloadCompleteReceiver downloadReceiver;
    /**
     * Filled by the worker thread from the update plan and read when the user accepts the update.
     */
    private String downloadUrl;//app下载地址

    private String networkErrorText;
    private String nowIsNewVersionText;
    /**
     * Filled by the worker thread before the success message is posted, so showUpdateDialog can
     * read it on the main thread.
     */
    private String newVersionName;
    /**
     * Built lazily by showUpdateDialog and kept while it shows; both dialog buttons null it after
     * dismissing, so the next call rebuilds it with current Wi-Fi state and version text.
     */
    private Dialog updateDialog;
    /**
     * Filled from SwipeConfig in onCreate; -1 until then.
     */
    int swipeStyle = -1;
    int swipeLevel = -1;
    /**
     * Sliding window of the last three tap times, shared by the version, logo, app name and header
     * listeners. Each tap shifts left and appends the time, so a trigger means the oldest of three
     * taps is under 1000 ms old. Because the array is shared, taps on different views count
     * together.
     */
    long[] tapTimes = new long[3];
    private String logTag = "AboutActivity";
    private String[] menuKeys = {"upgrade", "faq"};
    private String[] upgradeKeys = {"upgrade"};
    /**
     * Recreated on every check by showProgressDialog; dismissed by the handler, by the worker's
     * error path or by the back key.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int contentViewId;

        // Neither dialog exists yet; showUpdateDialog and showProgressDialog build them when they
        // are needed.
        updateDialog = null;
        progressDialog = null;

        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        context = this;
        // Used only by the long press on the rating entry, through dumpAppData.
        dumper = new AppDataDumper(this, this);
        viewBinder = new DefaultViewBinder();
        swipeStyle = SwipeConfig.getSwipeStyle(context);
        swipeLevel = SwipeConfig.getSwipeLevel(context);
        contentViewId = R.layout.lyl_about_new;
        // Inflated with no parent; if this yields null, the whole block is skipped and the view
        // fields it fills stay null.
        View contentView = LayoutInflater.from(context).inflate(contentViewId, null);
        if (contentView != null) {
            setContentView(contentView);
            viewBinder.bind(contentView);

            // Each following step loads an id into resourceId and checks it before looking up the
            // view.
            resourceId = R.id.iv_back;
            if (resourceId > 0) {
                ImageButton iv_back = (ImageButton) findViewById(resourceId);
                resourceId = R.drawable.button_back;
                if (resourceId > 0) {
                    iv_back.setImageDrawable(getResources().getDrawable(resourceId));
                }
                iv_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishes through exitAbout so the seen state is saved the same way as
                        // with the system back key, then hides any open keyboard using the
                        // button's window token.
                        exitAbout();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (Build.VERSION.SDK_INT >= 3) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                });
            }

            resourceId = R.id.tv_version;
            if (resourceId > 0) {
                TextView tvVerion = (TextView) findViewById(resourceId);
                PackageManager pm = context.getPackageManager();
                PackageInfo pi;
                try {
                    // If the package lookup throws, the exception is swallowed and the version
                    // label keeps its layout text and gets no tap listener.
                    pi = pm.getPackageInfo(context.getPackageName(), 0);
                    if (pi != null) {
                        StringBuilder builder = new StringBuilder();
                        // For example, a versionName of 3.2.1 shows as "V 3.2.1".
                        builder.append("V ").append(pi.versionName);

                        tvVerion.setText(builder.toString());

                        tvVerion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Drops the oldest time and appends now. Example: taps at 0, 400
                                // and 800 ms leave [0, 400, 800]; 800 − 0 = 800 < 1000, so the
                                // developer hook fires.
                                System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                                tapTimes[tapTimes.length - 1] = System.currentTimeMillis();
                                if (System.currentTimeMillis() - tapTimes[0] < 1000) {
                                    DevModeHelper.onVersionTapped(context);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }

            resourceId = R.id.tv_contact;
            if (resourceId > 0) {
                TextView tvContact = (TextView) findViewById(resourceId);
                tvContact.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Opens ContactActivity in a new task, limited to this package, with the
                        // slide-left transition.
                        intent.setClass(context, ContactActivity.class);
                        intent.setPackage(context.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }


                });
            }
            resourceId = R.id.tv_update;
            // Only the rl_update row is looked up; tapping anywhere on it starts an update check.
            resourceId = R.id.rl_update;
            if (resourceId > 0) {
                RelativeLayout rlUpdate = (RelativeLayout) findViewById(resourceId);
                if (rlUpdate != null) {
                    rlUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkUpdate();
                        }
                    });
                }
            }
            resourceId = R.id.tv_offical;
            if (resourceId > 0) {
                TextView tvOfficial = (TextView) findViewById(resourceId);
                tvOfficial.setOnClickListener(new View.OnClickListener() {

                    // Kept per listener instance and cleared before onClick returns, so it only
                    // blocks re-entry during a single call.
                    boolean busy = false;

                    @Override
                    public void onClick(final View v) {
                        if (busy) {
                            return;
                        }
                        busy = true;

                        // When a QR-code drawable exists, a dialog fragment tagged download_qrcode
                        // is shown; otherwise the website opens in a browser.
                        if (R.drawable.download_qrcode != 0) {
                            FragmentManager fm = getSupportFragmentManager();
                            // Reuses a fragment already registered under the tag, and the isAdded
                            // check below skips show when it is already attached, so repeated taps
                            // do not stack dialogs.
                            QrCodeDialogFragment dialogFrag = (QrCodeDialogFragment) fm.findFragmentByTag("download_qrcode");
                            if (dialogFrag == null) {
                                dialogFrag = new QrCodeDialogFragment();
                            }
                            try {
                                if (!dialogFrag.isAdded()) {
                                    dialogFrag.show(fm, "download_qrcode");
                                }
                            } catch (Exception e) {
                                // show can throw, for example after the activity's state is saved;
                                // the error is logged and the tap is ignored.
                                e.printStackTrace();
                                Log.e(logTag, "e:" + e.getLocalizedMessage());
                            }
                        }else{
                            openBrowser(v.getContext());
                        }
                        busy = false;
                    }
                });
            }
            resourceId = R.id.tv_protocol;
            if (resourceId > 0) {
                TextView rl_protocol = (TextView) findViewById(resourceId);
                if (rl_protocol != null) {
                    // Tags 3 and 4 select the service-agreement and privacy cases in this
                    // activity's onClick.
                    rl_protocol.setTag(3);
                    rl_protocol.setOnClickListener(this);
                }
            }

            TextView rl_privacy = findViewById(R.id.tv_privacy);
            rl_privacy.setTag(4);
            rl_privacy.setOnClickListener(this);

            DualaidApkInfoUser.getApkSubCh(context);
            //判断如果有新版本
            resourceId = ResourceUtil.getId(context, "new_versioncode");                                //获取文本框id
            newVersionCodeView = (TextView) findViewById(resourceId);
            resourceId = R.id.notification_img;
            notificationImage = (ImageView) findViewById(resourceId);
            if (newVersionCodeView != null && notificationImage != null) {
                // The badge shows only when preferences say a newer version exists and the user
                // has not viewed About since. A stored mVerName of 3.3.0 shows "(V 3.3.0)"; if the
                // key is missing, the null default is joined as the text "null".
                boolean isNewVersion = PrefsManager.getInstance(context).getBoolean("isNewVersion", false);
                Boolean isSeeAbout = PrefsManager.getInstance(context).getBoolean("isSeeAbout", false);
                // Starts false on every visit; only a check that finds a newer version during this
                // visit sets it true.
                seenAbout = false;

                if (isNewVersion && !isSeeAbout) {
                    newVersionCodeView.setText("(V " + PrefsManager.getInstance(context).getString("mVerName", null) + ")");
                    newVersionCodeView.setVisibility(View.VISIBLE);
                    resourceId = R.drawable.notifice_point;
                    Versioning.setBackgroundDrawable(resourceId, notificationImage, context);
                    notificationImage.setVisibility(View.VISIBLE);
                }
            }

            resourceId = R.id.iv_logo;
            if (resourceId != 0) {
                logoView = (ImageView) findViewById(resourceId);
            }
            if (logoView != null) {
                logoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same three-taps-in-a-second window as the version label, sent to the
                        // logo hook.
                        System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                        tapTimes[tapTimes.length - 1] = System.currentTimeMillis();
                        if (System.currentTimeMillis() - tapTimes[0] < 1000) {
                            DevModeHelper.onLogoTapped(AboutActivity.this);
                        }
                    }
                });
            }
            resourceId = R.id.tv_app_name;
            if (resourceId != 0) {
                appNameView = (TextView) findViewById(resourceId);
            }
            if (appNameView != null) {
                appNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Three quick taps on the app name open the A/B group dialog instead of a
                        // developer hook.
                        System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                        tapTimes[tapTimes.length - 1] = System.currentTimeMillis();
                        if (System.currentTimeMillis() - tapTimes[0] < 1000) {
                            showAbTestDialog();
                        }
                    }
                });
            }
            // The contact section is forced visible whatever the layout default is.
            findViewById(R.id.ll_contact_us).setVisibility(View.VISIBLE);
        }

        // Both texts are cached for messageHandler's toasts; the String cast needs the resources
        // to be plain, unstyled strings.
        resourceId = R.string.now_is_new_version;
        nowIsNewVersionText = (String) getResources().getText(resourceId);
        resourceId = R.string.network_error_retry;
        networkErrorText = (String) getResources().getText(resourceId);

        // A launch with extra from=update starts a check right away; TextUtils.equals also handles
        // a missing extra.
        String from = getIntent().getStringExtra("from");
        if (TextUtils.equals(from, "update")) {
            checkUpdate();
        }

        resourceId = R.id.textView_help_feedback;
        if (resourceId > 0) {
            helpFeedbackView = (TextView) findViewById(resourceId);
            // Tags 1 and 2 route help and rating to the shared onClick switch.
            helpFeedbackView.setTag(1);
            helpFeedbackView.setOnClickListener(this);
        }
        resourceId = R.id.textView_grade;
        if (resourceId > 0) {
            gradeView = (TextView) findViewById(resourceId);
            gradeView.setTag(2);
            gradeView.setOnClickListener(this);
            // The long press dumps app data; returning true consumes the gesture, so the normal
            // click does not also fire.
            gradeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dumpAppData();
                    return true;
                }
            });
        }

        TextView tvCompany = findViewById(R.id.tv_company);
        int apkMainCh = DualaidApkInfoUser.getApkMainCh(context);
        int apkSubCh2 = DualaidApkInfoUser.getApkSubCh(context);
        // For this one main/sub channel pair the company line is hidden; every other pair keeps
        // it.
        if (apkMainCh == 18022 && apkSubCh2 == 52) {
            tvCompany.setVisibility(View.GONE);
        }

        // Holds the header view's id despite its name.
        int scalingValue = R.id.top;
        if (scalingValue != 0) {
            View top = findViewById(scalingValue);
            if (top != null) {
                top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                        tapTimes[tapTimes.length - 1] = System.currentTimeMillis();
                        if (System.currentTimeMillis() - tapTimes[0] < 1000) {
                            // Only the header clears the window after a trigger. Other listeners
                            // keep it, so a fourth quick tap fires again: taps at 0, 300, 600 and
                            // 900 ms leave [300, 600, 900] after the fourth, and 900 − 300 < 1000.
                            tapTimes = new long[3];
                            DevModeHelper.onTopTapped(AboutActivity.this);
                        }
                    }
                });
            }
        }
    }


    /**
     * 显示更新提示框
     */
    private void showUpdateDialog(float size) {
        // The Wi-Fi connection state picks the dialog message; it is read only when the dialog is
        // built, not each time it is shown again.
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        final NetworkInfo wifiInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Build once and cache; the text below is fixed at build time.
        if (updateDialog == null) {
            int id = -1;
            View view = ResourceUtil2.inflate(context, R.layout.dialog_update_version);
            id = R.id.ll_UpdateVersion;                                                                            //获取资源id
            View dialogView = view.findViewById(id);
            id = R.drawable.dr_border_dialog;
            if (id != 0) {
                Versioning.setBackgroundDrawable(id, dialogView, context.getResources());
            }
            id = R.id.tv_about_updateContent;                           //获取资源id
            if (id != 0) {
                TextView updateContentTextView = (TextView) view.findViewById(id);
                if (wifiInfo.isConnected()) {
                    id = R.string.new_version_update;
                    if (id != 0) {
                        updateContentTextView.setText(id);
                    }
                } else {
                    id = R.string.new_no_wifi_version_update0;
                    if (id != 0) {
                        updateContentTextView.setText(id);
                    }
                }
            }

            id = R.id.tv_about_updateVersionCode;                                      //获取资源id
            if (id != 0) {
                TextView updateVersionCodeTextView = (TextView) view.findViewById(id);

                // Builds "V" plus the server version name, plus a size in parentheses when a size
                // was given.
                StringBuilder sb = new StringBuilder();
                sb.append("V").append(newVersionName);
                // size is the plan's size parsed as an integer; 0 (absent or unparsable) leaves
                // out the parentheses.
                if (size > 0) {
                    float sizeM;
                    // Sizes under 102.4 are shown as 0.1; others are divided by 1024×1024.
                    // Example: 5242880 becomes 5.0 and 50 becomes 0.1, so the fallback gives
                    // "V3.3.0(5.0)".
                    if (size < 1024 * 0.1f) {
                        sizeM = 0.1f;
                    } else {
                        sizeM = size * 1f / (1024 * 1024);
                    }
                    id = R.string.new_version_size;
                    sb.append("(");
                    if (id != 0) {
                        sb.append(String.format(context.getResources().getString(id), sizeM));
                    } else {
                        sb.append(String.format("%.1f", sizeM));
                    }
                    sb.append(")");
                }
                updateVersionCodeTextView.setText(sb.toString());
            }
            id = R.id.btn_about_noUpdate;                                              //获取资源id
            if (id != 0) {
                View noUpdateButton = view.findViewById(id);
                noUpdateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Not now" only dismisses and drops the cached dialog; the badge and
                        // stored preferences stay as the check left them.
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                            updateDialog = null;
                        }
                    }
                });
            }

            id = R.id.btn_about_yesUpdate;                                              //获取资源id
            if (id != 0) {
                View yesUpdateButton = view.findViewById(id);
                yesUpdateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acting only while the dialog is showing stops a second tap from starting
                        // a second download; registerDownloadReceiver also starts the install.
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                            updateDialog = null;
                            registerDownloadReceiver();
                        }
                    }
                });
            }
            // A transparent root lets the bordered background drawable on the inner layout form
            // the visible frame.
            view.setBackgroundColor(context.getResources().getColor(R.color.transparent));                                  //背景色透明

            id = R.style.pay_custom_dialog_theme;                                       // 设置dialog的样式
            updateDialog = new Dialog(context, id);

            updateDialog.setContentView(view);
            final Window window = updateDialog.getWindow();
            window.setGravity(Gravity.CENTER);                                          // 设置dialog的位置在屏幕中间
            // The dialog window is sized to the whole display, and its content centers inside it.
            WindowManager.LayoutParams lp1 = window.getAttributes();
            WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            lp1.width = width;
            lp1.height = height;
            window.setAttributes(lp1);
        }
        if (updateDialog != null) {
            // The success message can arrive after the user has left, so showing is skipped when
            // the activity is finishing; that avoids attaching a window to a dying activity.
            if (!updateDialog.isShowing() && context instanceof Activity && !((Activity) context).isFinishing()) {
                updateDialog.show();
            }
        }
    }

    /**
     * Marks seenAbout so saveSeenState clears the seen flags on exit, then shows or hides the
     * version text and the dot with the given visibility.
     */
    private void showNewVersionBadge(int visibility) {
        seenAbout = true;
        if (newVersionCodeView != null) {
            newVersionCodeView.setText("(V " + PrefsManager.getInstance(context).getString("mVerName", null) + ")");
            newVersionCodeView.setVisibility(visibility);
        }
        if (notificationImage != null) {                                                                 //通知图标设置
            resourceId = R.drawable.notifice_point;
            Versioning.setBackgroundDrawable(resourceId, notificationImage, context);
            notificationImage.setVisibility(visibility);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitAbout();
    }

    /**
     * Both the back button and the system back key come here; saveSeenState writes synchronously,
     * so the preferences are stored even though finish was already requested.
     */
    private void exitAbout() {
        finish();
        saveSeenState();
    }

    /**
     * Opens the website URL from SharePreferredActivity with a VIEW intent; if no app can handle
     * it, startActivity throws and a short "no browser" toast is shown instead.
     */
    public static void openBrowser(Context context) {
        String host = SharePreferredActivity.getWebsiteUrl(context);
        Uri uri = Uri.parse(host);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            int noBrowser = R.string.no_browser;
            if (noBrowser != 0) {
                Resources resources = context.getResources();
                String string = resources.getString(noBrowser);
                Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked active while resumed and inactive in onStop.
        ChannelInfo.setActive(true);
        try {
            // Hides the badge once the stored server code is not above the installed one. Example:
            // mVerCose "120" against installed 125 hides it; a missing key gives "0", which hides
            // it unless getVersionCode failed. A parse error or null views are swallowed and the
            // badge stays as it is.
            int vercos = Integer.parseInt(PrefsManager.getInstance(context).getString("mVerCose", "0"));
            if (vercos <= getVersionCode()) {
                newVersionCodeView.setVisibility(View.GONE);
                notificationImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelInfo.setActive(false);
    }

    /**
     * A newer version found during this visit clears isSeeAbout and seeVn, so the badge shows on
     * the next visit. Otherwise the visit counts as seen: isSeeAbout becomes true and seeVn
     * records the stored version name, e.g. 3.3.0.
     */
    private void saveSeenState() {
        if (seenAbout) {
            PrefsManager.getInstance(context).remove("isSeeAbout");
            PrefsManager.getInstance(context).remove("seeVn");
        } else {
            PrefsManager.getInstance(context).putBoolean("isSeeAbout", true);
            // Read back only to log the value just written.
            Boolean isSeeAbout = PrefsManager.getInstance(context).getBoolean("isSeeAbout", false);
            Log.d("AboutActivity", "isSeeAbout = " + isSeeAbout);
            String mVerName = PrefsManager.getInstance(context).getString("mVerName", "");
            PrefsManager.getInstance(context).putString("seeVn", mVerName);
        }
    }

    /**
     * 注册下载完成广播
     */
    protected void registerDownloadReceiver() {
        // Listens for download completion and for clicks on the download notification.
        IntentFilter completeFilter = new IntentFilter();
        completeFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        completeFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        if (downloadReceiver == null) {
            downloadReceiver = new ApkDownloadCompleteReceiver();
            registerReceiver(downloadReceiver, completeFilter);
        }
        // The install starts on every accepted update whose URL is non-empty, even when the
        // receiver was already registered.
        if (!StringUtil.isEmpty(downloadUrl) && (downloadUrl != null)) {
            ApkInstaller.install(this, downloadUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Shows the progress dialog on the calling (main) thread, then does the network work on a new
     * thread; results come back through messageHandler because views may only be touched on the
     * main thread.
     */
    public void checkUpdate() {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // A null or malformed URL makes the URL constructor throw, which ends up in the
                // error path below.
                String url = PreloadManager.getInstance(context).getUpdateUrl();
                try {
                    URL Url = new URL(url);
                    connection = (HttpURLConnection) Url.openConnection();
                    // Connect and read each time out after 5 seconds, and the failure goes to the
                    // catch block.
                    connection.setConnectTimeout(5000);                                             // 设置超时间为5秒
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.connect();

                    InputStream is = connection.getInputStream();
                    UpdatePlan plan = VersionParser.getInstance().parse(is);

                    // A null plan is turned into an IOException so it follows the same error path
                    // as a network failure.
                    if (plan != null) {                                                                         //解析成功
                        String serverVersionCode = plan.getVersionCode();
                        downloadUrl = plan.getDownloadUrl();
                        newVersionName = plan.getVersionName();
                        String md5 = plan.getMd5();
                        // The plan's MD5 is stored under the key MD5.
                        PrefsManager.getInstance(context).putString("MD5", md5);

                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("serverVersionCode", serverVersionCode);
                        String sizeStr = plan.getSize();
                        // A non-numeric size is skipped, so the bundle has no size and the dialog
                        // later shows none.
                        if (sizeStr != null && sizeStr.length() > 0) {
                            try {
                                bundle.putFloat("size", Integer.parseInt(sizeStr));
                            } catch (Exception e) {

                            }
                        }

                        // Saved before the message is posted, so onResume and the badge can read
                        // the server version even if the dialog is never shown.
                        PrefsManager.getInstance(context).putString("mVerName", newVersionName);
                        PrefsManager.getInstance(context).putString("mVerCose", serverVersionCode);
                        msg.setData(bundle);
                        // what=1 means success, handled by case 1 of messageHandler.
                        msg.what = 1;
                        messageHandler.sendMessage(msg);
                    } else {
                        throw new IOException("no update plan");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error toast is posted only if the progress dialog is still showing; if
                    // the user already closed it with back (which nulls it), the failure is
                    // silent.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    }
                } finally {
                    // Releases the connection whether the check succeeded or failed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }

    /**
     * Created during construction on the main thread, so the no-argument Handler is bound to the
     * main looper and runs its messages there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Context context;
            switch (msg.what) {
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {                    //移除progressDialog；
                        progressDialog.dismiss();
                    }
                    Bundle bundle = msg.getData();
                    String serverVersionCode = (String) bundle.get("serverVersionCode");
                    // An empty server code falls through to the up-to-date toast. Otherwise the
                    // installed and server codes are compared and the result is saved as
                    // isNewVersion, which onCreate uses for the badge next time.
                    if (!StringUtil.isEmpty(serverVersionCode)) {
                        int versionCode = PreloadManager.getInstance(AboutActivity.this.context).getVersionCode();
                        Boolean isNewVersion = PreloadManager.getInstance(AboutActivity.this.context).isNewerVersion(versionCode, Integer.parseInt(serverVersionCode));
                        PrefsManager.getInstance(AboutActivity.this.context).putBoolean("isNewVersion", isNewVersion);
                        // A newer build shows the dialog and the badge and sends the
                        // HaveNewVersion broadcast tagged from=about; the break skips the
                        // up-to-date toast.
                        if (isNewVersion) {
                            float size = bundle.getFloat("size", 0f);
                            showUpdateDialog(size);
                            showNewVersionBadge(View.VISIBLE);//服务器版本比本地版本高    //显示通知图标
                            Intent intent = new Intent();
                            intent.setAction("HaveNewVersion");
                            intent.putExtra("msg", "msg");
                            intent.putExtra("from", "about");
                            AboutActivity.this.context.sendBroadcast(intent);
                            break;
                        }
                    }
                    // Reached when the server code is empty or not newer.
                    context = AboutActivity.this.context;
                    String msgText = nowIsNewVersionText;
                    Toast.makeText(context, msgText, Toast.LENGTH_SHORT).show();
                    break;
                // Failure message from the worker's catch block.
                case 0:
                    context =  AboutActivity.this.context;
                    msgText =  AboutActivity.this.networkErrorText;
                    Toast.makeText(context, msgText, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

    };

    public void showProgressDialog() {
        // Any earlier reference is dropped, so each call builds a fresh dialog.
        if (progressDialog != null) {
            progressDialog = null;
        }
        if (progressDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            int layoutId = R.layout.custom_progress_dialog;
            View dialogView = inflater.inflate(layoutId, null, false);

            ImageView img = (ImageView) dialogView.findViewById(R.id.custom_progress_dialog_img);
            int spinner = R.drawable.spinner;
            Drawable drawable = getResources().getDrawable(spinner);
            img.setImageDrawable(drawable);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.progress_animator);
            img.startAnimation(anim);
            TextView progressNote = (TextView) dialogView.findViewById(R.id.progress_note);
            progressNote.setText(R.string.now_check);
            int dialogId = R.style.custom_dialog_theme;
            progressDialog = new Dialog(this, dialogId);
            int  bgId = R.drawable.dialog_transparent_bg;
            Drawable background = getResources().getDrawable(bgId);
            progressDialog.getWindow().setBackgroundDrawable(background);
            progressDialog.setContentView(dialogView);
            // Touches outside do not close it; only the back key or the check's result does.
            progressDialog.setCanceledOnTouchOutside(false);                               //设置触屏不消失dilog
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {        //设置Back键消失dilog
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 处理按钮响应
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back closes the dialog and nulls it; a later failure then sends no
                            // error toast. Returning true consumes every back key event while it
                            // shows.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }
        if (progressDialog != null) {
            // Skipped when the activity is already finishing.
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only views given tags 1–4 in onCreate are registered here; the tag is read through its
        // string form.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 1: // 帮助与反馈
                // The click event is reported before navigating to the help center.
                DataReporter.getInstance().newEvent().setEventName("help_click").setCode(105).setAction(1).build().send(context);
                Intent intent = new Intent();
                intent.setClass(context, HelpCenterActivity.class);
                intent.setPackage(getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case 2: // 去评分
                DataReporter.getInstance().newEvent().setEventName("grade_click").setCode(105).setAction(1).build().send(context);
                // Opens the app's own store page through MarketJumper with 0 as the last argument.
                MarketJumper.jumpToMarket(context, context.getPackageName(), 0);
                break;
            case 3://用户协议
                Intent intentWeb = new Intent(context, AliWebViewActivity.class);
                String currentPage = CommonData.APP_SERVICE_PROTOCOL_URL;
                // An empty URL constant makes the tap do nothing.
                if (TextUtils.isEmpty(currentPage)) {
                    return;
                }
                intentWeb.putExtra("click_url", currentPage);
                intentWeb.putExtra("from", "protocol");
                intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentWeb);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case 4://隐私政策
                Intent intentPrivateWeb = new Intent(context, AliWebViewActivity.class);
                String privateCurrentPage = CommonData.PRIVACY_URL;
                // Same handling as the agreement, with the privacy URL and from=privacy.
                if (TextUtils.isEmpty(privateCurrentPage)) {
                    return;
                }
                intentPrivateWeb.putExtra("click_url", privateCurrentPage);
                intentPrivateWeb.putExtra("from", "privacy");
                intentPrivateWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentPrivateWeb);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a short progress toast, then hands the work to the AppDataDumper built in onCreate.
     */
    private void dumpAppData() {
        String text = ResourceUtil2.getString(this,
                    R.string.app_data_dumping);
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        dumper.dump();
    }

    /**
     * Hook for binding extra views to the inflated layout; the base version is empty.
     */
    public abstract class ViewBinder {
        public void bind(View view) {

        }
    }

    public class DefaultViewBinder extends ViewBinder {
    }

    /**
     * 获取版本号
     */
    private int getVersionCode() {
        // Returns 0 if the package lookup throws; onResume compares the stored server code with
        // this.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * 显示ab测试分组弹窗
     */
    private void showAbTestDialog(){
        // Reuses the nickname-edit layout, retitled for entering an A/B group; an empty group
        // clears it.
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setCanceledOnTouchOutside(false);
        int resId = R.layout.dialog_edit_nickname;
        if(resId != 0){
            dialog.getWindow().setContentView(resId);
        }

        final EditText nicknameInput = (EditText) dialog.findViewById(R.id.et_nickname);
        nicknameInput.setHint("例如：A");
        TextView title = (TextView)dialog.findViewById(R.id.tv_title);
        title.setText("AB测试分组");
        // Posted 200 ms later so the dialog is on screen before the field asks for focus and the
        // keyboard.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(nicknameInput != null){
                    showKeyboard(nicknameInput);
                }
            }
        }, 200);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancle);
        final ImageView clearButton = (ImageView)dialog.findViewById(R.id.iv_clear);
        // The clear button starts hidden when the field is empty and then follows the text through
        // the watcher below.
        clearButton.setVisibility(nicknameInput.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameInput.setText("");
            }
        });

        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
                // The OK label turns to the cancel colour while the field is empty, and the clear
                // button hides.
                int okColor = TextUtils.isEmpty(s) ? R.color.button_cancel : R.color.button_ok;
                ok.setTextColor(ResourceUtil2.getColor(context, okColor));
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        nicknameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action submits the same way as the OK button.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    handleAbResult(nicknameInput,dialog);
                    return true;
                }
                return false;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the field and closes the dialog without writing anything.
                nicknameInput.setText("");
                nicknameInput.setSelection(0);
                hideKeyboard(v);
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAbResult(nicknameInput,dialog);
            }
        });
        // context is this activity, so the cast holds; the dialog is not shown on a finishing
        // activity.
        if(!dialog.isShowing() && !((Activity) context).isFinishing()){
            dialog.show();
        }
    }

    /**
     * 处理分组结果
     */
    private void handleAbResult(EditText nicknameInput,Dialog dialog){
        // Does nothing unless external storage is mounted, leaving the dialog open. The file is
        // ".test.cfg" inside a hidden folder named "." plus the package name at the storage root.
        // The input is trimmed; file work runs in the background, and the toast and dismiss are
        // posted back through messageHandler.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (nicknameInput != null) {
                final String cfgDir = Environment.getExternalStorageDirectory().toString() + "/" + "." + context.getPackageName() + "/";
                final File configFile = new File(cfgDir + ".test.cfg");
                final String content = nicknameInput.getText().toString().trim();

                Log.d(logTag,"handleChangeAbResult: "+content);
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Empty input means clear: the file is deleted if present, and the same
                        // "cleared" toast shows when there was no file.
                        if(TextUtils.isEmpty(content)){
                            if(configFile != null && configFile.exists()){
                                // If deletion fails, nothing is posted, so no toast shows and the
                                // dialog stays open.
                                boolean isSuccess = configFile != null && configFile.exists() && configFile.delete();
                                if (isSuccess) {
                                    messageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(context, "已清空AB测试分组数据");
                                            if(dialog != null){
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            }else{
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(context, "已清空AB测试分组数据");
                                        if(dialog != null){
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }else{
                            if(configFile != null){
                                // Any old file is removed and missing parent folders are created
                                // before the new file is written.
                                if(configFile.exists()) configFile.delete();
                                if(!configFile.getParentFile().exists()){
                                    configFile.getParentFile().mkdirs();
                                }
                                BufferedWriter bufferedWriter = null;
                                try{
                                    configFile.createNewFile();
                                    // The group text is written as UTF-8, replacing any earlier
                                    // content.
                                    OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(configFile), "UTF-8");
                                    bufferedWriter = new BufferedWriter(writer);
                                    Log.d(logTag, "onClick: changeInfo = " + content);
                                    bufferedWriter.write(content);
                                    bufferedWriter.flush();
                                    // Closing here flushes before the success toast; the second
                                    // close in finally has no effect when the writer is already
                                    // closed and covers failures before this point.
                                    bufferedWriter.close();
                                    messageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(context, "已更新AB测试分组数据，请清除数据后查看");
                                            if(dialog != null){
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }catch (IOException e){
                                    // On failure only a stack trace is printed; no toast appears
                                    // and the dialog stays open.
                                    e.printStackTrace();
                                } catch (Exception e){
                                    e.printStackTrace();
                                } finally {
                                    if (bufferedWriter != null) {
                                        try {
                                            bufferedWriter.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                }

                            }
                        }
                    }
                });

            }
        }
    }
    /**
     * 显示键盘
     *
     * @param view 锁定焦点的view
     */
    private void showKeyboard(View view) {
        // The view takes focus first, since the input method shows the keyboard for the focused
        // view; nothing happens if the service is unavailable.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            view.requestFocus();
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View view) {
        // Hides the keyboard using the given view's window token; if the service is unavailable,
        // nothing is hidden.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(logTag, "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

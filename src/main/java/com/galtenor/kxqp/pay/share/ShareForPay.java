/*
 * Runs an invite-and-reward screen. It shows the user's six-character share code, share count and
 * coupon count from a server, takes another user's code, claims coupons, and sends a prepared text
 * or image to chosen sharing apps. onCreate binds the views and calls initShareIntents, which
 * builds the text and image send intents, fills mList from the resolvers on the device, and picks
 * targetUid and the icon mode (mShareRule) by probing candidate uids for the needed activities.
 * Share clicks go onClick, then startShareWithPermission, then the storage permission check, then
 * prepareShareImage, then launchShareTarget, which routes by targetUid, mShareRule and the clicked
 * type. Network callbacks post a ShareInfo to messageHandler on the main looper, which saves it,
 * may rebuild the intents and redraws; per-user flags live in the "alipay" preferences under keys
 * suffixed with getCurrentUserKey.
 */
package com.galtenor.kxqp.pay.share;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.IntentSender;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.SharePreferredActivity;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.config.ShareImageConfig;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.appmanager.AppInfoManager;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.ali.AesUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.sdk.StatisticsUtil;
import com.galtenor.kxqp.share.ShareClientUtil;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.ClickUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.IntentUtil;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.WXShare;
import com.galtenor.kxqp.util.StringUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, with every tagged view dispatched by its integer tag in onClick.
 * It is also the TextWatcher of the invitation-code field, which decides when submit is enabled.
 */
public class ShareForPay extends BaseActivity implements View.OnClickListener,TextWatcher {
    /**
     * Text built in initShareIntents from the template or the server content; the WXShare
     * text-share path in launchShareTarget sends it as is.
     */
    private String shareText;
    private TextView mTvCode;
    private Intent mIntent;
    /**
     * Maps "." plus the last dot-separated segment of a resolver's class name, for example
     * ".ShareImgUI", to its ResolveInfo. It also holds a "ShareForPay" entry whose ActivityInfo is
     * empty. It stays null if initShareIntents never got a resolver list, and the launch helpers
     * treat null or empty as no app.
     */
    private Map<String, ResolveInfo> mList;
    private Intent mImageIntent;
    private TextView mShareNum;
    private TextView mShareNote;
    private TextView mCouponNum;
    private TextView mCouponButton;
    private TextView mTvLogin;
    private EditText mEditCode;
    private Button mBtnSure;
    /**
     * 0 keeps the layout's own icons, 1 means a uid with both com.tencent.mm share activities was
     * found, and 2 means only com.tencent.mobileqq's JumpActivity was found. applyShareIconMode
     * sets it, and launchShareTarget reads it for types 3 and 4.
     */
    private int mShareRule = 0;
    private RelativeLayout progressParent;
    private LoadingDialog mLoadingHelper;
    private Context mContext;
    private boolean mIsLogin;
    private int enter_animation;
    private int exit_animation;
    private SharedPreferences alipayPreferences;
    private SharedPreferences mPref;
    private String packageName;
    /**
     * True once showShareInfoResult has turned the overlay into its failure screen; the next call
     * of that method hides the overlay and redraws instead. onDestroy sets it back to false.
     */
    private boolean progressShown = false;
    /**
     * False until the first fetch after creation or after the login button; while it is false,
     * fetchShareInfoOnResume fetches without checking the cached qualification.
     */
    private boolean isFirstLogin = false;
    /**
     * -1 when no probed uid holds the target activities, the single matching uid when exactly one
     * does, and Integer.MAX_VALUE when several do. It is reset to -1 on each initShareIntents
     * call, and launchShareTarget branches on it.
     */
    private int targetUid = -1;
    private Resources resources;

    /**
     * Handler message codes and view tags live in separate spaces, so messageFailed and
     * tagShareToFriends can both be 3. Share buttons use tags 1 to 5, tagSubmitCode + 1 (10) marks
     * the done button, and onClick also handles the literal tags 11 (login) and 12 (coupon).
     */
    private final int messageRefresh = 1;
    private final int tagSubmitCode = 9;
    private final int messageFailed = 3;
    private final int mTagRetry = 8;  //重试
    private final int mTagBack = 6;   //返回
    private final int mTagRule = 7;   //活动说明
    private final int tagShareToFriends = 3;
    /**
     * Share type that is waiting on the storage permission request; onRequestPermissionsResult
     * replays it once access is granted.
     */
    private int mClickTag;

    /**
     * Finds a view and, for a non-zero tag, stores the tag and routes its clicks to onClick; tag 0
     * leaves the view without a listener. A non-zero tag needs the id to exist in the layout,
     * because the view is used without a null check.
     */
    private View bindClickView(int viewId, int tag) {
        View view = findViewById(viewId);
        if (tag != 0) {
            view.setTag(tag);
            view.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Maps a launchShareTarget result to a toast: 0 means no matching app, and -1 means the launch
     * threw. A result of 1 (launched, login shown or permission requested) shows nothing, and so
     * does any other value.
     */
    private void showAppMissingToast(int result) {
        int reason;
        switch (result) {
            case 0:
                reason = R.string.shared_no_app;
                break;
            case -1:
                reason = R.string.shared_no_load_app;
                break;
            default:
                reason = 0;
                break;
        }

        if (reason > 0) {
            ToastUtil.showToastById(mContext, reason, ToastUtil.DEFAULT_DURATION);
        }
    }

    /**
     * 分享码查验结果
     * @param message 查验结果码
     * @param otherCode 他人分享码
     */
    private void handleShareCodeResult(int message, String otherCode) {
        // Only result codes 0 to 4 are handled. Code 0 shows no toast, and anything outside the
        // range is ignored.
        if (message >= 0 && message <= 4) {
            int reason = 0;

            switch (message) {
                case 1:
                    reason = R.string.shared_toast_code_1;
                    break;
                case 2:
                    reason = R.string.shared_toast_code_2;
                    break;
                case 3:
                    reason = R.string.shared_toast_code_3;
                    break;
                case 4:
                    reason = R.string.shared_toast_code_4;
                    break;

                default:
                    break;
            }

            if (reason > 0) {
                ToastUtil.showToastById(mContext, reason, ToastUtil.DEFAULT_DURATION);
            }

            // Codes 1 and 3 with a non-empty code mean the entered code was accepted. The flag and
            // the code are committed synchronously under keys suffixed with the current user, and
            // the field is locked. initViews reads the same flag, so the field also opens locked
            // next time.
            if (!TextUtils.isEmpty(otherCode)) {
                if (message == 1 || message == 3) {
                    alipayPreferences.edit().putBoolean("share_is_input_"+getCurrentUserKey(), true).commit();
                    alipayPreferences.edit().putString("share_other_code"+getCurrentUserKey(), otherCode).commit();
                    setInvitationCodeEditable(true);
                }
            }
        }
    }

    /**
     * 准备分享的图片
     */
    private void prepareShareImage(final ShareImageConfig.Callback resultBack) {
        // The image is cached at a fixed path under the channel base path; once that file exists
        // it is reused as is and not downloaded again.
        String sdcardPath = ChannelInfo.getBasePath(mContext);
        sdcardPath += "game_res/3rd/icon/share1.jpg";
        final File file = new File(sdcardPath);
        if (!file.exists()) {
            // Parent folders are created before Glide delivers the bitmap, since FileOutputStream
            // cannot create a file in a folder that does not exist.
            file.getParentFile().mkdirs();
            String url = ShareImageConfig.getImageUrl();
            // Download path: the bitmap is written to the cache file, its uri is attached to the
            // image intent and the share goes on, on the main thread (a submitted request calls
            // its listener on Glide's thread). Returning false from both listener methods lets
            // Glide complete the request normally.
            Glide.with(mContext).asBitmap().load(url).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Log.d("ShareForPay", "onLoadFailed: "+e.getMessage());
                    if (resultBack != null) {
                        ThreadUtil.runOnUiThread(() -> resultBack.onResult(false));
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    Log.d("ShareForPay", "onResourceReady: "+resource);
                    FileOutputStream out = null;
                    try {
                        file.createNewFile();
                        out = new FileOutputStream(file);
                        resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Flush and close are tried separately, so a failed flush still lets the
                    // stream close. If opening or compressing failed, the uri is still attached
                    // and the share goes on with whatever the file holds.
                    if (out != null) {
                        try {
                            out.flush();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    Uri uri = ChannelInfo.getUriForFile(mContext, file);
                    mImageIntent.putExtra("android.intent.extra.STREAM", uri);
                    if (resultBack != null) {
                        ThreadUtil.runOnUiThread(() -> resultBack.onResult(true));
                    }
                    return false;
                }
            }).submit();
        } else {
            // Cached path: the uri is attached and the callback runs at once on the caller's
            // thread, with no download.
            Uri uri = ChannelInfo.getUriForFile(mContext, file);
            mImageIntent.putExtra("android.intent.extra.STREAM", uri);
            if (resultBack != null) {
                resultBack.onResult(true);
            }
        }
    }

    /**
     * Only a share code of exactly six characters counts as valid. Any other code, including null,
     * leaves the views unchanged and goes to showFetchError. The share count is written only when
     * it is non-empty, while the coupon count is always written, so 0 shows as "0".
     */
    private void displayShareInfo(ShareInfo shareInfo) {
        String shareCode = shareInfo.getShareCode();
        if (shareCode != null && shareCode.length() == 6) {
            mTvCode.setText(shareCode);
            if (!TextUtils.isEmpty(shareInfo.getShareNum())) {
                mShareNum.setText(shareInfo.getShareNum());
            }
            int couponNum = shareInfo.getCouponNum();
            mCouponNum.setText(couponNum + "");
            updateCouponButton(shareInfo);
        } else {
            showFetchError();
        }
    }

    // 调试日志输出，当前不输出任何内容
    private void logMessage(Object message) {
    }

    /**
     * Launches a share activity inside a given uid through PlatSdk. The query intent only finds
     * candidates: the launched intent is a fresh copy of mImageIntent for ".ShareToTimeLineUI" and
     * of mIntent otherwise, with the found component set. When VersionManager reports apps for the
     * uid, host PackageManager results are appended once for each non-null downloaded-app entry,
     * so the list can hold duplicates. The first class name ending in shortName wins and gives
     * true; no match gives false.
     */
    private boolean launchTargetActivity(int uid, Intent intent, String shortName) {
        List<ResolveInfo> resolveInfos = AppInfoManager.getInstance().queryIntentActivities(this, uid, intent);
        boolean enableCloud = VersionManager.getInstance().getAppCount(this, uid) > 0;
        if (enableCloud) {
            List<GaltenorAppInfo> galtenorAppInfos = InitialData.getInstance(this).getMDownloadedAppList(-1, uid);
            for (GaltenorAppInfo info : galtenorAppInfos) {
                if (info != null) {
                    List<ResolveInfo> tmpinfo = getPackageManager().queryIntentActivities (intent, PackageManager.MATCH_ALL);
                    Log.d("ShareForPay", "onCreate: tmpinfo = "+tmpinfo);
                    if (tmpinfo != null) {
                        if (resolveInfos == null) {
                            resolveInfos = tmpinfo;
                        } else {
                            resolveInfos.addAll(tmpinfo);
                        }
                    }
                }
            }
        }

        Log.d("ShareForPay", "launchActivity: info = "+(resolveInfos != null ? resolveInfos.size() : null));

        for (ResolveInfo info : resolveInfos) {
            logMessage("name: "+ info.activityInfo.name +"   "+shortName);
            if ((info.activityInfo.name != null && info.activityInfo.name.endsWith(shortName))) {
                ActivityInfo activity = info.activityInfo;
                if (activity == null) {
                    return false;
                }
                String className = activity.name;
                logMessage("launchActivity: "+className);
                String packageName = activity.applicationInfo.packageName;
                ComponentName componentName = new ComponentName(packageName, className);
                Intent intent1;
                if (shortName.equals(".ShareToTimeLineUI")) {
                    intent1 = new Intent(mImageIntent);
                } else {
                    intent1 = new Intent(mIntent);
                }

                intent1.setComponent(componentName);
                intent1.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT |
                        Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                // The hidden Intent.setAllowFds is called by reflection with false; if that fails,
                // the trace is printed and the launch still goes ahead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    try {
                        Method method = Intent.class.getDeclaredMethod("setAllowFds", boolean.class);
                        method.invoke(intent1, false);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d("ShareForPay", "launchActivity: uid = "+uid+", intent1 = "+intent1);
                // PlatSdk's start result is only logged; the method reports true once the start
                // has been requested.
                Log.d("ShareForPay", "launchActivity: result = "+PlatSdk.getInstance().startActivity(mContext, uid, intent1));
                ToastUtil.show(mContext, ResourceUtil2.getString(mContext, R.string.starting_please));
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only for a granted permission; otherwise it shows a one-button dialog and
     * returns false. When the system says a rationale should be shown, the button requests the
     * permission again with the same request code, so the answer comes back to
     * onRequestPermissionsResult. Otherwise the button opens this app's settings page.
     */
    private boolean showPermissionDialog(Context context, int requestCode, String permission, int grantResult) {
        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
        Log.d("ShareForPay", "shouldShow="+shouldShow+": permissions="+permission+", grantResults="+grantResult);
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Dialog dialog = new CustomNoticeDialogUtil.NoticeDialogBuilder()
                .setContent(ResourceUtil2.getString(context, shouldShow ? R.string.permission_sd_share_01 : R.string.permission_sd_share_02))
                .setHideLeftButton(true)
                .setContentLeftAligned(true)
                .setRightButtonText(ResourceUtil2.getString(context, shouldShow ? R.string.permission_go_01 : R.string.permission_go_02))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) { }
                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (shouldShow) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
                        } else {
                            Intent intent = IntentUtil.getAppSettingsIntent(context.getPackageName());
                            context.startActivity(intent);
                        }
                    }
                })
                .show(context);
        // show(context) may return a dialog that is not showing yet; only then is
        // cancel-on-outside-touch turned off and the dialog shown here.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return false;
    }



    /**
     * Starts the mList entry for a short name such as ".ShareImgUI" in the current process with
     * mContext.startActivity, not through PlatSdk. It returns false when mList is null or empty or
     * when the key or its ActivityInfo is absent, so callers can fall through.
     */
    private boolean launchActivity1(String name) {
        if (mList == null || mList.size() == 0) {
          return false;
        }
        ResolveInfo info = mList.get(name);
        if (info == null) {
            return false;
        }
        ActivityInfo activity = info.activityInfo;
        if (activity == null) {
            return false;
        }
        String className = activity.name;
        logMessage("launchActivity1: "+className);
        String packageName = activity.applicationInfo.packageName;
        ComponentName componentName = new ComponentName(packageName, className);
        Intent intent;
        if (name.equals(".ShareToTimeLineUI")) {
            intent = new Intent(mImageIntent);
        } else {
            intent = new Intent(mIntent);
        }

        intent.setComponent(componentName);
        mContext.startActivity(intent);
        ToastUtil.show(mContext, ResourceUtil2.getString(mContext, R.string.starting_please));

        return true;
    }

    /**
     *
     * @param type 点击item的分享类型
     */
    private Integer launchShareTarget(String className,int type) {
        // Result contract read by startShareWithPermission. 1 means an activity, chooser or login
        // screen was started. 0 means mList is null or empty, or, on the targetUid < 0 path, the
        // entry, its ActivityInfo or mIntent is absent. -1 means starting ShareWXActivity or
        // ShareQQActivity threw. null means no branch launched anything, the type was not 1 to 5,
        // or a Resources.NotFoundException was caught. Only 0 and -1 lead to a toast.
        Integer result = 0;
        //上报页面点击数据
        DataReporter.getInstance().newEvent()
                .setEventName("点击邀请与兑奖中分享")
                .setCode(38000)
                .setAction(2)
                .build()
                .send(mContext);
        //判断是否登录
        if (!PrefsHelper.getInstance().isLogin(mContext)) {
            // Logged-out users are sent to LoginActivity with a zoom-in transition and get 1, so
            // no toast follows. The click event above has already been reported for them.
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            int enter = R.anim.zoom_in;
            if (enter != 0) {
                overridePendingTransition(enter, 0);
            }
            return 1;
        }

        try {
            if (mList == null || mList.size() == 0) {
                return result;
            }
            logMessage("mList: "+mList.size()+"    "+className);
            logMessage("launchIntent oneUid: "+targetUid+"  rule "+mShareRule);
            // No single uid was chosen (mode 0, or probing found nothing), so the launch goes
            // straight from mList by class-name key. Example: tag 5 passes "ShareForPay", which
            // hits the entry with an empty ActivityInfo. Its name is null, so statistic 27 is sent
            // and a chooser over mIntent opens.
            if (targetUid < 0) {
                ResolveInfo info = mList.get(className);
                if (info == null) {
                    return result;
                }
                ActivityInfo activity = info.activityInfo;
                if (activity == null) {
                    return result;
                }
                if (mIntent == null) {
                    return result;
                }

                Intent intent = new Intent(mIntent);
                String name = activity.name;
                logMessage("name>>>"+name);
                String packageName = null;
                if (activity.applicationInfo != null) {
                    packageName = activity.applicationInfo.packageName;
                }
                // The "ShareForPay" entry has no package or class, so no component is set for it.
                if (!className.contains("ShareForPay")) {
                    ComponentName componentName = new ComponentName(packageName, name);
                    intent.setComponent(componentName);
                }

                logMessage("new intent: " + intent);
                if(name==null){
                    StatisticsUtil.report(mContext, 27);
                }else if(name.endsWith(".ShareImgUI")){
                    StatisticsUtil.report(mContext, 21);
                }else if(name.endsWith(".ShareToTimeLineUI")){
                    StatisticsUtil.report(mContext, 22);
                }else if(name.endsWith(".JumpActivity")){
                    StatisticsUtil.report(mContext, 25);
                }

                // 使用share sdk
                if(PayType.getPayByType(mContext,2)!=null&&name!=null&&TextUtils.equals(packageName, "com.tencent.mm")){
                    WXShare mWXShare=WXShare.getShare(mContext);
                    if(mWXShare!=null){
                        WXShare.ShareType type2=WXShare.ShareType.FRIENDS;
                        if(name.endsWith(".ShareToTimeLineUI")){
                            type2=WXShare.ShareType.FRIENDSCIRCLE;
                        }
                        mWXShare.shareText(mContext,shareText,type2);
                        return 1;
                    }
                }

                // Timeline entries launch mImageIntent itself rather than a copy, so its component
                // stays set until initShareIntents builds a new intent.
                if (name != null && name.endsWith(".ShareToTimeLineUI")) {
                    mImageIntent.setComponent(new ComponentName(packageName, name));
                    logMessage("new mImageIntent: " + mImageIntent);
                    mContext.startActivity(mImageIntent);
                    ToastUtil.show(mContext, ResourceUtil2.getString(mContext, R.string.starting_please));
                    result = 1;
                } else if (name != null) {
                    intent.setComponent(new ComponentName(packageName, name));
                    mContext.startActivity(intent);
                    ToastUtil.show(mContext, ResourceUtil2.getString(mContext, R.string.starting_please));
                    result = 1;
                } else {
                    // Fallback when the entry has no class name: a system chooser over mIntent,
                    // titled with the share string.
                    String tittle = resources.getString(R.string.ic_share);
                    intent.setComponent(null);
                    mContext.startActivity(Intent.createChooser(intent, tittle));
                    result = 1;
                }
                return result;
            } else {
                // Several uids hold the target. Types 1 and 2 launch from mList in this process.
                // Under rule 1, types 3 and 4 go to this app's ShareWXActivity, with selectShow
                // naming the wanted activity and friend 0 for the text intent or 1 for the image
                // intent. Under rule 2, type 3 uses mList's ".JumpActivity" and type 4 goes to
                // ShareQQActivity. Type 5 opens the chooser.
                if (targetUid == Integer.MAX_VALUE) {
                    if (type == 1) {
                        //分享到微信好友
                        StatisticsUtil.report(mContext.getApplicationContext(), 21);
                        if (launchActivity1(".ShareImgUI")) {
                            return 1;
                        }
                    } else if (type == 2) {
                        //分享到朋友圈
                        StatisticsUtil.report(mContext.getApplicationContext(), 22);
                        if (launchActivity1(".ShareToTimeLineUI")) {
                            return 1;
                        }
                    } else if (type == 3) {
                        if (mShareRule == 1) {
                            StatisticsUtil.report(mContext.getApplicationContext(), 23);
                            try {
                                Intent intent = new Intent(mIntent);
                                intent.setComponent(new ComponentName(mContext.getPackageName(),
                                        "com.galtenor.kxqp.ui.ShareWXActivity"));
                                intent.putExtra("selectShow", ".ShareImgUI");
                                intent.putExtra("friend", 0);
                                mContext.startActivity(intent);
                                return 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return -1;
                            }
                        } else if (mShareRule == 2) {
                            StatisticsUtil.report(mContext.getApplicationContext(), 25);
                            if (launchActivity1(".JumpActivity")) {
                                return 1;
                            }
                        }
                    } else if (type == 4) {
                        if (mShareRule == 1) {
                            StatisticsUtil.report(mContext.getApplicationContext(), 24);
                            try {
                                Intent intent = new Intent(mImageIntent);
                                intent.setComponent(new ComponentName(mContext.getPackageName(),
                                        "com.galtenor.kxqp.ui.ShareWXActivity"));
                                intent.putExtra("selectShow", ".ShareToTimeLineUI");
                                intent.putExtra("friend", 1);
                                mContext.startActivity(intent);
                                return 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return -1;
                            }
                        } else if (mShareRule == 2) {
                            StatisticsUtil.report(mContext.getApplicationContext(), 26);
                            try {
                                Intent intent = new Intent(mIntent);
                                intent.setComponent(new ComponentName(mContext.getPackageName(),
                                        "com.galtenor.kxqp.ui.ShareQQActivity"));
                                intent.putExtra("selectShow", ".JumpActivity");
                                mContext.startActivity(intent);
                                return 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return -1;
                            }
                        }
                    } else if (type == 5) {
                        StatisticsUtil.report(mContext, 27);
                        //分享到更多
                        String tittle = resources.getString(R.string.ic_share);
                        Intent intent = new Intent(mIntent);
                        intent.setComponent(null);
                        mContext.startActivity(Intent.createChooser(intent, tittle));
                        return 1;
                    }
                } else {
                    if (type == 1) {
                        //分享到微信好友
                        StatisticsUtil.report(mContext.getApplicationContext(), 21);
                        if (launchActivity1(".ShareImgUI")) {
                            return 1;
                        }
                    } else if (type == 2) {
                        //分享到朋友圈
                        StatisticsUtil.report(mContext.getApplicationContext(), 22);
                        if (launchActivity1(".ShareToTimeLineUI")) {
                            return 1;
                        }
                    } else if (type == 3) {
                        if (mShareRule == 1) {
                            StatisticsUtil.report(mContext.getApplicationContext(), 23);

                            Intent intent = new Intent(mIntent);
                            intent.setPackage("com.tencent.mm");
                            if (launchTargetActivity(targetUid, intent, ".ShareImgUI")) {
                                return 1;
                            }
                        } else if (mShareRule == 2) {
                            StatisticsUtil.report(mContext.getApplicationContext(), 25);
                            if (launchActivity1(".JumpActivity")) {
                                return 1;
                            }
                        }
                    } else if (type == 4) {
                        if (mShareRule == 1) {
                            StatisticsUtil.report(mContext.getApplicationContext(), 24);

                            Intent intent = new Intent(mImageIntent);
                            intent.setPackage("com.tencent.mm");
                            if (launchTargetActivity(targetUid, intent, ".ShareToTimeLineUI")) {
                                return 1;
                            }
                        } else if (mShareRule == 2) {
                            StatisticsUtil.report(mContext.getApplicationContext(), 26);

                            Intent intent = new Intent(mIntent);
                            intent.setPackage("com.tencent.mobileqq");
                            if (launchTargetActivity(targetUid, intent, ".JumpActivity")) {
                                return 1;
                            }
                        }
                    } else if (type == 5) {
                        StatisticsUtil.report(mContext, 27);
                        //分享到更多
                        String tittle = resources.getString(R.string.ic_share);
                        Intent intent = new Intent(mIntent);
                        intent.setComponent(null);
                        mContext.startActivity(Intent.createChooser(intent, tittle));
                        return 1;
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            logMessage("share e :"+e);
        }
        return null;
    }

    /**
     * Nothing is fetched while logged out. The first resume after creation, or after the login
     * button has reset isFirstLogin, always fetches. Later resumes fetch only when
     * getShareQualification returns non-zero for the cached share data.
     */
    private void fetchShareInfoOnResume() {
        if (!mIsLogin) {
            return;
        }
        if (!isFirstLogin) {
            isFirstLogin = true;
            logMessage("login onCreate fetch....");
        } else {
            boolean qualified = getShareQualification() != 0;
            if (!qualified) {
                return;
            }
            logMessage("login onResume fetch....");
            isFirstLogin = true;
        }
        fetchShareInfo();
    }

    /**
     * Sets mShareRule and restyles view_1 to view_4, which are looked up by name and tagged 1 to 4
     * here; their clicks only work after this runs. Icons are sized to a square a tenth of the
     * first comma-separated field of DisplayUtil's screen text, so "1080,1920" gives 108 by 108
     * pixels.
     */
    private void applyShareIconMode(int mode) {
        try {
            mShareRule = mode;
            String screenSize = DisplayUtil.getScreenSizeText(mContext);
            screenSize = screenSize.split(",")[0];
            int screenWith = Integer.parseInt(screenSize);
            for (int i = 1; i <= 4; i++) {
                // Mode 1 uses the drawables share_wx_1 to share_wx_4 and, for views 3 and 4, the
                // strings of the same names.
                if (mode == 1) {
                    TextView textView = (TextView) findViewByIdName("view_" + i, i);
                    int id = resources.getIdentifier("share_wx_" + i,"drawable", packageName);
                    Drawable draw = resources.getDrawable(id);
                    draw.setBounds(0, 0, screenWith/10, screenWith/10);
                    textView.setCompoundDrawables(null, draw, null, null);
                    if (i > 2) {
                        int id2 = resources.getIdentifier("share_wx_" + i,"string", packageName);
                        textView.setText(id2);
                    }
                } else if (mode == 2) {
                    TextView textView = (TextView) findViewByIdName("view_" + i, i);
                    String name = i <= 2 ? "share_wx_" + i : "share_qq_"+i;
                    int id = resources.getIdentifier(name,"drawable",packageName);
                    Drawable draw = resources.getDrawable(id);
                    draw.setBounds(0, 0, screenWith/10, screenWith/10);
                    textView.setCompoundDrawables(null, draw, null, null);

                    if (i > 2) textView.setText(R.string.share_qq);
                } else if (mode == 0) {
                    TextView textView = (TextView) findViewByIdName("view_" + i, i);
                    Drawable draw = textView.getCompoundDrawables()[1];
                    if (draw != null) draw.setBounds(0, 0, screenWith/10, screenWith/10);
                    textView.setCompoundDrawables(null, draw, null, null);

                }
            }
            // The more button (tag 5) is bound in every mode. An exception anywhere above, such as
            // an unknown resource name, skips everything after it, so later views are left with no
            // tag or listener.
            TextView view = (TextView) bindClickView(R.id.view_5, 5);
            Drawable draw = resources.getDrawable(R.drawable.share_more);
            if (draw != null) draw.setBounds(0, 0, screenWith/10, screenWith/10);
            view.setCompoundDrawables(null, draw, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            logMessage("inflate exception:"+e);

        }
    }

    /**
     * Hides the keyboard for the window holding the view; any failure is printed and ignored.
     */
    private void hideSoftKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService (Context.INPUT_METHOD_SERVICE);
            if (Build.VERSION.SDK_INT >= 3) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The ShareInfo and discount last drawn by updateCouponButton; receiveCoupon uses both when
     * the server confirms a claim.
     */
    private ShareInfo couponInfo;
    private int couponDiscount;

    /**
     * Discount tier from the remaining count: 6 or more gives 7, 3 to 5 gives 8, 1 or 2 gives 9,
     * and 0 gives 0; for example, remaining 4 gives 8. The button is enabled only when version is
     * non-zero, couponNum is not 3 and a tier applies. Then its text is formatted with the
     * discount; otherwise the plain label is shown.
     */
    private void updateCouponButton(ShareInfo shareInfo) {
        int remaining = shareInfo.getRemaining();
        int discount = 0;
        if (remaining >= 6) {
            discount = 7;
        } else if (remaining >= 3) {
            discount = 8;
        } else if (remaining >= 1) {
            discount = 9;
        }
        couponInfo = shareInfo;
        couponDiscount = discount;
        String text;
        boolean enable;
        if (shareInfo.getVersion() == 0 || shareInfo.getCouponNum() == 3 || discount == 0) {
            enable = false;
        } else {
            enable = true;
        }
        if (enable) {
            String source = ResourceUtil2.getString(mContext, R.string.share_receive_coupon_btn_text1);
            text = String.format(source, couponDiscount);
            Log.d("ShareForPay", "setBtnText: enable true");
        } else {
            text = ResourceUtil2.getString(mContext, R.string.share_receive_coupon_btn_text);
            Log.d("ShareForPay", "setBtnText: enable false");
        }
        mCouponButton.setEnabled(enable);
        mCouponButton.setText(text);
    }

    /**
     * Resolves an id by resource name in this package and returns null when no such id exists. A
     * non-zero tag is stored and clicks go to onClick, as in bindClickView.
     */
    private View findViewByIdName(String name, int tag) {
        int id = resources.getIdentifier(name,"id",packageName);
        if (id <= 0) {
            return null;
        }
        View view = findViewById(id);
        if (tag != 0) {
            view.setTag(tag);
            view.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Shows a one-button notice with its text formatted with the discount; the button only
     * dismisses it. Failures while building or showing are printed and ignored.
     */
    private void showCouponDialog(int discount) {
        try {
            Dialog dialog = new CustomNoticeDialogUtil.NoticeDialogBuilder()
                    .setContent(String.format(ResourceUtil2.getString(mContext, R.string.share_dialog_receive_coupon_content), discount))
                    .setHideLeftButton(true)
                    .setRightButtonText(ResourceUtil2.getString(mContext, R.string.i_got_it))
                    .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {

                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .show(mContext);
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spends the tier that updateCouponButton priced: 6, 3 or 1 is subtracted from remaining,
     * matching discounts 7, 8 and 9. For example, remaining 7 becomes 1, so the next tier is 9.
     * couponNum goes up by one, the count text is read from couponInfo, and the button is redrawn
     * from the updated object.
     */
    private void applyCouponUsed(ShareInfo shareInfo) {
        int remaining = shareInfo.getRemaining();
        if (remaining >= 6) {
            remaining-=6;
        } else if (remaining >= 3) {
            remaining-=3;
        } else if (remaining >= 1) {
            remaining-=1;
        }
        shareInfo.setRemaining(remaining);
        shareInfo.setCouponNum(shareInfo.getCouponNum()+1);
        mCouponNum.setText(couponInfo.getCouponNum()+"");
        updateCouponButton(shareInfo);
    }

    /**
     * Two-step handler for message 2. On the first call (progressShown false) it turns the overlay
     * into a failure screen: white background, stopped animation, the loading_fail image, failure
     * text and a visible retry button tagged 8. Later calls hide the overlay and, for non-null
     * info, fill in the locally stored share code and redraw. The overlay needs exactly three
     * children, in the order text, image, button.
     */
    private void showShareInfoResult(ShareInfo shareInfo) {
        try {
            Drawable drawable = null;
            TextView tipText = null;
            if (progressShown) {
                hideLoadingOverlay();

                if (shareInfo != null) {
                    String shareCode = ShareManager.getInstance().getShareCode(mContext);
                    shareInfo.setShareCode(shareCode);

                    //显示数据
                    displayShareInfo(shareInfo);
                    if (!TextUtils.isEmpty(shareInfo.getShareCode())
                            && shareInfo.getShareCode().length() == 6) {
                        showFetchError();
                    }
                }

            } else {
                if (progressParent != null && progressParent.getChildCount() == 3) {
                    progressShown = true;
                    RelativeLayout parent = progressParent;
                    parent.setVisibility(View.VISIBLE);
                    parent.setFocusable(true);
                    parent.setBackgroundColor(resources.getColor(R.color.app_title_white));
                    tipText = (TextView) parent.getChildAt(0);
                    View imageView = parent.getChildAt(1);
                    drawable = ((ImageView)imageView).getDrawable();
                    logMessage("drawable1:" + (drawable instanceof AnimationDrawable));
                    if (drawable != null && drawable instanceof AnimationDrawable) {
                            ((AnimationDrawable) drawable).stop();
                    }
                    Button button = (Button) parent.getChildAt(2);
                    button.setVisibility(View.VISIBLE);
                    button.setTag(mTagRetry);
                    button.setOnClickListener(this);
                    ImageView imageView1 = (ImageView) imageView;
                    imageView1.setImageResource(R.drawable.loading_fail);
                    tipText.setText(mContext.getText(R.string.share_loading_fail));
                    tipText.setTextColor(resources.getColor(R.color.share_friend_hint));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(e);
        }
    }

    /**
     * true locks the field: text cleared, input disabled, success hint, and the button turned into
     * a done button tagged 10 that returns to the main screen. false reopens it with the submit
     * tag 9. The text is cleared first because afterTextChanged disables the button whenever the
     * length is not 6; the later setEnabled(true) then keeps the done button usable.
     */
    private void setInvitationCodeEditable(boolean enable) {
        View view = mEditCode;
        if (view == null || mBtnSure == null) {
            return;
        }
        EditText editText = (EditText) view;
        editText.setText("");
        Button button = (Button)mBtnSure;

        if (enable) {
            editText.setHint(R.string.share_register_hint_succ);
            editText.setFocusable(false);
            editText.setEnabled(false);
            button.setText(R.string.share_register_but_succ);
            button.setTag(tagSubmitCode + 1);   //返回键
            button.setEnabled(true);
        } else {
            editText.setHint(R.string.share_fill_in_invitation_code_hint);
            editText.setEnabled(true);
            editText.setFocusable(true);
            button.setText(R.string.share_register_but);
            button.setTag(tagSubmitCode); //提交导师码
        }


    }

    /**
     * Returns 3 when the current user's cached share data qualifies and 0 otherwise. It qualifies
     * only with a non-empty share_code, a share_num of at least 2, a share_time greater than
     * 1488250682 and a share_sign of 0 or more. An absent share_sign reads as -1 and fails.
     */
    private int getShareQualification() {
        String shareCode = alipayPreferences.getString("share_code"+getCurrentUserKey(), "");
        int shareNum = alipayPreferences.getInt("share_num"+getCurrentUserKey(),0);
        int time = alipayPreferences.getInt("share_time"+getCurrentUserKey(), 0);
        int isRegister = alipayPreferences.getInt("share_sign"+getCurrentUserKey(), -1);

        if (TextUtils.isEmpty(shareCode) || shareNum < 2
                || time <= 1488250682 || isRegister < 0) {
            return 0;
        } else {
            return 3;
        }
    }

    /**
     * Long-pressing the code copies its text as plain text, through the content ClipboardManager
     * above API 11 and the text one below. Returning true consumes the long press.
     */
    private void setupCodeCopyOnLongClick() {
        View codeView = mTvCode;

        if (codeView != null) {
            codeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (Build.VERSION.SDK_INT > 11) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("mTvCode", mTvCode.getText());
                        cm.setPrimaryClip(clip);
                    } else {
                        android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(mTvCode.getText());
                    }
                    if (R.string.shared_toast_cope > 0) {
                        ToastUtil.showToastById(mContext, R.string.shared_toast_cope, ToastUtil.DEFAULT_DURATION);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Rebuilds all share state: shareText, mImageIntent, mIntent, mList, targetUid and the icon
     * mode. It runs from onCreate and again from messageHandler once a refresh has stored a share
     * code, so the text picks up the new code. Any exception stops it where it is, and fields set
     * up to that point keep their new values.
     */
    private void initShareIntents() {
        try {
            // 初始化targetUid，每次调用都要复位
            targetUid = -1;
            mImageIntent = new Intent("android.intent.action.SEND");
            mImageIntent.setType("image/*");
            String shareUrl = SharePreferredActivity.getShareUrl(mContext);
            Log.d("ShareForPay", "shareUrl = "+shareUrl);
            String code = ShareManager.getInstance().getShareCode(mContext);
            logMessage("   shareCode  "+ code);
            String txtContent = "";
            if (StringUtil.isEmpty(code)) {
                code = "";
            }

            // The default text is the share_receive_coupon_text template filled with the app name,
            // the share code (empty when there is none) and the share URL. Non-empty server
            // content from ShareManager replaces it.
            int stringId = R.string.share_receive_coupon_text;
            if (stringId > 0) {
                String tmp = ResourceUtil2.getString(this, R.string.app_name);
                txtContent = resources.getString(stringId, tmp, code, SharePreferredActivity.getShareUrl(mContext));
            }
            String shareContent = ShareManager.getInstance().getShareContent(mContext);
            LogUtil.i("ShareForPay", "initIntent: shareContent = "+shareContent);
            if (!TextUtils.isEmpty(shareContent)) {
                txtContent = shareContent;
            }
            shareText = txtContent;
            // The image intent carries the text under "Kdescription", along with this package
            // name, instead of EXTRA_TEXT. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app
            // read the stream uri that prepareShareImage adds later.
            mImageIntent.removeExtra("android.intent.extra.TEXT");
            mImageIntent.putExtra("Kdescription", txtContent);
            mImageIntent.putExtra("self_pkg", mContext.getPackageName());
            VersionManager.getInstance().init(mContext);
            mImageIntent.putExtra("Kdescription", txtContent);
            mImageIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent oldIntent = mImageIntent;
            int type = oldIntent.getIntExtra("type", -1);
            String sPkg = ChannelInfo.getPackageByType(type);
            logMessage("origIntent: "+
                    oldIntent+", getType = "+oldIntent.getType()+", type = "+type+", sPkg = "+sPkg);
            if (oldIntent.getComponent() != null) {
                oldIntent.setComponent(null);
            }
            // mIntent starts as a copy of the image intent, then becomes a text/plain send with
            // EXTRA_TEXT, no stream extra, no component and its own set of flags.
            mIntent = new Intent(oldIntent);
            mIntent.setType("text/plain");
            mIntent.putExtra(Intent.EXTRA_TEXT, txtContent);
            mIntent.removeExtra(Intent.EXTRA_STREAM);
            mIntent.setComponent(null);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent intent;
            // Host-side query with the image intent's action and type; MATCH_ALL turns off the
            // default filtering of results.
            intent = new Intent(oldIntent.getAction());
            intent.setType(oldIntent.getType());
            if (!ChannelInfo.isInitialized()) {
                ChannelInfo.getInstance().init(mContext);
            }

            List<List<ResolveInfo>> infos = new ArrayList<>();
            List<ResolveInfo> resolveInfoList = getPackageManager().
                    queryIntentActivities(intent,PackageManager.MATCH_ALL);
            if (resolveInfoList != null) {
                Iterator it = resolveInfoList.iterator();
                List<ResolveInfo> filterInfo = new ArrayList<>();
                int wxCount = 0;
                // Keeps only the two com.tencent.mm share activities, com.tencent.mobileqq's
                // JumpActivity and com.qzone's QZonePublishMoodActivity; every other resolver is
                // dropped. ".ShareImgUI" goes to the front, and ".ShareToTimeLineUI" goes right
                // after it when one was already seen, else to the front.
                while (it.hasNext()) {
                    ResolveInfo resolveInfo = (ResolveInfo) it.next();
                    if (resolveInfo != null && "com.tencent.mm".equals(resolveInfo.activityInfo.packageName)
                            && resolveInfo.activityInfo.name != null
                            && (resolveInfo.activityInfo.name.endsWith(".ShareImgUI")
                            || resolveInfo.activityInfo.name.endsWith(".ShareToTimeLineUI"))) {
                        ComponentName comp = new ComponentName(resolveInfo.activityInfo.packageName,
                                resolveInfo.activityInfo.name);
                        // 仅仅展示微信的分享到好友和分享到朋友圈
                        if (resolveInfo.activityInfo.name.endsWith(".ShareImgUI")) {
                            filterInfo.add(0, resolveInfo);
                            wxCount++;
                        } else {
                            if (wxCount > 0) {
                                filterInfo.add(1, resolveInfo);
                            } else {
                                filterInfo.add(0, resolveInfo);
                            }

                        }
                        continue;
                    }
                    if ((resolveInfo != null && "com.tencent.mobileqq".equals(resolveInfo.activityInfo.packageName)
                            && resolveInfo.activityInfo.name != null
                            && resolveInfo.activityInfo.name.endsWith(".JumpActivity"))
                            || (resolveInfo != null
                            && "com.qzone".equals(resolveInfo.activityInfo.packageName)
                            && resolveInfo.activityInfo.name != null
                            && resolveInfo.activityInfo.name.endsWith(".QZonePublishMoodActivity"))) {
                        //qq动态
                        filterInfo.add(resolveInfo);
                    }
                }
                if (filterInfo.size() > 0) {
                    infos.add(filterInfo);
                }
                logMessage("infos: "+infos);
                mList = new HashMap<String, ResolveInfo>();
                int size = infos.size();
                logMessage("size: "+size);
                // Each kept resolver is keyed by "." plus its last name segment, so
                // "com.example.ShareImgUI" becomes ".ShareImgUI". For duplicate keys, the last one
                // put wins.
                for (int i = 0; i < size; i++) {
                    List<ResolveInfo> resolveInfos = infos.get(i);
                    if (resolveInfos != null) {
                        for (ResolveInfo resolveInfo : resolveInfos) {
                            String className = resolveInfo.activityInfo.name;
                            if (className == null) continue;
                            String[] nameParts = className.split("\\.");
                            String shortName = nameParts[nameParts.length - 1];
                            logMessage("name:"+shortName);
                            mList.put("." + shortName, resolveInfo);
                        }
                    }
                }
                // Entry for the generic more button: its ActivityInfo has no name or package,
                // which launchShareTarget turns into a chooser.
                ResolveInfo info = new ResolveInfo();
                info.activityInfo = new ActivityInfo();
                mList.put("ShareForPay", info);
            }

            List<Integer> listUid;
            // Users for whom AesUtil or CyclePayUtil report payment, and share-return pay users,
            // get every uid from AppInfoManager probed; everyone else gets only uid 0.
            boolean isCrackUser = AesUtil.isPaid(mContext) || CyclePayUtil.isCyclePaying(mContext) ||
                    CyclePayUtil.isCyclePaying(mContext);
            boolean isShareReturnPayUser = AesUtil.isShareReturnPayUser(mContext);
            if(isCrackUser | isShareReturnPayUser) {
                listUid = AppInfoManager.getInstance().getUidList();
            } else {
                listUid = new ArrayList<Integer>();
                listUid.add(0);
            }

            // 首先探测哪个应用是目标
            Intent wxImgIntent = new Intent(oldIntent.getAction());
            wxImgIntent.setType("*/*");
            wxImgIntent.setPackage("com.tencent.mm");

            Intent qqIntent = new Intent(oldIntent.getAction());
            qqIntent.setType("*/*");
            qqIntent.setPackage("com.tencent.mobileqq");

            int wxCloneCount = 0, qqCloneCount = 0, wxTargetUid = -1, qqTargetUid = -1;
            // For each uid, the package must appear in that uid's downloaded app list, compared
            // ignoring case, before its activities are queried. A com.tencent.mm uid counts only
            // when both ".ShareImgUI" and ".ShareToTimeLineUI" resolve, and a com.tencent.mobileqq
            // uid needs ".JumpActivity". The last matching uid of each kind is kept.
            for (int eachUid : listUid) {

                //检测是否是微信
                boolean isWxApp = false, isQqApp = false;
                List<GaltenorAppInfo> galtenorAppInfos = InitialData.getInstance(this).getMDownloadedAppList(-1, eachUid);
                for (GaltenorAppInfo info : galtenorAppInfos) {
                    String packageName = info.getAppPackageName();
                    logMessage("appPackageName:" + packageName);
                    if (packageName != null) {
                        if (packageName.equalsIgnoreCase("com.tencent.mm")) {
                            if (!isWxApp) {
                                isWxApp = true;
                            }
                        }
                        if (packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                            if (!isQqApp) {
                                isQqApp = true;
                            }
                        }
                        if (isWxApp && isQqApp) {
                            break;
                        }
                    }
                }

                boolean wxImgExisted = false, wxLineExisted = false, qqExisted = false;

                // 检测wx
                if (isWxApp) {
                    List<ResolveInfo> filterInfos = AppInfoManager.getInstance().queryIntentActivities(this, eachUid, wxImgIntent);
                    //检测 ShareImgUI 以及 ShareToTimeLineUI 是否存在
                    for (ResolveInfo info : filterInfos) {
                        if (info.activityInfo.name != null && info.activityInfo.name.endsWith(".ShareImgUI")) {
                            wxImgExisted = true;
                        }
                        if (info.activityInfo.name != null && info.activityInfo.name.endsWith(".ShareToTimeLineUI")) {
                            wxLineExisted = true;
                        }
                        if (wxImgExisted && wxLineExisted) {
                            break;
                        }
                    }
                }

                // 检测qq
                if (isQqApp) {
                    List<ResolveInfo> filterInfos = AppInfoManager.getInstance().queryIntentActivities(this, eachUid, qqIntent);
                    //检测 JumpActivity 是否存在
                    for (ResolveInfo info : filterInfos) {
                        if (info.activityInfo.name != null && info.activityInfo.name.endsWith(".JumpActivity")) {
                            qqExisted = true;
                            break;
                        }
                    }
                }

                if (qqExisted) {
                    qqCloneCount++;
                    logMessage("qqNum:" + qqCloneCount);
                    qqTargetUid = eachUid;
                }
                if (wxImgExisted && wxLineExisted) {
                    wxCloneCount++;
                    logMessage("wxNum:" + wxCloneCount);
                    wxTargetUid = eachUid;
                }
            }

            // com.tencent.mm wins over com.tencent.mobileqq. One match selects that uid, several
            // select Integer.MAX_VALUE, and none leaves targetUid at -1 with mode 0. Example:
            // com.tencent.mm ready in uids 0 and 3 gives wxCloneCount 2, so targetUid becomes
            // Integer.MAX_VALUE with mode 1.
            if (wxCloneCount > 0) {
                if (wxCloneCount == 1) {
                    targetUid = wxTargetUid;
                } else {
                    targetUid = Integer.MAX_VALUE;
                }
                applyShareIconMode(1);  //微信样式
            } else if (qqCloneCount > 0) {
                if (qqCloneCount == 1) {
                    targetUid = qqTargetUid;
                } else {
                    targetUid = Integer.MAX_VALUE;
                }
                applyShareIconMode(2);  //QQ样式
            } else {
                applyShareIconMode(0);  //原样式
            }

        } catch (Exception e) {
            e.printStackTrace();
            logMessage("initIntent e:" + e);
        }
    }



    /**
     * Shows the loading overlay and asks the server for share info. On success the result is
     * parsed and posted as messageRefresh, so saving and drawing happen on the main looper. On
     * failure the overlay is only hidden and the failure logged, leaving the old values on screen.
     */
    private void fetchShareInfo() {
        showLoadingOverlay();

        ShareClientUtil.fetchToServerForShareInfo(mContext, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("ShareForPay", "fetchToServerForShareInfo onSuccess result>>" + result);
                hideLoadingOverlay();
                ShareInfo info = ShareClientUtil.getShareInfo(result);


                Message msg = messageHandler.obtainMessage(messageRefresh);
                msg.obj = info;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(String info) {
                hideLoadingOverlay();
                Log.d("ShareForPay", "fetchToServerForShareInfo onFailed information " + info);
            }
        });
    }

    /**
     * Puts the overlay into its loading state: translucent background, retry button hidden, the
     * loading_round animation started and the waiting text shown. It needs exactly three children;
     * if loading_round is not an AnimationDrawable, the cast throws and the catch prints it.
     */
    private void showLoadingOverlay() {
        try {
            if (progressParent != null && progressParent.getChildCount() == 3) {
                RelativeLayout parent = progressParent;
                parent.setVisibility(View.VISIBLE);
                parent.setBackgroundColor(resources.getColor(R.color.bg_progress_alpha));
                TextView tipText = (TextView) parent.getChildAt(0);
                View imageView = parent.getChildAt(1);
                Button button = (Button) parent.getChildAt(2);
                button.setVisibility(View.GONE);
                ((ImageView)imageView).setImageResource(R.drawable.loading_round);
                AnimationDrawable drawable = (AnimationDrawable) ((ImageView)imageView).getDrawable();
                parent.setFocusable(true);
                drawable.start();
                tipText.setText(mContext.getText(R.string.paying_waiting));
                tipText.setTextColor(resources.getColor(R.color.text_color_white));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(e);
        }
    }

    /**
     * Hides the overlay and stops the image's animation when it is an AnimationDrawable. Text,
     * button and image are left as they are, and showLoadingOverlay resets them next time.
     */
    private void hideLoadingOverlay() {
        try {
            if (progressParent != null) {
                progressParent.setVisibility(View.GONE);
                View imageView = progressParent.getChildAt(1);
                if (imageView != null) {
                    Drawable drawable = ((ImageView)imageView).getDrawable();
                    if (drawable != null && drawable instanceof AnimationDrawable) {
                        AnimationDrawable anim = (AnimationDrawable) ((ImageView)imageView).getDrawable();
                        anim.stop();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(e);
        }
    }


    /**
     * Binds the fixed views, tags the back (6), rule (7), login (11), submit (9) and coupon (12)
     * controls, and restores the locked or open state of the code field from the per-user flag.
     * All steps share one try, so a single exception skips everything after it.
     */
    private void  initViews() {
        Log.d("ShareForPay", "initView: ");
        try {
            ImageView backView = (ImageView) bindClickView(R.id.share_nav_back, mTagBack);
            backView.setImageResource(R.drawable.button_back_normal);
            bindClickView(R.id.share_detail_rule, mTagRule);
            mTvCode = (TextView) bindClickView(R.id.invitation_code_tv, 0);
            mShareNum = (TextView) bindClickView(R.id.share_share_num, 0);
            mCouponNum = (TextView) bindClickView(R.id.tv_receive_coupon_num, 0);
            mTvLogin = (TextView) bindClickView(R.id.tv_login, 11);
            ViewUtil.applyTextColor(mTvLogin, BlueThemeUtil.getColor(mContext, "home_full_bg_mjb"), "tv_login");
            mShareNote = (TextView) bindClickView(R.id.tv_share_note, 0);
           TextView mTvIntroduce = (TextView) bindClickView(R.id.share_pay_introduce_tv, 0);
            // The rule text is coloured red from its first "*" to the end. The string must contain
            // "*", because without one indexOf returns -1 and setSpan throws.
            String content = String.format(ResourceUtil2.getString(mContext, R.string.share_receive_coupon_rule), ResourceUtil2.getString(mContext, R.string.title_name));
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f34646")),
                    content.indexOf("*"), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mTvIntroduce.setText(spannableString);

            progressParent = (RelativeLayout) bindClickView(R.id.progress_layout, 0);

            mEditCode = (EditText) bindClickView(R.id.share_edit_code, 0);
            mEditCode.addTextChangedListener(this);

            mBtnSure = (Button) bindClickView(R.id.share_sure_but, tagSubmitCode);
            ViewUtil.applyDrawable(mBtnSure, BlueThemeUtil.getDrawable(mContext, "dr_feedback_br_dr"), "share_sure_but");
            // Submit starts disabled. afterTextChanged enables it only at six characters, and
            // setInvitationCodeEditable(true) enables it as a done button.
            mBtnSure.setEnabled(false);
            boolean isInput = alipayPreferences.getBoolean("share_is_input_"+getCurrentUserKey(), false);
            Log.d("ShareForPay", "share_is_input = "+isInput);
            setInvitationCodeEditable(isInput);
            mLoadingHelper = LoadingDialog.getInstance();
            mLoadingHelper.init(mContext);

            mCouponButton = (TextView) bindClickView(R.id.btn_receive_coupon, 12);
            ViewUtil.applyDrawable(mCouponButton, BlueThemeUtil.getDrawable(mContext, "dr_feedback_br_dr"), "btn_receive_coupon");
            // Stays disabled until updateCouponButton finds a tier.
            mCouponButton.setEnabled(false);
            Log.d("ShareForPay", "initView: enable false");
            enter_animation = R.anim.slide_left_in;
            exit_animation = R.anim.slide_left_out;
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(e);
        }
    }

    /**
     * Runs on the main looper, so view updates from network callbacks happen on the UI thread.
     * messageRefresh saves the info, rebuilds the share intents when a code is now stored, and
     * redraws. Message 2 goes to showShareInfoResult. Message 3 (messageFailed, sent with no
     * object) only dismisses the dialog, and message 4 also applies the server's result code.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ShareInfo info =  (ShareInfo) msg.obj;
            switch (msg.what) {
                case messageRefresh:
                    ShareClientUtil.saveData(mContext, info);
                    // The share text embeds the code, so the intents are rebuilt once saveData has
                    // stored one.
                    String qpcode = ShareManager.getInstance().getShareCode(mContext);
                    if (!TextUtils.isEmpty(qpcode)) {
                        initShareIntents();
                    }
                    hideLoadingOverlay();
                    displayShareInfo(info);
                    break;
                case 2:
                    showShareInfoResult(info);
                    break;
                case 3:
                case 4:
                    mLoadingHelper.dismiss();
                    int re = 0;
                    String otherCode = null;
                    if (info != null) {
                        String content = info.getShareMsg();
                        // A literal "null" message counts as empty and leaves result code 0, which
                        // shows no toast. Example: msg "3" with a non-empty entered code shows
                        // shared_toast_code_3 and locks the field. displayShareInfo shows the
                        // fetch-error toast when the reply carried no six-character code.
                        if (!TextUtils.isEmpty(content)
                                && !content.equalsIgnoreCase("null")) {
                            re = Integer.parseInt(content);
                        }
                        displayShareInfo(info);
                        ShareClientUtil.saveData(mContext, info);
                        otherCode = info.getOtherCode();
                        logMessage("message:" + re+" otherCode:"+otherCode);
                        handleShareCodeResult(re, otherCode);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Sends the typed code as request "2": the JSON from ShareManager is encrypted with its key
     * and posted to SHARE_URL. The success callback copies the nested "sharepay" fields into a new
     * ShareInfo: snum becomes the share count, isin "1" marks it shared, msg becomes the share
     * message, and remaining, couponNum and version default to 0. It then adds the typed code and
     * posts message 4. A parse error, including a non-numeric sign or update, or a failed request
     * posts messageFailed instead.
     */
    private void submitInvitationCode() {
        mLoadingHelper.show(R.string.new_share_loading);
        final String shareOtherCode = mEditCode.getText().toString();
        String jsonContent = ShareManager.getInstance().createSubmitQuery(mContext, shareOtherCode, "2").buildRequest("2");
        Log.d("ShareForPay", "uploadServer: postJson = "+jsonContent);
        jsonContent = com.galtenor.kxqp.util.AesUtil.encrypt(jsonContent, ShareManager.getInstance().getKey());
        HttpClient.getInstance().post(CommonData.SHARE_URL, jsonContent,
                new HttpClient.HttpCallback() {

                    @Override
                    public void onSuccess(String result) {
                        Log.d("ShareForPay", "uploadServer onSuccess: result = "+result);
                        try {
                            ShareInfo info = new ShareInfo();
                            if (!TextUtils.isEmpty(result)) {
                                // An empty body or {} still posts message 4, with a ShareInfo that
                                // holds only the entered code.
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.length() != 0) {
                                    String shareData = jsonObject.optString("sharepay");
                                    if (!TextUtils.isEmpty(shareData)) {
                                        JSONObject shareObject = new JSONObject(shareData);
                                        String code = shareObject.optString("code");
                                        String isIn = shareObject.optString("isin");
                                        String msg = shareObject.optString("msg");
                                        String sign = shareObject.optString("sign");
                                        if (!TextUtils.isEmpty(sign)) {
                                            info.setSign(Integer.parseInt(sign));
                                        }
                                        String shareCount = shareObject.optString("snum");
                                        if (!TextUtils.isEmpty(shareCount)) {
                                            info.setShareNum(shareCount);
                                        }
                                        String update = shareObject.optString("update");
                                        if (!TextUtils.isEmpty(update)) {
                                            info.setUpdate(Integer.parseInt(update));
                                        }
                                        if (!TextUtils.isEmpty(code)) {
                                            info.setShareCode(code);
                                        }
                                        if (!TextUtils.isEmpty(isIn)) {
                                            if (isIn.equals("1")) {
                                                info.setShare(true);
                                            } else {
                                                info.setShare(false);
                                            }
                                        }
                                        if (!TextUtils.isEmpty(msg)) {
                                            info.setShareMsg(msg);
                                        }

                                        info.setRemaining(shareObject.optInt("remaining", 0));
                                        info.setCouponNum(shareObject.optInt("couponNum", 0));
                                        info.setVersion(shareObject.optInt("version", 0));
                                        logMessage("info = " + info.toString());
                                    }

                                    String shareContent = jsonObject.optString("shareContent");
                                    LogUtil.i("ShareForPay", "onSuccess: shareContent = "+shareContent);
                                    if (!TextUtils.isEmpty(shareContent)) {
                                        info.setShareContent(shareContent);
                                    }

                                }
                            }
                            Message msg = messageHandler.obtainMessage(4);
                            info.setOtherCode(shareOtherCode);
                            msg.obj = info;
                            messageHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(messageFailed);
                        }

                    }

                    @Override
                    public void onFailed(String info) {
                        Log.d("ShareForPay", "uploadServer onFailed: info = "+info);
                        messageHandler.sendEmptyMessage(messageFailed);
                    }
                });
    }

    /**
     * Opens LoginActivity with the login_tip toast and the slide animations.
     */
    private void jumpToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        if (R.string.login_tip > 0) {
            ToastUtil.showToastById(this, R.string.login_tip,
                    ToastUtil.DEFAULT_DURATION);
        }
        overridePendingTransition(enter_animation, exit_animation);
    }

    /**
     * Logged-in users see share_fetch_fail as a toast; for everyone else the failure is only
     * logged.
     */
    private void showFetchError() {
        if (mIsLogin) {
            int reason = R.string.share_fetch_fail;
            if (reason > 0) {
                String error = mContext.getText(reason).toString();
                ToastUtil.showToast(mContext, error, ToastUtil.DEFAULT_DURATION);
            }
        } else {
            Log.e("ShareForPay", "获取数据出错");
        }
    }

    /**
     * User id that suffixes the preference keys. The literal "null" maps to "", so those keys
     * become bare prefixes such as "share_code".
     */
    private String getCurrentUserKey() {
        String currentNumId = PrefsHelper.getInstance().getUserId(mContext);
        if ("null".equals(currentNumId)){
            return "";
        }
        return currentNumId;
    }

    /**
     * Claims a coupon with request "3", encrypted and posted the same way as submitInvitationCode.
     * Only a JSON body with code 1 counts as success: the success event is reported,
     * applyCouponUsed updates couponInfo and the button, and a dialog shows the server's discount,
     * or couponDiscount when that is absent or 0. An empty body, bad JSON, any other code or a
     * failed request ends with the network_error toast.
     */
    private void receiveCoupon() {
        showLoadingOverlay();
        String jsonContent = ShareManager.getInstance().createQuery(mContext, "3").buildRequest("3");
        Log.d("ShareForPay", "receiveCoupon: postJson = "+jsonContent);
        jsonContent = com.galtenor.kxqp.util.AesUtil.encrypt(jsonContent, ShareManager.getInstance().getKey());
        final ShareInfo info = new ShareInfo();
        HttpClient.getInstance().post(CommonData.SHARE_URL, jsonContent,
                new HttpClient.HttpCallback() {

                    @Override
                    public void onSuccess(String result) {
                        Log.d("ShareForPay", "receiveCoupon onSuccess result>>"+result);
                        hideLoadingOverlay();
                        if (!StringUtil.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code", 0);
                                if (code == 1) {
                                    DataReporter.getInstance().newEvent()
                                            .setEventName("邀请与兑奖领取优惠券成功次数")
                                            .setCode(59000)
                                            .build()
                                            .send(mContext);
                                    applyCouponUsed(couponInfo);
                                    int discount = jsonObject.optInt("discount", 0);
                                    if (discount == 0) {
                                        discount = couponDiscount;
                                    }
                                    showCouponDialog(discount);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        String error = ResourceUtil2.getString(mContext, R.string.network_error);
                        ToastUtil.show(mContext, error);
                    }

                    @Override
                    public void onFailed(String info) {
                        Log.d("ShareForPay", "receiveCoupon onFailed info "+info);
                        hideLoadingOverlay();
                        String error = ResourceUtil2.getString(mContext, R.string.network_error);
                        ToastUtil.show(mContext, error);
                    }
                });

    }

    /**
     * Leaves the screen. A targetActivity extra containing "HelloActivity" wins, then an activity
     * extra containing "MainActivity". The named class is started in this package in a new task
     * with a zoom-in transition, and this activity finishes; with neither extra, it only finishes.
     */
    public void returnToMainActivity() {
        Intent startIntent = getIntent();
        String targetActivity = startIntent.getStringExtra("targetActivity");
        String activity = startIntent.getStringExtra("activity");
        Intent intent = new Intent();
        if (targetActivity != null && targetActivity.contains("HelloActivity")) {
            ComponentName componentName = new ComponentName(getPackageName(), targetActivity);
            intent.setComponent(componentName);
        } else if (activity != null && activity.contains("MainActivity")) {
            ComponentName componentName = new ComponentName(getPackageName(), activity);
            intent.setComponent(componentName);
        } else {
            finish();
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int enter = R.anim.zoom_in;
        if (enter != 0) {
            overridePendingTransition(enter, 0);
        }
        intent.setPackage(packageName);
        startActivity(intent);
        finish();
    }

    /**
     * Share without toasts; used for the more button.
     */
    public void startShare(String shortName,int type) {
        //默认无提示
        startShareWithPermission(shortName, type, false);
    }

    /**
     * The uid argument carries the share type, 1 to 5, which is passed to launchShareTarget as its
     * type and kept in mClickTag. On Android M and later, with a target SDK of M or higher,
     * write-storage access is checked first. Without access, the permission is requested with code
     * 1 and the share waits for onRequestPermissionsResult. With access, or on older setups,
     * prepareShareImage runs and then launchShareTarget, whether or not the image was prepared.
     */
    public void startShareWithPermission(final String target,final int uid, final boolean showToast) {
        final ShareImageConfig.Callback resultBack = new ShareImageConfig.Callback() {
            @Override
            public void onResult(boolean success) {
                Integer result = launchShareTarget(target, uid);
                if (result != null && showToast) {
                    showAppMissingToast(result);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                boolean permissionGranted = SwipeConfig.checkStoragePermission(mContext, false);
                Log.d("ShareForPay", "showDownloadProgressBar: sdPermission="+permissionGranted);
                if (!permissionGranted) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions((Activity) mContext, permissions, 1);
                    mClickTag = uid;
                    //open sd card permission
                    if (showToast) {
                        // Passing 1 shows no toast in showAppMissingToast.
                        showAppMissingToast(1);
                    }
                } else {
                    prepareShareImage(resultBack);
                }
                return;
            }
        }
        prepareShareImage(resultBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressShown = false;
    }

    /**
     * The order of steps matters. resources, packageName and mContext are used by every helper.
     * Both preference files must be open before initViews reads the code flag. initShareIntents
     * runs after initViews because applyShareIconMode binds the share buttons. From API 11 the
     * preferences use MODE_MULTI_PROCESS, so values written by other processes are read again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        packageName = getPackageName();
        mContext = this;
        setContentView(R.layout.share_for_pay_layout);
        alipayPreferences = mContext.getSharedPreferences("alipay",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        mPref = getSharedPreferences(
                "USERINFO", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? MODE_MULTI_PROCESS : MODE_PRIVATE));
        DataReporter.getInstance().newEvent()
                .setEventName("邀请与兑奖领取优惠券页面展示次数")
                .setCode(60000)
                .build()
                .send(mContext);
        initViews();
        setupCodeCopyOnLongClick();
        initShareIntents();
    }

    /**
     * Submit is enabled only when the text is exactly six characters long.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mBtnSure.setEnabled(s.toString().length()==6);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Back takes the same route as the back arrow.
     */
    @Override
    public void onBackPressed() {
        returnToMainActivity();
    }

    /**
     * Time in milliseconds of the last accepted click; it starts at 0, so the first click always
     * passes.
     */
    long lastClickTime;

    /**
     * Dispatches on the view's integer tag and ignores a view without a numeric tag. Clicks within
     * 500 ms of the last accepted one are dropped; the absolute value also covers a clock set
     * backwards. lastClickTime moves only for accepted clicks.
     */
    @Override
    public void onClick(View v) {
        Log.d("ShareForPay", "onClick: ");
        int tag;
        try {
            tag = Integer.parseInt(v.getTag().toString());
        } catch (Exception e) {
            //非数值点击事件不在此处处理
            return;
        }
        long interval = System.currentTimeMillis() - lastClickTime;
        if (Math.abs(interval) <= 500) {
            return;
        }

        //上报页面点击数据
        if (tag == 1 || tag == 2 || tag == 3 || tag == 4 || tag == 5) {
            DataReporter.getInstance().newEvent()
                    .setEventName("双开秘籍")
                    .setCode(113000)
                    .setAction(4)
                    .build()
                    .send(this);

        }
        Log.d("ShareForPay", "onClick: tag = "+tag);
        lastClickTime = System.currentTimeMillis();
         Intent intent;
        switch (tag) {
            // Tags 1 to 4 share, with toasts, to the named activity; tag 5 goes through startShare
            // without toasts.
            case 1:
                startShareWithPermission(".ShareImgUI", 1, true);
                break;
            case 2:
                startShareWithPermission(".ShareToTimeLineUI", 2, true);
                break;
            case 3:
                startShareWithPermission(".JumpActivity", 3, true);
                break;
            case 4:
                startShareWithPermission(".QZonePublishMoodActivity", 4, true);
                break;
            case 5:
                startShare("ShareForPay", 5);
                break;
            // The back arrow and the done button (tag 10, set by setInvitationCodeEditable) both
            // close the keyboard and leave.
            case mTagBack:
            case tagSubmitCode +1:
                hideSoftKeyboard(v);
                returnToMainActivity();
                break;
            // Submitting needs a logged-in user and at least six characters. Shorter text is
            // cleared with a toast, and ClickUtil's fast-click check stops a second request.
            case tagSubmitCode:
                if (!mIsLogin) {
                    jumpToLogin();
                    return;
                }

                if (mEditCode != null) {
                    String text = mEditCode.getText().toString();
                    if (text == null || text.length() < 6) {
                        int reason = R.string.shared_toast_edit_fail;
                        ToastUtil.showToastById(mContext, reason, ToastUtil.DEFAULT_DURATION);
                        mEditCode.setText("");
                        return;
                    }

                    if (ClickUtil.isFastClick()) {
                        return;
                    }

                    submitInvitationCode();
                }
                break;
            case mTagRetry:
                //重试
                fetchShareInfo();
                break;
            case mTagRule:
                //跳转到活动说明页面
                intent = new Intent(mContext, AliWebViewActivity.class);
                String url = CommonData.SHARE_RULE_URL;
                intent.putExtra("click_url", url);
                intent.putExtra("from", "share");
                startActivity(intent);
                overridePendingTransition(enter_animation, exit_animation);
                break;
            case 12:
                //领取优惠券
                if (!mIsLogin) {
                    jumpToLogin();
                    return;
                }
                //上报页面点击数据
                DataReporter.getInstance().newEvent()
                        .setEventName("邀请与兑奖领取优惠券按钮点击次数")
                        .setCode(58000)
                        .build()
                        .send(mContext);
                receiveCoupon();
                break;
            case 11:
                // 登录
                isFirstLogin = false;
                // With isFirstLogin reset, the next onResume fetches without the qualification
                // check.
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(enter_animation, exit_animation);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles only request code 1 from startShareWithPermission. For each granted permission, the
     * share type remembered in mClickTag is replayed; a denied one gets the explanation dialog
     * from showPermissionDialog instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("ShareForPay", "onRequestPermissionsResult: "+requestCode);
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                boolean condition = showPermissionDialog(mContext, requestCode, permission, grantResults[i]);
                if (condition) {
                    Log.d("ShareForPay", "onRequestPermissionsResult: mClickTag="+mClickTag);
                    switch (mClickTag) {
                        case 1:
                            startShareWithPermission(".ShareImgUI", 1, true);
                            break;
                        case 2:
                            startShareWithPermission(".ShareToTimeLineUI", 2, true);
                            break;
                        case 3:
                            startShareWithPermission(".JumpActivity", 3, true);
                            break;
                        case 4:
                            startShareWithPermission(".QZonePublishMoodActivity", 4, true);
                            break;
                        case 5:
                            startShare("ShareForPay", 5);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Login state is read again from the USERINFO preferences on each resume. Coming back from
     * LoginActivity therefore updates the login prompt, the note and whether share info is
     * fetched.
     */
    @Override
    protected void onResume() {
        super.onResume();


        mIsLogin = PrefsHelper.getInstance().getBoolean(mPref, CommonData.USER_STATUS);
        fetchShareInfoOnResume();

        mTvLogin.setVisibility(mIsLogin ? View.GONE : View.VISIBLE);

        mShareNote.setVisibility(mIsLogin ? View.GONE : View.VISIBLE);
    }
}

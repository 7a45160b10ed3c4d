/*
 * Builds and runs the user-center screen: it inflates a themed layout and wires its rows to one
 * click handler keyed by each view's integer tag. On every resume it refreshes the login, VIP,
 * sharing, ticket and update indicators from shared preferences. Clicks open other activities or
 * web pages, start a background repair pass over downloaded, cloned and local apps, or run an
 * update check whose network thread posts a result code to a main-looper handler. A picked avatar
 * image goes through a system crop request, and the cropped file is decoded back into the icon.
 * The attached context, the USERINFO preferences and the checking dialog are set in onAttach and
 * onCreate, so onCreateView, onResume and the click paths depend on that order.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.bean.MyTicketBean;
import com.galtenor.kxqp.cleanmaster.data.CleanManager;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayHelper;
import com.galtenor.kxqp.pay.ali.PayMoreCountsActivity;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.photo_selector.util.PhotoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.sdk.SdkEventReporter;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.user.UserInfoEditActivity;
import com.galtenor.kxqp.user.VersionUpdateErrorActivity;
import com.galtenor.kxqp.util.ActionStatsHelper;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.ApkDownloadCompleteReceiver;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.PrefsManager;
import com.galtenor.kxqp.util.PreloadManager;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.StringUtil;
import com.galtenor.kxqp.util.StyleUtil;
import com.galtenor.kxqp.util.UpdatePlan;
import com.galtenor.kxqp.util.VersionParser;
import com.galtenor.kxqp.util.ViewFinder;
import com.galtenor.kxqp.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 用户中心
 **/
public class UserCenterFragment extends LazyFragment implements View.OnClickListener {
    /**
     * Set in onAttach and used by nearly every method for resources, preferences, intents and
     * dialogs, so work that runs before attach would see null here.
     */
    private Context context2;
    private View rootView;
    /**
     * Filled lazily by getCachedPackageName on first use and reused afterwards.
     */
    String packageName;

    private ImageView backButton;
    private RelativeLayout myTicketLayout;
    private RelativeLayout helpFeedbackLayout;
    private RelativeLayout shareFriendLayout;
    private RelativeLayout sharePrizeLayout;
    private RelativeLayout wechatCleanLayout;
    private RelativeLayout signLayout;
    private RelativeLayout mallLayout;
    private LinearLayout signContainer;
    private RelativeLayout hwGiftLayout;
    private RelativeLayout switchStyleLayout;
    private RelativeLayout dataMoveLayout;
    private RelativeLayout openVipLayout;
    private RelativeLayout myVipLayout;

    /**
     * Status line of the ticket row; updateTicketText fills it once the ticket request returns.
     */
    private TextView ticketDetailText;
    /**
     * Written by the update-check thread from the parsed plan, together with serverVerName, while
     * the main thread may be running.
     */
    private String serverUrl;
    private String serverVerName;

    /**
     * USERINFO preferences opened in onCreate; onResume and updateExpirationTime read the login
     * flag, sex, nickname, phone number and per-user expiry counters from it.
     */
    private SharedPreferences userInfoPrefs;
    private ImageView iconImage;
    private View userInfoView;
    private TextView userNameText;

    private View statusBarView;
    /**
     * Guard for clearFullScreen so the status-bar spacer and window flags are applied once per
     * view; onDestroyView clears it so a rebuilt view gets them again.
     */
    private boolean fullScreenCleared;

    private ImageView sexIcon;
    /**
     * Created in onCreate and shown by the update check; messageHandler dismisses it when any
     * message arrives, so each exit of the check thread has to post a message for the dialog to
     * close.
     */
    private LoadingDialog checkingProgress;
    /**
     * Page opened after a successful check; the check_version extra tells it whether the server
     * build was judged newer.
     */
    private static final String VERSION_PAGE_URL = CommonData.cdnServerHostUrlSsl + "daversionv2/index.html";//版本信息页面地址
    /**
     * Bound to the main looper so the update thread can hand over its result. It overrides
     * dispatchMessage rather than handleMessage, so every message, including ones carrying a
     * callback, goes through this switch.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Dismissed before the switch so the progress dialog closes for any what value,
            // including unknown codes that just return.
            checkingProgress.dismiss();
            Intent intent = null;
            switch (msg.what) {
                // Failure path, posted when parsing yields no plan or when any exception ends the
                // check thread.
                case 0:
                    intent = new Intent(context2, VersionUpdateErrorActivity.class);
                    break;
                case 1: {
                    boolean isNewVersion = false;
                    String isNewerStr = (String) getResources().getText(R.string.now_is_new_version);
                    Bundle bundle = msg.getData();
                    // The code arrives as a string and is parsed with Integer.parseInt, so it is
                    // expected to contain digits only.
                    String serverVersionCode = (String) bundle.get("serverVersionCode");
                    if (!StringUtil.isEmpty(serverVersionCode)) {
                        int localVersionCode = PreloadManager.getInstance(context2).getVersionCode();
                        // PreloadManager compares the local build code with the server's; its
                        // answer drives the stored isNewVersion flag, the broadcast below and the
                        // check_version extra.
                        isNewVersion = PreloadManager.getInstance(context2).isNewerVersion(localVersionCode, Integer.parseInt(serverVersionCode));
                        //在个人中心有新版显示小红点
                        PrefsManager.getInstance(context2).putBoolean("isNewVersion", isNewVersion);
                        // HaveNewVersion is broadcast only when the server build is newer, with
                        // from=usercenter so receivers can tell the sender. An empty or missing
                        // code skips the comparison and leaves isNewVersion false without touching
                        // the stored flag.
                        if (isNewVersion) {
                            Intent intent3 = new Intent();
                            intent3.setAction("HaveNewVersion");
                            intent3.putExtra("msg", "msg");
                            intent3.putExtra("from", "usercenter");
                            context2.sendBroadcast(intent3);
                        }
                    }
                    // Defaults to 0.0f when the thread put no size, which happens when the plan
                    // had none or when it failed to parse as an integer.
                    float size = bundle.getFloat("size", 0.0f);

                    Log.d("UserCenterActivity", "isNewVersion = " + isNewVersion + "size = " + size);
                    intent = new Intent(context2, AliWebViewActivity.class);
                    // Returning here leaves the dialog dismissed and opens nothing.
                    if (TextUtils.isEmpty(VERSION_PAGE_URL)) {
                        Log.d("UserCenterActivity", "empty url");
                        return;
                    }
                    intent.putExtra("click_url", VERSION_PAGE_URL);
                    intent.putExtra("check_version", isNewVersion);
                    intent.putExtra("from", "new_version");
                }
                break;
                default:
                    return;
            }
            // Only what 0 and what 1 reach this point, and both set intent; the default case and
            // the empty-URL case return earlier.
            startActivity(intent);
            applyTransition(enterAnim, exitAnim);
        }
    };
    /**
     * Called by invokeListener when the tag-0 row, the back button, is clicked; while null, that
     * click does nothing.
     */
    ActionCallback listener;
    /**
     * Defaults to a callback that ignores its result.
     */
    public BoolCallback resultCallback = new BoolCallback() {
        @Override
        public void onResult(boolean result) {
        }
    };
    private ImageView notificationImage;
    private FrameLayout notificationCenterLayout;
    private ImageView notificationDot;
    private ImageView accountSettingIcon;
    private ImageView vipIcon;
    private TextView iconEditText;
    private ImageView iconEditBg;
    private RelativeLayout updateLayout;
    private RelativeLayout taskManagerLayout;
    private RelativeLayout aboutMultiLayout;
    private RelativeLayout oneKeyRepairLayout;
    private RelativeLayout lockManagerLayout;
    private RelativeLayout moreSettingsLayout;
    private RelativeLayout notifyManageLayout;
    private TextView expirationText;
    /**
     * Single-method hook through which a host reacts to the back row.
     */
    public interface ActionCallback {
        void onAction();
    }
    public interface BoolCallback {
        void onResult(boolean result);
    }

    /**
     * Goes through getActivity(), so it must only be called while the fragment is attached.
     */
    private SharedPreferences getSharedPrefs(String name, int mode) {
        return getActivity().getSharedPreferences(name, mode);
    }

    /**
     * imagePath and imageUri record the last picked image; cropUri names the crop output file that
     * onActivityResult reads.
     */
    private String imagePath;
    Uri cropUri;
    private Uri imageUri;
    /**
     * Both are set at the start of each tagged onClick to the slide-left pair and passed to
     * applyTransition after launches; messageHandler reuses whatever the last click set.
     */
    private int enterAnim;
    private int exitAnim;

    /**
     * Reads the DATA column of the first row matching the selection. It returns null when the
     * query gives no cursor or no rows, and it closes any cursor it obtained.
     */
    private String queryImagePath(Uri uri, String str) {
        // 通过 Uri 和 selection 来获取真实的图片路径
        String imagePath = null;
        ContentResolver contentResolver = contentResolver();
        Cursor cursor = contentResolver.query(uri, null, str, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return imagePath;
    }

    private void applyTransition(int enterAnim, int exitAnim) {
        // Has to run right after startActivity to replace the default transition for that launch.
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Resolves a file path for the picked image according to the URI kind and then starts
     * cropping. Document URIs from authorities other than media and downloads, and schemes other
     * than content and file, return without cropping.
     */
    private void handleImageOnKitKat(Intent data) {
        Log.d("UserCenterActivity", "handleImageOnKitKat:_");
        imagePath = null;
        Uri uri = data.getData();
        imageUri = uri;
        if (DocumentsContract.isDocumentUri(context2, uri)) {//如果是document类型的uri,则通过document 的id 处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {//==media 类型的uri
                // A media document id has the form type:number, so for "image:42" this takes "42"
                // and the selection becomes _id=42 against external images.
                String id = docId.split(":")[1]; //解析出类型的id  media id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // A download document id must be a plain number appended to the public
                    // downloads URI. A non-numeric id throws before uri is reassigned, so
                    // imagePath stays null and the original URI is still cropped.
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = queryImagePath(uri, null);
                } catch (NumberFormatException e) {
                    imagePath = null;
                }
            } else {
                return;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {//不是document类型的Uri的话，通过普通方式处理
            // Plain content URIs are queried directly with no selection.
            imagePath = queryImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {//file 类型的uri直接获取路径即可
            imagePath = uri.getPath();
        } else {
            return;
        }
        // The downloads case hands the rewritten downloads URI to the cropper; every other case
        // hands over the URI from the result.
        startCrop(uri);
    }

    /**
     * Older releases return no document URIs, so the URI is queried as-is before cropping.
     */
    private void handleImageBeforeKitKat(Intent data) {
        Log.d("UserCenterActivity", "handleImageBeforeKitKat:_");
        Uri uri = data.getData();
        imageUri = uri;
        imagePath = queryImagePath(uri, null);
        startCrop(uri);
    }

    /**
     * The cropper writes to a file of this app's own, so the picked photo stays as it was, and the
     * result comes back under request code 2. onActivityResult then decodes the bitmap from
     * cropUri, so cropUri must stay set until that result arrives.
     */
    private void startCrop(Uri uri) {
        // The output is crop.jpg in the cache directory, so each crop overwrites the previous one.
        // The authority is the package name plus .fileprovider, and FileProvider rejects a URI
        // whose authority has no matching provider.
        cropUri = FileProvider.getUriForFile(context2, context2.getPackageName() + ".fileprovider", new File(context2.getCacheDir(), "crop.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Requests a 1:1 aspect and a 300 by 300 result, written to the output file rather than
        // returned inside the intent.
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Each activity that resolves the crop action gets write access to the output URI, because
        // the file sits in this app's private cache.
        for (ResolveInfo cropper : context2.getPackageManager().queryIntentActivities(intent, 0)) {
            context2.grantUriPermission(cropper.activityInfo.packageName, cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivityForResult(intent, 2);
    }

    /**
     * Chooses one of three texts for the ticket row, and any ticket about to expire wins over the
     * link check. Example: endTime 5000 and currentTime 3000 leave 2000, so with a non-empty URL
     * and no expiring ticket the join text shows; a remainder of 0 or less, or an empty URL,
     * blanks the row.
     */
    private void updateTicketText(MyTicketBean bean) {
        String url = bean.getUrl();
        long currentTime = bean.getCurrentTime();
        long endTime = bean.getEndTime() - currentTime;
        List<ActivityTicketBean> ticketsList = bean.getTicketList();
        boolean haveWillLose = false;
        // A null list counts as having no expiring tickets, null entries are skipped, and the scan
        // stops at the first expiring one.
        if (ticketsList != null) {
            Log.d("UserCenterActivity", "ticketsList size = " + ticketsList.size());
            for (int i = 0; i < ticketsList.size(); i++) {
                ActivityTicketBean ticketInfo = ticketsList.get(i);
                if (ticketInfo != null) {
                    if (ticketInfo.isAboutToExpire()) {
                        haveWillLose = true;
                        break;
                    }
                }
            }
        }
        Log.d("UserCenterActivity", "url = " + url);
        if (haveWillLose) {
            if (ticketDetailText == null) {
                return;
            }
            ticketDetailText.setText(ResourceUtil2.getStringById(context2, R.string.ticket_will_lose));
        } else {
            if (TextUtils.isEmpty(url) || endTime <= 0) {
                ticketDetailText.setText("");
            } else {
                if (ticketDetailText == null) {
                    return;
                }
                ticketDetailText.setText(ResourceUtil2.getStringById(context2, R.string.join_for_ticket));
            }
        }
    }

    /**
     * Posts onto the activity's UI thread; runRepair uses it to touch views and dialogs after its
     * worker finishes.
     */
    private void runOnUi(Runnable task) {
        getActivity().runOnUiThread(task);
    }

    /**
     * Reports stat 6 and opens NewPayVipActivity restricted to this package; an empty title adds
     * no title extra.
     */
    private void openVipPage(String title) {
        ActionStatsHelper.getInstance().report(context2, 6);
        Intent intent = new Intent();
        final Class<?> clazz;
        clazz = NewPayVipActivity.class;
        intent.setClass(context2, clazz);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            intent.setPackage(getCachedPackageName());
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        startActivity(intent);
        applyTransition(enterAnim, exitAnim);
    }

    /**
     * Shows the edit label and badge only when logged in; when logged out both are given the
     * unlogin resources and then hidden.
     */
    private void updateLoginViews(boolean isUserLogin) {
        if (iconEditText != null) {
            iconEditText.setText(ResourceUtil2.getStringById(context2, isUserLogin ? R.string.user_edit : R.string.user_unlogin));
            iconEditText.setVisibility(isUserLogin ? View.VISIBLE : View.GONE);
        }
        if (iconEditBg != null) {
            iconEditBg.setImageResource(isUserLogin ? R.drawable.icon_login_edit : R.drawable.icon_unlogin_edit);
            iconEditBg.setVisibility(isUserLogin ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Opens the login screen with the given transition; the tag-10 click reaches it when onResume
     * has marked the avatar as logged out.
     */
    private void enterLogin2(int enterAnim, int exitAnim) {
        Log.d("UserCenterActivity", "enterLogin()");
        Intent intent = new Intent(context2, LoginActivity.class);
        startActivity(intent);
        applyTransition(enterAnim, exitAnim);
    }

    /**
     * Reserves status-bar height in the custom_status_bar view and lets the window draw behind a
     * translucent status bar.
     */
    private void clearFullScreen() {
        if (fullScreenCleared) {
            return;
        }
        fullScreenCleared = true;

        int statusHeight = 0;
        statusBarView = ViewUtil.findView(R.id.custom_status_bar, rootView);
        if (statusBarView != null) {
            statusHeight = DisplayUtil.getStatusBarHeight(context2);
            Log.d("UserCenterActivity", "statusHeight = " + statusHeight);
            // Width -1 is MATCH_PARENT and the height is the status bar height, so the spacer
            // pushes content below the system bar.
            statusBarView.setLayoutParams(new RelativeLayout.LayoutParams(-1, statusHeight));
            statusBarView.setVisibility(View.VISIBLE);
        }

        Log.d("UserCenterActivity", "clearFullScreen");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getActivity().getWindow();
            ViewGroup rootView = (ViewGroup) window.getDecorView();
            // API 16 to 18 get only LAYOUT_STABLE; later releases also get LAYOUT_FULLSCREEN so
            // content starts under the status bar, which the spacer above offsets.
            int uiFlags = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            rootView.setSystemUiVisibility(uiFlags);
            rootView.setFitsSystemWindows(false);
        }
    }

    /**
     * Runs the update check for the tag-15 row: shows the checking dialog, then fetches and parses
     * the update plan on a new thread and posts what 1 with the plan data, or what 0 on failure,
     * to messageHandler.
     */
    public void onUserInvisible() {
        checkingProgress.show(R.string.now_check);
        try {
            // Taken on the calling thread and captured for the HTTPS branch.
            final SSLSocketFactory factory = VersionManager.getInstance().getSslSocketFactory();
            new Thread(new Runnable() {
                public void run() {
                    HttpURLConnection conn = null;
                    HttpsURLConnection httpsConn = null;
                    try {
                        String path = PreloadManager.getInstance(context2).getUpdateUrl();
                        boolean isHttps = false;
                        // The scheme picks the connection type; a null path fails when the URL is
                        // built and falls into the catch, which posts what 0.
                        if (path != null && path.startsWith("https")) {
                            isHttps = true;
                        }
                        final URL url = new URL(path);
                        if (!isHttps) {
                            conn = (HttpURLConnection) url.openConnection();
                            // Both branches use 5000 ms connect and read timeouts and a plain GET.
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.setRequestMethod("GET");
                            conn.connect();
                        } else {
                            httpsConn = (HttpsURLConnection) url.openConnection();
                            httpsConn.setSSLSocketFactory(factory);
                            httpsConn.setConnectTimeout(5000);
                            httpsConn.setReadTimeout(5000);
                            httpsConn.setRequestMethod("GET");
                            httpsConn.connect();
                        }
                        InputStream in;
                        if (isHttps) {
                            in = httpsConn.getInputStream();
                        } else {
                            in = conn.getInputStream();
                        }
                        UpdatePlan up = VersionParser.getInstance().parse(in);
                        // A null plan posts what 0 and ends the thread.
                        if (up == null) {
                            messageHandler.sendEmptyMessage(0);
                            return;
                        }
                        String versionCode = up.getVersionCode();
                        serverUrl = up.getDownloadUrl();
                        serverVerName = up.getVersionName();
                        String md5 = up.getMd5();
                        String content = up.getContent();
                        // MD5, version name and version code are stored in PrefsManager in
                        // addition to travelling in the bundle.
                        PrefsManager.getInstance(context2).putString("MD5", md5);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("serverVersionCode", versionCode);
                        if (!TextUtils.isEmpty(serverVerName)) {
                            bundle.putString("verName", serverVerName);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            bundle.putString("content", content);
                        }
                        // The size is parsed as an integer and widened to float; a value such as
                        // "12.5" throws, the error is swallowed, and the bundle carries no size,
                        // so the handler reads 0.0f.
                        String size = up.getSize();
                        if (size != null && size.length() > 0) {
                            try {
                                float mSize = Integer.parseInt(size);
                                bundle.putFloat("size", mSize);
                            } catch (Exception e) {

                            }
                        }
                        PrefsManager.getInstance(context2).putString("mVerName", serverVerName);
                        PrefsManager.getInstance(context2).putString("mVerCose", versionCode);
                        msg.setData(bundle);
                        msg.what = 1;
                        // what 1 carries serverVersionCode and, when present, verName, content and
                        // size.
                        messageHandler.sendMessage(msg);
                    } catch (Exception e) {
                        // Any exception in connect, read or parse ends here and posts what 0, so
                        // the dialog is still dismissed by the handler.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    } finally {
                        // Only the connection the chosen branch opened is non-null, and both
                        // checks run so whichever one exists is disconnected.
                        if (conn != null) {
                            conn.disconnect();
                        }
                        if (httpsConn != null) {
                            httpsConn.disconnect();
                        }
                    }

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the ticket status for the header row: builds base params, AES-encrypts them, posts to
     * MY_TICKET_URL, then decrypts and parses the reply and passes it to updateTicketText. With no
     * network it returns quietly; empty params show a server-error toast instead.
     */
    private void requestMyTickets() {
        boolean networkCheck = DeviceInfo.isNetworkAvailable(context2);
        if (!networkCheck) {
            return;
        }
        // MODE_MULTI_PROCESS from API 11 on, so values written by other processes are reread; this
        // is the same file and mode as userInfoPrefs.
        SharedPreferences sharePrefs = getSharedPrefs("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        String requestParams = BaseParamsUtil.getInstance().getBaseParams(sharePrefs, context2); //网络请求参数
        Log.d("UserCenterActivity", "requestParams = " + requestParams);
        if (TextUtils.isEmpty(requestParams)) {
            String noticeText = ResourceUtil2.getStringById(context2, R.string.server_exception);
            ToastUtil.show(context2, noticeText);
            return;
        }
        String content = AesUtil.encrypt(requestParams);
        Log.d("UserCenterActivity", "content = " + content);

        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, content, new HttpClient.HttpCallback() {
            @Override
            public void onFailed(String responseMsg) {
                Log.d("UserCenterActivity", "onfalied = " + responseMsg);
                String error = ResourceUtil2.getStringById(context2, R.string.server_exception);
                Log.d("UserCenterActivity", error);
            }

            @Override
            public void onSuccess(String inputStream) {
                Log.d("UserCenterActivity", "response = " + inputStream);
                // An empty body is ignored, and decrypt or parse errors are caught and logged, so
                // the row is not updated in those cases.
                if (!TextUtils.isEmpty(inputStream)) {
                    try {
                        String decryptValue = AesUtil.decrypt(inputStream, CommonData.AESKey, "utf-8");
                        MyTicketBean response = MyTicketActivity.parseTicketBean(decryptValue);
                        updateTicketText(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("UserCenterActivity", "exception = " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Both counters are keyed by user id plus a suffix, so each account keeps its own. VIP state 4
     * shows the due text; otherwise both counters must be non-zero, so 3 days shows "3" followed
     * by the least_day string; anything else hides the view.
     */
    private void updateExpirationTime() {
        int dueDay2Money = userInfoPrefs.getInt(PrefsHelper.getInstance().getUserId(context2) + "DUE_321_TIME", 0);
        int hasExpired = userInfoPrefs.getInt(PrefsHelper.getInstance().getUserId(context2) + "HASEXPIRATION", 0);
        Log.d("UserCenterActivity", "dueTime = " + dueDay2Money + ", hasExpiration = " + hasExpired);
        if (PrefsHelper.getInstance().getVipState(context2) == 4) {
            expirationText.setVisibility(View.VISIBLE);
            String duetoday = ResourceUtil2.getStringById(context2, R.string.has_due_time);
            expirationText.setText(duetoday);
        } else if (dueDay2Money != 0 && hasExpired != 0) {
            expirationText.setVisibility(View.VISIBLE);
            String leastDaysText = ResourceUtil2.getStringById(context2, R.string.least_day);
            expirationText.setText(dueDay2Money + leastDaysText);
        } else {
            expirationText.setVisibility(View.GONE);
            expirationText.setText("");
        }
    }

    /**
     * With no listener set, the back row does nothing.
     */
    private void invokeListener() {
        if (listener != null) {
            listener.onAction();
        }
    }

    /**
     * Hides the unread dot as soon as the message center is opened.
     */
    private void openInformationCenter() {
        Intent intent = new Intent(context2, InformationCenterActivity.class);
        startActivity(intent);
        applyTransition(enterAnim, exitAnim);

        if (notificationDot != null) {
            notificationDot.setVisibility(View.GONE);
        }
    }

    private void openUserInfoEdit() {
        Intent intent = new Intent(context2, UserInfoEditActivity.class);
        startActivity(intent);
        applyTransition(enterAnim, exitAnim);
    }

    /**
     * Created when the repair confirmation's left button is pressed; runRepair's UI step or
     * onDestroy dismisses it and releases it with init(null).
     */
    private LoadingDialog repairManager;

    /**
     * Repairs each known app on a worker thread, then on the UI thread toasts success if at least
     * one repair returned true and closes repairManager.
     */
    private void runRepair() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InitialData initialData = InitialData.getInstance(context2);
                // Index 0 is read first but appended after the clone lists.
                ArrayList<GaltenorAppInfo> localList = initialData.getMDownloadedAppList(-1, 0);
                List<GaltenorAppInfo> resultList = new ArrayList<>();
                ArrayList<GaltenorAppInfo> dbList = InitialData.getInstance(context2).getLocalAppList();
                int pluginCount = PlatSdk.getCloneCount(context2);
                int begin = 1;
                // Clone indices run from 1 to the clone count, so with 2 clones the loop reads
                // indices 1 and 2, and index 0 is appended afterwards.
                for (int i = begin; i < pluginCount + begin; i++) {
                    resultList.addAll(InitialData.getInstance(context2).getMDownloadedAppList(-1, i));
                }
                resultList.addAll(localList);
                int resultLength = resultList.size();
                int dbLength = dbList == null ? 0 : dbList.size();
                // Initialised before the loops that call into PlatSdk.
                VersionManager.getInstance().init(context2);
                boolean ret = false;
                for (int i = 0; i < resultLength; i++) {
                    GaltenorAppInfo info = resultList.get(i);
                    if (info == null || info.getAppPackageName() == null) {
                        continue;
                    }
                    PlatSdk.checkApp(context2, info);
                    // Each downloaded app is repaired at its save path with its own uid and false
                    // as the third argument, while database apps below pass true to
                    // repairOutsideApp.
                    boolean cur = PlatSdk.getInstance().repairApp(context2, ChannelInfo.getInstance().getSavePath(info.getAppPackageName()), false, info.getUid());
                    // The OR keeps ret true once any repair succeeds, and a later failure cannot
                    // clear it.
                    ret |= cur;
                }
                // Apps from the local database go through repairOutsideApp; a null list gives a
                // length of 0 and skips this loop.
                for (int i = 0; i < dbLength; i++) {
                    GaltenorAppInfo info = dbList.get(i);
                    if (info == null || info.getAppPackageName() == null) {
                        continue;
                    }
                    PlatSdk.checkApp(context2, info);
                    boolean cur = PlatSdk.getInstance().repairOutsideApp(context2, ChannelInfo.getInstance().getSavePath(info.getAppPackageName()), true);
                    ret |= cur;
                }
                Log.d("UserCenterActivity", "POP_TYPE_HANDLE ret = " + ret);
                final boolean repaired = ret;
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (repaired) {
                            String msg = ResourceUtil2.getStringById(context2, R.string.repair_success);
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.show(context2, msg);
                            }
                        }
                        if (repairManager != null) {
                            repairManager.dismiss();
                            // init(null) drops the dialog's context reference after dismissal,
                            // matching onDestroy.
                            repairManager.init(null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Holds the previous and current click times, shifted on every tagged click.
     */
    private long[] clickTimes = new long[2];

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored, and the tag's text must parse as an integer.
        Object object = v.getTag();
        if (object == null) {
            return;
        }
        int tag = Integer.valueOf(object.toString());
        //检查双击，无响应
        clickTimes[0] = clickTimes[1];
        // Clicks less than 300 ms after the previous tagged click are dropped. Example: clicks at
        // 1000 and 1200 ms differ by 200, so the second is ignored; the first click compares
        // against 0 and passes.
        clickTimes[1] = System.currentTimeMillis();
        if ((clickTimes[1] - clickTimes[0]) < 300) {
            return;
        }
        // Set before the switch because the launch helpers and applyTransition read these fields.
        enterAnim = R.anim.slide_left_in;
        exitAnim = R.anim.slide_left_out;
        Intent intent = null;
        switch (tag) {
            // Tag 0 is the back button.
            case 0: {
                invokeListener();
            }
            break;
            case 23: {
                //点击【懒人签到】
                intent = new Intent(context2, AliWebViewActivity.class);
                intent.putExtra("click_url", CommonData.LAZY_SIGN_H5_URL);
                intent.putExtra("from", "sign");
                // Started through context2 with no transition, unlike most rows; the event reuses
                // code 160 action 2 sent when the sign row is shown, with tip 2 instead of 1.
                context2.startActivity(intent);
                DataReporter.getInstance().newEvent().setCode(160).setAction(2).setTipId(2).build().send(context2);
            }
            break;
            case 24: {
                //点击【懒人商城】
                intent = new Intent(context2, AliWebViewActivity.class);
                intent.putExtra("click_url", CommonData.LAZY_SIGN_MALL_URL);
                intent.putExtra("from", "mall");
                context2.startActivity(intent);
                DataReporter.getInstance().newEvent().setCode(160).setAction(3).setTipId(2).build().send(context2);
            }
            break;
            case 25: {
                //点击【华为福利】
                intent = new Intent(context2, AliWebViewActivity.class);
                // The URL is read from universal_file at click time; an empty default means the
                // web page opens with an empty click_url.
                intent.putExtra("click_url", com.galtenor.kxqp.common.PrefsHelper.getString(context2, "universal_file", "hw_gift_url", ""));
                context2.startActivity(intent);
            }
            break;
            case 2: {//开通VIP
                // Opens the VIP page titled open_vip, records the VIP source and reports the
                // click.
                openVipPage(ResourceUtil2.getStringById(context2, R.string.open_vip));
                PayHelper.recordVipSource();
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(1).build().send(context2);
            }
            break;
            case 10: {//未登录，进行登录的主页面
                // Tag 10 is put on the avatar and user-info view by onResume when nobody is logged
                // in.
                enterLogin2(enterAnim, exitAnim);
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(9).build().send(context2);
            }
            break;
            case 8: {//关于本站
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(7).build().send(context2);
                // Implicit action restricted to this package and started with NEW_TASK.
                intent = new Intent("show_about");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    intent.setPackage(context2.getPackageName());
                }
                SdkEventReporter.reportEvent(context2, "460", null, "set_a000", "1", "4", null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                applyTransition(enterAnim, exitAnim);
            }
            break;
            case 27: {//数据搬家
                intent = new Intent(context2, DataMoveActivity.class);
                DataReporter.getInstance().newEvent().setCode(166).setAction(1).setTipId(3).build().send(context2);
                startActivity(intent);
                applyTransition(enterAnim, exitAnim);
            }
            break;
            case 3: {//分享有奖/分享好友
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(2).build().send(context2);
                ActionStatsHelper.getInstance().report(context2, 7);
                intent = new Intent(context2, ShareForPay.class);
                startActivity(intent);
                applyTransition(enterAnim, exitAnim);
            }
            break;
            case 19: {//我的用券
                //点击【我的用券】
                ActionStatsHelper.getInstance().report(context2, 12);
                intent = new Intent(context2, MyTicketActivity.class);
                startActivity(intent);
                applyTransition(enterAnim, exitAnim);
            }
            break;
            case 20: {//切换显示风格
                StyleUtil.setStyleClicked(context2, true);
                intent = new Intent(context2, StyleSettingActivity.class);
                startActivity(intent);
                applyTransition(enterAnim, exitAnim);
            }
            break;
            case 5: {//清理
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(4).build().send(context2);
                intent = new Intent(context2, TaskManagerActivity.class);
                startActivity(intent);
                applyTransition(enterAnim, exitAnim);
            }
            break;
            case 16: {//游戏加锁
                DataReporter.getInstance().newEvent().setCode(105).setAction(2).setTipId(6).build().send(context2);
                // Lock-switch events are reported only when the first APK version is 423 or
                // higher, and which event depends on whether the lock is enabled.
                if (DualaidApkInfoUser.getFirstApkVersion(context2) >= 423) {
                    if (PrefsHelper.getInstance().isLockEnabled(context2)) {
                        DataReporter.getInstance().newEvent().setCode(119).setAction(2).setTipId(2).build().send(context2);
                    } else {
                        DataReporter.getInstance().newEvent().setCode(119).setAction(1).setTipId(1).build().send(context2);
                    }
                }
                //拉起锁屏
                if (com.galtenor.kxqp.pay.ali.AesUtil.hasLockAccess(context2) || CyclePayUtil.isFullVip(context2) || CyclePayUtil.isOnlyMultiVip(context2) || com.galtenor.kxqp.pay.ali.AesUtil.hasLockTrial(context2)) {
                    // Any of lock access, full VIP, multi-only VIP or a lock trial opens the lock
                    // screen through the show_lock_app action with the target activity name in the
                    // bundle; otherwise the VIP page opens without a title.
                    intent = new Intent("show_lock_app");
                    intent.setPackage(context2.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putString("targetActivity", "com.galtenor.kxqp.ui.LockActivity");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    applyTransition(enterAnim, exitAnim);
                } else {
                    openVipPage("");
                }
            }
            break;
            case 11:{//分享有奖(好友)
                DataReporter.getInstance().newEvent().setCode(105).setAction(2).setTipId(1).build().send(context2);
                Intent intent1 = new Intent();
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Target resolved by class name in this package, with NEW_TASK and read-URI grant
                // flags and no transition.
                intent1.setComponent(new ComponentName(getCachedPackageName(), "com.galtenor.kxqp.SharePreferredActivity"));
                startActivity(intent1);
            }
            break;
            case 22: {//通知管理
                Intent notice = new Intent(context2, NoticeficationCenterActivity.class);
                startActivity(notice);
                applyTransition(enterAnim, exitAnim);
            }
            break;
            case 12: {//我的VIP
                DataReporter.getInstance().newEvent().setCode(105).setAction(2).setTipId(2).build().send(context2);
                PayHelper.recordVipSource();//打开会员来源统计
                intent = new Intent();
                final Class<?> clazz;
                // SwipeConfig chooses which pay screen serves the my-VIP row; both get the my_vip
                // title.
                if (SwipeConfig.useNewPayVip(context2)) {
                    clazz = NewPayVipActivity.class;
                } else {
                    clazz = PayMoreCountsActivity.class;
                }
                intent.setClass(context2,clazz );
                intent.putExtra("title", ResourceUtil2.getStringById(context2, R.string.my_vip));
                startActivity(intent);
                applyTransition(enterAnim, exitAnim);
            }
            break;
            case 13: {//一键修复
                DataReporter.getInstance().newEvent().setCode(105).setAction(2).setTipId(3).build().send(context2);
                Log.d("UserCenterActivity", "一键修复");
                // The left button creates and shows the repairing dialog before starting
                // runRepair, and the right button only closes; the click event below is sent as
                // soon as the dialog shows.
                CustomNoticeDialogUtil.createCheckboxTextDialog(context2, true, ResourceUtil2.getStringById(context2, R.string.onekeyrepair_prop), false, ResourceUtil2.getStringById(context2, R.string.reset_sure),
                        ResourceUtil2.getStringById(context2, R.string.wont), new CustomNoticeDialogUtil.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                repairManager = LoadingDialog.create();
                                repairManager.init(context2);
                                repairManager.show(R.string.repairing);
                                runRepair();
                                dialog.dismiss();
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }, false, null).show();
                DataReporter.getInstance().newEvent().setEventName("点击【一键全部修复】").setCode(14000).setTipId(1).build().send(context2);
            }
            break;
            case 15: {//检查更新
                // Tag 15 runs the update check.
                onUserInvisible();
            }
            break;
            case 9: {//修改用户信息
                DataReporter.getInstance().newEvent().setCode(105).setAction(1).setTipId(8).build().send(context2);
                openUserInfoEdit();
            }
            break;
            case 14: {//信息中心
                DataReporter.getInstance().newEvent().setCode(105).setAction(2).setTipId(4).build().send(context2);
                openInformationCenter();
            }
            break;
            case 17: {//更多设置
                intent = new Intent(context2, MoreSettingActivity.class);
                intent.setPackage(context2.getPackageName());
                startActivity(intent);
                applyTransition(enterAnim, exitAnim);
            }
            break;
            case 21: {//帮助中心
                intent = new Intent();
                intent.setClass(context2, HelpCenterActivity.class);
                intent.setPackage(getCachedPackageName());
                startActivity(intent);
                applyTransition(enterAnim, exitAnim);
                DataReporter.getInstance().newEvent().setEventName("点击【帮助与反馈】").setCode(15000).setTipId(1).build().send(context2);
            }
            break;
            case 28: {//微信专清
                // Source 2 is set on CleanManager before the cleaner's SelectActivity is launched
                // by name; a launch failure is caught and printed.
                CleanManager.getInstance().setSource(2);
                intent = new Intent();
                intent.setComponent(new ComponentName(context2.getPackageName(), "com.galtenor.kxqp.cleanmaster.ui.SelectActivity"));

                DataReporter.getInstance().newEvent().setEventName("微信专清设置点击").setCode(74000).setAction(4).setTipId(1).build().send(context2);
                try {
                    startActivity(intent);
                    applyTransition(enterAnim, exitAnim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Lazily caches the package name from the activity.
     */
    private String getCachedPackageName() {
        if (packageName == null) {
            packageName = getActivity().getPackageName();
        }
        return packageName;
    }

    /**
     * Finds each row, attaches this as its click listener and sets visibility from stored
     * switches. The number passed to findViewWithTag equals the onClick case that handles that
     * row, for example 2 for open VIP and 28 for the cleaner.
     */
    private void initViews() {
        clearFullScreen();
        ViewFinder finder = ViewFinder.getInstance(context2);
        // The back button and avatar are null-checked, but most rows below are used directly, so
        // the layout has to contain them.
        backButton = (ImageView) finder.findViewWithTag(rootView, R.id.iv_back, 0);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        iconImage = (ImageView) finder.findView(R.id.iv_icon, rootView);
        if (iconImage != null) {
            iconImage.setOnClickListener(this);
        }
        // This id is resolved by name at run time rather than from R.
        userInfoView = finder.findView(com.galtenor.kxqp.util.resource.ResourceUtil.getId(context2, "ll_userinfo"), rootView);
        if (userInfoView != null) {
            userInfoView.setOnClickListener(this);
        }
        userNameText = (TextView) finder.findView(R.id.tv_user_name, rootView);

        //开通vip
        openVipLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_open_vip, 2);
        openVipLayout.setOnClickListener(this);
        //分享
        sharePrizeLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_share_prize, 3);
        sharePrizeLayout.setOnClickListener(this);
        taskManagerLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_task_manager, 5);
        taskManagerLayout.setOnClickListener(this);
        aboutMultiLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_about_multi, 8);
        aboutMultiLayout.setOnClickListener(this);
        shareFriendLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_share_friend, 11);
        shareFriendLayout.setOnClickListener(this);

        sexIcon = (ImageView) finder.findView(R.id.iv_sex, rootView);
        myVipLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_my_vip, 12);
        myVipLayout.setOnClickListener(this);
        expirationText = (TextView) finder.findView(R.id.tv_expiration_time, rootView);
        oneKeyRepairLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_one_key_repair, 13);
        oneKeyRepairLayout.setOnClickListener(this);

        //信息中心，通知
        notificationImage = (ImageView) finder.findView(R.id.notification_img, rootView);
        notificationCenterLayout = (FrameLayout) finder.findViewWithTag(rootView, R.id.rl_notification_center, 14);
        notificationCenterLayout.setOnClickListener(this);
        notificationDot = (ImageView) finder.findView(R.id.iv_has_notification, rootView);

        //游戏加锁
        lockManagerLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_lock_manager, 16);
        lockManagerLayout.setOnClickListener(this);

        finder.findView(R.id.view_split, rootView);

        accountSettingIcon = (ImageView) finder.findView(R.id.iv_accout_setting, rootView);
        vipIcon = (ImageView) finder.findView(R.id.iv_vip_icon, rootView);
        iconEditText = (TextView) finder.findView(R.id.tv_icon_edit, rootView);

        iconEditBg = (ImageView) finder.findView(R.id.iv_icon_edit_bg, rootView);

        myTicketLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_my_ticket, 19);
        myTicketLayout.setOnClickListener(this);
        helpFeedbackLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_help_feedback, 21);
        if (helpFeedbackLayout != null) {
            helpFeedbackLayout.setOnClickListener(this);
        }
        switchStyleLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_switch_style, 20);
        // The style name text is looked up with tag -1, which matches no onClick case.
        styleNameText = (TextView) finder.findViewWithTag(rootView, R.id.style_name, -1);
        if (switchStyleLayout != null) {
            switchStyleLayout.setOnClickListener(this);
            if (SwipeConfig.isStyleSwitchEnabled(context2)) {
                switchStyleLayout.setVisibility(View.VISIBLE);

                int swipeStyle = SwipeConfig.getStyle(context2);
                // Style 7 shows style_white and any other style style_blue; onResume overwrites
                // this with StyleUtil.getStyleKey when style switching is on.
                String styleValue = swipeStyle == 7 ? "style_white" : "style_blue";
                styleNameText.setText(ResourceUtil2.getString(context2, styleValue));
            }
        }
        moreSettingsLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_more_settings, 17);
        moreSettingsLayout.setOnClickListener(this);

        ticketDetailText = (TextView) finder.findView(R.id.tv_content_detail, rootView);

        updateLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_update, 15);
        updateLayout.setOnClickListener(this);

        dataMoveLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_data_move, 27);
        if (dataMoveLayout != null) {
            dataMoveLayout.setOnClickListener(this);
        }

        // Looked up by resource name; a null result leaves the notify row unwired.
        notifyManageLayout = (RelativeLayout) finder.findViewByName(rootView, "rl_notify_manage", 22);
        if (notifyManageLayout != null) {
            notifyManageLayout.setOnClickListener(this);
        }
        signContainer = (LinearLayout) finder.findView(R.id.ll_sign, rootView);
        // The sign container shows if either the sign switch (key 2) or the mall switch (key 3) is
        // "1"; each row below then checks its own key, defaulting to "0".
        if (com.galtenor.kxqp.common.PrefsHelper.getString(context2, "lazy_sign", "2", "0").equals("1") ||
                com.galtenor.kxqp.common.PrefsHelper.getString(context2, "lazy_sign", "3", "0").equals("1")) {
            signContainer.setVisibility(View.VISIBLE);
        } else {
            signContainer.setVisibility(View.GONE);
        }
        //懒人签到
        signLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_sign, 23);
        signLayout.setOnClickListener(this);
        // The tag is set again after lookup to match case 23; the mall row does the same with 24.
        signLayout.setTag(23);
        if (com.galtenor.kxqp.common.PrefsHelper.getString(context2, "lazy_sign", "2", "0").equals("1")) {
            signLayout.setVisibility(View.VISIBLE);
            // This display event is sent each time the view is built with the row visible.
            DataReporter.getInstance().newEvent().setCode(160).setAction(2).setTipId(1).build().send(context2);
        } else {
            signLayout.setVisibility(View.GONE);
        }
        //懒人商城
        mallLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_mall, 24);
        mallLayout.setOnClickListener(this);
        mallLayout.setTag(24);
        if (com.galtenor.kxqp.common.PrefsHelper.getString(context2, "lazy_sign", "3", "0").equals("1")) {
            mallLayout.setVisibility(View.VISIBLE);
            DataReporter.getInstance().newEvent().setCode(160).setAction(3).setTipId(1).build().send(context2);
        } else {
            mallLayout.setVisibility(View.GONE);
        }
        //华为福利
        hwGiftLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_hw_gift, 25);
        hwGiftLayout.setOnClickListener(this);
        // Shown here only for VIPs with hw_gift_switch 1 and a non-empty URL. onResume overrides
        // this, hiding the row when logged in and using the switch and URL alone when logged out.
        if (PrefsHelper.getInstance().isVip(context2)) {
            if (com.galtenor.kxqp.common.PrefsHelper.getInt(context2, "universal_file", "hw_gift_switch", 0) == 1 && !TextUtils.isEmpty(com.galtenor.kxqp.common.PrefsHelper.getString(context2, "universal_file", "hw_gift_url", ""))) {
                hwGiftLayout.setVisibility(View.VISIBLE);
            } else {
                hwGiftLayout.setVisibility(View.GONE);
            }
        } else {
            hwGiftLayout.setVisibility(View.GONE);
        }

        wechatCleanLayout = (RelativeLayout) finder.findViewWithTag(rootView, R.id.rl_wechat_clean, 28);
        // This display event is sent every time the views are built.
        DataReporter.getInstance().newEvent().setEventName("微信专清设置展示").setCode(74000).setAction(3).setTipId(1).build().send(context2);
        wechatCleanLayout.setOnClickListener(this);
    }

    /**
     * Registers on the activity, so it needs the fragment attached.
     */
    private void registerReceiver(ApkDownloadCompleteReceiver receiver, IntentFilter filter) {
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * The resolver comes from the activity and serves both the image queries and reading the crop
     * output.
     */
    private ContentResolver contentResolver() {
        return getActivity().getContentResolver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UserCenterActivity", "requestCode" + requestCode + " resultCode:_" + resultCode);
        switch (requestCode) {
            case 1: {
                Log.d("UserCenterActivity", "CHOOSE_PHOTO:_");
                if (resultCode == Activity.RESULT_OK) {
                    // KitKat and later can return document URIs, which need the DocumentsContract
                    // path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleImageOnKitKat(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                }
            }
            break;
            case 2: {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // Needs a non-null result intent even though the bitmap comes from cropUri, not
                // from data.
                if (data == null) {
                    return;
                }
                // try-with-resources closes the stream; BitmapFactory returns null for undecodable
                // data, which clears the icon.
                try (InputStream in = contentResolver().openInputStream(cropUri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    iconImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fragment lifecycle calls onAttach before onCreate, so the context is ready for the
        // preference and dialog setup there.
        this.context2 = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened once here and reused by onResume and updateExpirationTime.
        userInfoPrefs = getSharedPrefs("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        // Stat 5 is reported once per fragment creation.
        ActionStatsHelper.getInstance().report(context2, 5);
        // Counts unread pushes, skipping TYPE_MESSAGE_NOTIFY ones, and shows the dot when the
        // count is above 0; for three unread with one of notify type the count is 2. The dot is
        // null-checked because the view may not exist yet when results come back.
        PushMessageManager.getInstance().queryMessages(context2, new PushMessageManager.MessageCallback() {
            @Override
            public void onMessages(List<PushMessage> list) {
                if (list != null) {
                    int unReadNum = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getReadState() == 0 && !TextUtils.equals(list.get(i).getType(), PushConstants.TYPE_MESSAGE_NOTIFY)) {
                            ++unReadNum;
                        }
                    }
                    if (notificationDot != null) {
                        notificationDot.setVisibility(unReadNum > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        // Created here so the update check and messageHandler can use it; onDestroy releases it.
        checkingProgress = LoadingDialog.create();
        checkingProgress.init(context2);

        // The pay-type lookup runs off the main thread, and its result is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("UserCenterActivity", "wechatPayStatus start");
                boolean wechat = onUserVisible();
                Log.d("UserCenterActivity", "wechatPayStatus = " + wechat);
            }
        }).start();
    }

    /**
     * True when pay type 5 resolves to an implementation for this context.
     */
    public boolean onUserVisible() {
        BasePay pay = PayType.getPayByType(context2, 5);
        Log.d("UserCenterActivity", "PAY_TAG pay = " + pay);
        return pay != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Themed inflation by layout name; a null view skips initViews and the fragment returns
        // null.
        rootView = BlueThemeUtil.inflateView(context2, "fragment_user_center");
        if (rootView != null) {
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed and their contexts released with init(null).
        super.onDestroy();
        if (repairManager != null) {
            repairManager.dismiss();
            repairManager.init(null);
        }
        if (checkingProgress != null) {
            checkingProgress.dismiss();
            checkingProgress.init(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets clearFullScreen run again for the next view.
        fullScreenCleared = false;
    }

    /**
     * Found in initViews and written there and in onResume when style switching is on.
     */
    private TextView styleNameText;

    @Override
    public void onResume() {
        super.onResume();
        // Theme drawables are reapplied on every resume so the header and row icons follow the
        // current theme.
        ViewUtil.setBackground((View) ViewUtil.findView(R.id.top, rootView), BlueThemeUtil.getDrawable(context2, "add_title_bg"), "top");
        ViewUtil.setBackground((View) ViewUtil.findView(R.id.main_top, rootView), BlueThemeUtil.getDrawable(context2, "add_title_bg"), "main_top");
        ViewUtil.setBackground((View) ViewUtil.findView(R.id.custom_status_bar, rootView), BlueThemeUtil.getDrawable(context2, "add_title_bg"), "custom_status_bar");

        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_open_vip, rootView), BlueThemeUtil.getDrawable(context2, "open_vip"), "ic_open_vip");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_my_vip, rootView), BlueThemeUtil.getDrawable(context2, "open_vip"), "ic_my_vip");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_multi, rootView), BlueThemeUtil.getDrawable(context2, "icon_multi_user_center"), "ic_multi");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_my_ticket, rootView), BlueThemeUtil.getDrawable(context2, "icon_ticket"), "ic_my_ticket");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_share_prize, rootView), BlueThemeUtil.getDrawable(context2, "share_prize"), "ic_share_prize");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_share_friend, rootView), BlueThemeUtil.getDrawable(context2, "share_prize"), "ic_share_friend");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_lock_manager, rootView), BlueThemeUtil.getDrawable(context2, "icon_center_lock"), "ic_lock_manager");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_task_manager, rootView), BlueThemeUtil.getDrawable(context2, "cache_manager"), "ic_task_manager");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_one_key_repair, rootView), BlueThemeUtil.getDrawable(context2, "icon_no_key_repair"), "ic_one_key_repair");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_more_settings, rootView), BlueThemeUtil.getDrawable(context2, "more_setting"), "ic_more_settings");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_switch_style, rootView), BlueThemeUtil.getDrawable(context2, "ic_style"), "ic_switch_style");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_update, rootView), BlueThemeUtil.getDrawable(context2, "usercenter_update"), "ic_update");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_help_feedback, rootView), BlueThemeUtil.getDrawable(context2, "ic_help_feedback"), "ic_help_feedback");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_about_multi, rootView), BlueThemeUtil.getDrawable(context2, "about_multi"), "ic_about_multi");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_sign, rootView), BlueThemeUtil.getDrawable(context2, "sign"), "ic_sign");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_mall, rootView), BlueThemeUtil.getDrawable(context2, "mall"), "ic_mall");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_hw_gift, rootView), BlueThemeUtil.getDrawable(context2, "lb"), "ic_hw_gift");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.ic_data_move, rootView), BlueThemeUtil.getDrawable(context2, "ic_data"), "ic_data_move");
        ViewUtil.setImage((ImageView) ViewUtil.findView(R.id.iv_wechat_clean, rootView), BlueThemeUtil.getDrawable(context2, "icon_wechat_clean"), "iv_wechat_clean");

        // The login flag from USERINFO picks the branch that sets tags and visibility below.
        boolean isLogin = PrefsHelper.getInstance().getBoolean(userInfoPrefs, CommonData.USER_STATUS);
        Context context = context2;
        int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS;
        SharedPreferences alipayPrefs = context.getSharedPreferences("alipay", mode);
        String accountName = PrefsHelper.getInstance().getUserId(context2);
        // share_sign is stored per user id in the alipay preferences and defaults to -1; a value
        // of 12 swaps the share-prize row for the share-friend row.
        int status = alipayPrefs.getInt("share_sign" + accountName, -1);
        // Ticket text is refreshed on every resume.
        requestMyTickets();
        updateLoginViews(isLogin);
        if (isLogin) {
            // Tag 9 routes avatar and user-info taps to profile editing.
            iconImage.setTag(9);
            if (userInfoView != null) {
                userInfoView.setTag(9);
            }
            // The avatar is read from usericon plus the user id in the photo directory at 400 by
            // 400 and scaled; the default login icon is used when none is stored.
            Bitmap tmpBitmap = PhotoHelper.decodeBitmap(PhotoHelper.getPhotoDir(context2) + File.separator + "usericon" + accountName, 400, 400);
            if (tmpBitmap != null) {
                Log.d("UserCenterActivity", "头像已存在，直接设置");
                tmpBitmap = PhotoHelper.scaleBitmap(tmpBitmap, 400, 400, 0, 0);
                iconImage.setImageBitmap(tmpBitmap);
            } else {
                iconImage.setImageResource(R.drawable.icon_login);
            }
            if (sexIcon != null) {
                int sex = PrefsHelper.getInstance().getInt(userInfoPrefs, CommonData.USER_SEX);
                // Sex codes 1 and 2 choose the badge, and any other value hides it.
                if (sex == 1) { //男
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.man_superscript);
                } else if (sex == 2) {//女
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.woman_superscript);
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME))) {
                userNameText.setText(PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME));
            } else {
                String userName = PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(userName)) {
                    // The nickname wins; otherwise the phone number is masked, keeping characters
                    // 0 to 2 and those from index 7, so an 11-digit number shows its first 3 and
                    // last 4 digits around four asterisks. With neither stored, the has_login text
                    // shows.
                    userName = userName.substring(0, 3) + "****" + userName.substring(7);
                } else {
                    userName = ResourceUtil2.getStringById(context2, R.string.has_login);
                }
                userNameText.setText(userName);
            }
            // Logged-in users see the open-VIP row only while their VIP state is 0 or less.
            if (PrefsHelper.getInstance().getVipState(context2) > 0) {
                openVipLayout.setVisibility(View.GONE);
            } else {
                openVipLayout.setVisibility(View.VISIBLE);
            }
            if (status != 12) {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            } else {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            }
            // The my-VIP row needs both a positive VIP state and payments enabled.
            if (PrefsHelper.getInstance().getVipState(context2) > 0 && com.galtenor.kxqp.pay.ali.AesUtil.isPayEnabled(context2)) {
                myVipLayout.setVisibility(View.VISIBLE);
            } else {
                myVipLayout.setVisibility(View.GONE);
            }
            String phoneNumber = PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
            if (accountSettingIcon != null) {
                // The account setting marker shows only when no phone number is stored.
                if (TextUtils.isEmpty(phoneNumber)) {
                    accountSettingIcon.setVisibility(View.VISIBLE);
                } else {
                    accountSettingIcon.setVisibility(View.GONE);
                }
            }
            updateExpirationTime();
            // After resume a logged-in user does not see the gift row, whatever initViews decided.
            if (hwGiftLayout != null) {
                hwGiftLayout.setVisibility(View.GONE);
            }
        } else {
            iconImage.setImageResource(R.drawable.icon_login);
            userNameText.setText(ResourceUtil2.getStringById(context2, R.string.user_unlogin));
            // Tag 10 routes avatar taps to login.
            iconImage.setTag(10);
            if (userInfoView != null) {
                userInfoView.setTag(10);
            }
            sexIcon.setVisibility(View.GONE);
            // Guest-VIP channels decide the open-VIP row by VIP state; other channels by whether
            // payments are enabled.
            if (ChannelInfo.isGuestVipEnabled(context2)) {
                if (PrefsHelper.getInstance().getVipState(context2) > 0) {
                    openVipLayout.setVisibility(View.GONE);
                } else {
                    openVipLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (com.galtenor.kxqp.pay.ali.AesUtil.isPayEnabled(context2)) {
                    openVipLayout.setVisibility(View.VISIBLE);
                } else {
                    openVipLayout.setVisibility(View.GONE);
                }
            }
            // Logged out, share-friend replaces share-prize when the status is 12 or payments are
            // off.
            if (status == 12 || !com.galtenor.kxqp.pay.ali.AesUtil.isPayEnabled(context2)) {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            } else {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            }
            if (ChannelInfo.isGuestVipEnabled(context2) && (PrefsHelper.getInstance().getVipState(context2) > 0)) {
                myVipLayout.setVisibility(View.VISIBLE);
            } else {
                myVipLayout.setVisibility(View.GONE);
            }
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(View.GONE);
            }
            // The expiry text is only updated for guests on guest-VIP channels; otherwise it keeps
            // what it had.
            if (ChannelInfo.isGuestVipEnabled(context2)) {
                updateExpirationTime();
            }
            if (hwGiftLayout != null) {
                if (com.galtenor.kxqp.common.PrefsHelper.getInt(context2, "universal_file", "hw_gift_switch", 0) == 1 && !TextUtils.isEmpty(com.galtenor.kxqp.common.PrefsHelper.getString(context2, "universal_file", "hw_gift_url", ""))) {
                    hwGiftLayout.setVisibility(View.VISIBLE);
                } else {
                    hwGiftLayout.setVisibility(View.GONE);
                }
            }
        }
        // Badge priority is full VIP, then no-ad, then multi-only; with none of them the badge is
        // hidden.
        if (CyclePayUtil.isFullVip(context2) || CyclePayUtil.isNoAdVip(context2) || CyclePayUtil.isOnlyMultiVip(context2)) {
            if (CyclePayUtil.isFullVip(context2)) {
                vipIcon.setImageResource(R.drawable.vip_icon);
            } else if (CyclePayUtil.isNoAdVip(context2)) {
                vipIcon.setImageResource(R.drawable.vip_no_ad_icon);
            } else if (CyclePayUtil.isOnlyMultiVip(context2)) {
                vipIcon.setImageResource(R.drawable.vip_only_multi_icon);
            }
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
        if (com.galtenor.kxqp.pay.ali.AesUtil.hasLockAccess(context2) || CyclePayUtil.isFullVip(context2) ||
                CyclePayUtil.isOnlyMultiVip(context2) || com.galtenor.kxqp.pay.ali.AesUtil.hasLockTrial(context2)) {
            lockManagerLayout.setVisibility(View.VISIBLE);
        } else {
            lockManagerLayout.setVisibility(View.VISIBLE);
        }
        // Flag written by messageHandler after an update check.
        boolean isNewVersion = PrefsManager.getInstance(context2).getBoolean("isNewVersion", false);
        //判断是否有新版并且忽略了版本更新
        if (notificationImage != null) {
            // When a newer version is known but ignored, the image keeps its current visibility;
            // only the no-new-version case hides it.
            if (isNewVersion) {
                Boolean ignore = PrefsManager.getInstance(context2).getBoolean("update_ignore", false);
                Log.d("UserCenterActivity", "ignore = " + ignore);
                if (!ignore) {
                    notificationImage.setVisibility(View.VISIBLE);
                }
            } else {
                notificationImage.setVisibility(View.GONE);
            }
        }
        if (SwipeConfig.isStyleSwitchEnabled(context2)) {
            int swipeStyle = SwipeConfig.getStyle(context2);
            String styleValue = StyleUtil.getStyleKey(swipeStyle);
            styleNameText.setText(ResourceUtil2.getString(context2, styleValue));
        }

        // The lookup is guarded on a positive id; the new-style marker shows until the style row
        // has been clicked, then becomes INVISIBLE and keeps its space.
        if (R.id.shape_new_drawable > 0) {
            ViewUtil.setVisibility(ViewUtil.findView(R.id.shape_new_drawable, rootView), StyleUtil.isStyleClicked(context2) ? View.INVISIBLE : View.VISIBLE);
        }
    }
}

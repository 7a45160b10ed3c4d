/*
 * Edits the signed-in user's profile: avatar, nickname, sex, birthday, province and city, and job.
 * It also hosts logout, account cancellation and the links to the phone, email and password
 * screens. Text edits go into the USER_TEMP_INFO preferences and area picks go into selectedAreas,
 * while USERINFO holds the saved values; onCreate seeds the temp copy from the saved one, and
 * onResume draws each row from whichever of the two differs. Leaving by the back arrow or back key
 * compares the two copies; on any difference it posts JSON encrypted by AesUtil to the server,
 * whose reply reaches handler as message 14 (commit the temp values into USERINFO) or 15 (discard
 * them and restore the rows). A newly picked avatar stays in memory as pendingIcon and is written
 * to disk only after a successful save, or directly when it is the only change.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.pay.ali.AliPayHelper;
import com.galtenor.kxqp.photo_selector.util.PhotoHelper;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.PayChannelChecker;
import com.galtenor.kxqp.ui.view.WheelView;
import com.galtenor.kxqp.ui.view.WheelView.AreaItem;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.AreaDataHelper;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.util.ViewFinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves every tappable row. onClick reads the view's tag as an integer and switches
 * on it, so a row's behaviour is set by the number passed to findAndTag in initViews, or by a
 * later setTag such as the phone row's retag to 8 in onResume.
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private View rootView;
    private ImageView backButton;
    private RelativeLayout iconLayout;
    private ImageView iconImage;
    private RelativeLayout nicknameLayout;
    private TextView nicknameText;
    private RelativeLayout sexLayout;
    private TextView sexText;
    private ImageView sexIcon; //性别标识 1 男、2 女
    private RelativeLayout birthdayLayout;
    private TextView birthdayText;

    private TextView cancelButton;
    private TextView sureButton;

    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private ImageView phoneRedPoint;
    private RelativeLayout emailLayout;
    private TextView emailText;
    private ImageView emailRedPoint;
    private ImageView emailArrow;
    private RelativeLayout resetPasswordLayout;
    private RelativeLayout accountLayout;
    private TextView accountText;
    private ImageView phoneArrow;
    private SharedPreferences userInfoPrefs;
    /**
     * Working copy of nickname, sex and birthday while editing. Both handler outcomes clear it
     * after each server reply; hasUserInfoChanged and onResume compare it key by key against
     * userInfoPrefs.
     */
    private SharedPreferences tempInfoPrefs;
    /**
     * Set to true in onResume once a phone number is saved. The reset-password row (case 7) opens
     * its screen only when this is true; otherwise it shows a toast asking the user to bind a
     * phone.
     */
    private boolean phoneBound = false;
    //根据生日显示年份
    private RelativeLayout ageLayout;
    private TextView ageText;

    //logout dialog
    private TextView logoutButton;
    private View logoutContent;
    private View logoutDialog;

    //province && city
    private RelativeLayout cityLayout;
    private TextView cityText;
    private RelativeLayout jobLayout;
    private TextView jobText;
    private View sexRedPoint;
    private View birthdayRedPoint;
    private View cityRedPoint;
    private View jobRedPoint;

    /**
     * Scaled avatar waiting to be saved. It is recycled after being written to the photo
     * directory, when the back path finds nothing to save, or in onDestroy, so any other holder of
     * the reference would then see a recycled bitmap.
     */
    private Bitmap pendingIcon = null;

    /**
     * Area and job data, read once through AreaDataHelper and cached for both pickers. If the read
     * yields nothing, the field stays empty and the next picker tap tries again.
     */
    private String areaJson;
    /**
     * Keyed by "province", "city" and "job". Holds either name-only items seeded in onCreate or
     * complete items returned by the pickers; buildRequestJson sends its contents, message 14
     * saves the names, and hasUserInfoChanged compares them.
     */
    private Map<String, WheelView.AreaItem> selectedAreas;
    /**
     * Seeds the date picker, overwritten whenever onResume parses the shown birthday and whenever
     * the picker sets a date. birthMonth is 1-based, so the picker receives birthMonth - 1.
     */
    private int birthYear = 1995;
    private int birthMonth = 1;
    private int birthDay = 1;
    /**
     * Built lazily by showProgress and set back to null by dismissProgress, so null means no save
     * dialog currently exists.
     */
    private Dialog progressDialog = null;
    /**
     * Reassigned by checkLockPassword and logout to the "lock_app" preferences before each use.
     */
    private SharedPreferences lockPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        rootView = ResourceUtil2.inflate(this, R.layout.activity_user_edit);
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // USERINFO holds the saved profile, and USER_TEMP_INFO holds the edits not yet confirmed
        // by the server.
        userInfoPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
        tempInfoPrefs = getSharedPreferences("USER_TEMP_INFO", MODE_PRIVATE);

        // Copying the saved nickname, sex and birthday into the temp file makes both copies equal
        // at start, so hasUserInfoChanged reports false until the user edits something. Without
        // the copy, a temp file left cleared by an earlier reply would read as changed whenever
        // the saved values are non-empty.
        PrefsHelper.getInstance().putString(tempInfoPrefs, CommonData.USER_NICKNAME, PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME));
        PrefsHelper.getInstance().putInt(tempInfoPrefs, CommonData.USER_SEX, PrefsHelper.getInstance().getInt(userInfoPrefs, CommonData.USER_SEX));
        PrefsHelper.getInstance().putString(tempInfoPrefs, CommonData.USER_BIRTHDAY, PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_BIRTHDAY));

        // Area selections start as name-only items built from the saved strings. Only type and
        // name are set here, so the id stays at AreaItem's default until a picker supplies a
        // complete item. An empty saved string leaves its key absent, which hasUserInfoChanged
        // treats as "".
        selectedAreas = new HashMap<>();
        String provinceStr = PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_PROVINCE);
        String cityStr = PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_CITY);
        String jobStr = PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_JOB);

        if (!TextUtils.isEmpty(provinceStr)) {
            WheelView.AreaItem provinceItem = new WheelView.AreaItem();
            provinceItem.type = "province";
            provinceItem.name = provinceStr;
            selectedAreas.put("province", provinceItem);
        }
        if (!TextUtils.isEmpty(cityStr)) {
            WheelView.AreaItem cityItem = new WheelView.AreaItem();
            cityItem.type = "city";
            cityItem.name = cityStr;
            selectedAreas.put("city", cityItem);
        }
        if (!TextUtils.isEmpty(jobStr)) {
            WheelView.AreaItem jobItem = new WheelView.AreaItem();
            jobItem.type = "job";
            jobItem.name = jobStr;
            selectedAreas.put("job", jobItem);
        }
    }

    /**
     * Finds every row and passes each clickable one the number that onClick switches on. Rows
     * looked up with plain findViewById, such as age and account, get no listener and cannot be
     * tapped.
     */
    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        backButton = (ImageView)finder.findAndTag(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        // The light, white and simple themes switch the back arrow to its black drawable, and the
        // title further down to a dark text colour.
        if (PayChannelChecker.isLightTheme() || PayChannelChecker.isWhiteTheme() || PayChannelChecker.isSimpleTheme()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }

        TextView titleText = (TextView)findViewById(R.id.title);
        if (PayChannelChecker.isLightTheme() || PayChannelChecker.isWhiteTheme() || PayChannelChecker.isSimpleTheme()) {
            titleText.setTextColor(ResourceUtil2.getColor(context, R.color.color_333333));
        }

        iconLayout = (RelativeLayout)finder.findAndTag(rootView, R.id.rl_user_icon, 1);
        iconLayout.setOnClickListener(this);
        iconImage = (ImageView)findViewById(R.id.iv_icon);
        nicknameLayout = (RelativeLayout)finder.findAndTag(rootView, R.id.rl_user_nickname, 2);
        nicknameLayout.setOnClickListener(this);
        nicknameText = (TextView)findViewById(R.id.tv_nickname);
        sexLayout = (RelativeLayout)finder.findAndTag(rootView, R.id.rl_user_sex, 3);
        sexLayout.setOnClickListener(this);
        sexText = (TextView)findViewById(R.id.tv_user_sex);
        birthdayLayout = (RelativeLayout)finder.findAndTag(rootView, R.id.rl_user_birthday, 4);
        birthdayLayout.setOnClickListener(this);

        birthdayText = (TextView)findViewById(R.id.tv_user_birthday);

        ageLayout = (RelativeLayout)findViewById(R.id.rl_user_age);
        ageText = (TextView)findViewById(R.id.tv_user_age);

        cityLayout = (RelativeLayout)finder.findAndTag(rootView, R.id.rl_user_city, 12);
        cityLayout.setOnClickListener(this);
        cityText = (TextView)findViewById(R.id.tv_user_city);
        jobLayout = (RelativeLayout)finder.findAndTag(rootView, R.id.rl_user_job, 13);
        jobLayout.setOnClickListener(this);
        jobText = (TextView)findViewById(R.id.tv_user_job);

        logoutButton = (TextView)finder.findAndTag(rootView, R.id.tv_login_out, 9);
        logoutButton.setOnClickListener(this);

        sureButton = (TextView)finder.findAndTag(rootView, R.id.bt_sure, 5);
        sureButton.setOnClickListener(this);
        // The cancel button, the sheet content and the sheet backdrop all get 10. Only cancel and
        // the backdrop receive the listener, so tapping the dimmed backdrop closes the logout
        // sheet exactly as cancel does.
        cancelButton = (TextView)finder.findAndTag(rootView, R.id.bt_cance, 10);
        cancelButton.setOnClickListener(this);
        logoutContent = finder.findAndTag(rootView, R.id.logoutContent, 10);
        logoutDialog = finder.findAndTag(rootView, R.id.logoutDialog, 10);
        logoutDialog.setOnClickListener(this);

        sexIcon = (ImageView)findViewById(R.id.iv_sex);

        // Tagged 6 (bind phone) at first. Once a phone number is saved, onResume retags it 8, and
        // taps then open the change-phone screen instead.
        phoneLayout = (RelativeLayout)finder.findAndTag(rootView, R.id.rl_user_phone_number, 6);
        phoneLayout.setOnClickListener(this);
        phoneText = (TextView)findViewById(R.id.tv_user_phon_number);
        phoneRedPoint = (ImageView)findViewById(R.id.iv_red_point);
        emailLayout = (RelativeLayout)finder.findAndTag(rootView, R.id.rl_user_email, 11);
        emailLayout.setOnClickListener(this);
        emailText = (TextView)findViewById(R.id.tv_user_email);
        emailRedPoint = (ImageView)findViewById(R.id.iv_email_red_point);
        emailArrow = (ImageView)findViewById(R.id.iv_email_arrow);
        accountLayout = (RelativeLayout)findViewById(R.id.rl_user_account);
        accountText = (TextView)findViewById(R.id.tv_account);
        phoneArrow = (ImageView)findViewById(R.id.iv_phone_arrow);
        resetPasswordLayout = (RelativeLayout)finder.findAndTag(rootView, R.id.reset_user_password, 7);
        resetPasswordLayout.setOnClickListener(this);

        // The account-cancellation row is forced visible here, whatever visibility the layout
        // gives it.
        View cancelAccount = finder.findAndTag(rootView, R.id.cancellation_account, 14);
        cancelAccount.setOnClickListener(this);
        cancelAccount.setVisibility(View.VISIBLE);
        sexRedPoint = findViewById(R.id.iv_sex_red_point);
        birthdayRedPoint = findViewById(R.id.iv_birthday_red_point);
        cityRedPoint = findViewById(R.id.iv_city_red_point);
        jobRedPoint = findViewById(R.id.iv_job_red_point);
    }

    /**
     * Bound to the main looper, so replies from the HTTP callback and the delayed keyboard request
     * touch views on the UI thread. Codes 14 and 15 break to the shared toast-and-close at the end
     * of the method. Codes 11 and 13 return early and leave the screen open, and any other code is
     * ignored.
     */
    Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String showMsg;
            switch (msg.what){
                case 15: {
                    // upload failed: drop the edits and restore the saved values
                    tempInfoPrefs.edit().clear().apply();
                    // Only the nickname, sex and birthday rows are redrawn from the saved file. A
                    // saved sex other than 1 or 2 leaves the sex text empty.
                    nicknameText.setText(PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME));
                    int sex = PrefsHelper.getInstance().getInt(userInfoPrefs, CommonData.USER_SEX);
                    String sexStr = "";
                    if (sex == 1) {
                        sexStr = ResourceUtil2.getString(context, R.string.person_man);
                    } else if (sex == 2) {
                        sexStr = ResourceUtil2.getString(context, R.string.person_woman);
                    }
                    sexText.setText(sexStr);
                    birthdayText.setText(PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_BIRTHDAY));
                    dismissProgress();
                    showMsg = ResourceUtil2.getString(context, R.string.server_exception);
                    break;
                }
                case 14: {
                    // On success, the temp nickname, sex and birthday become the saved values, and
                    // each area pick is saved by name. A key missing from selectedAreas leaves its
                    // saved string untouched.
                    PrefsHelper.getInstance().putString(userInfoPrefs, CommonData.USER_NICKNAME, PrefsHelper.getInstance().getString(tempInfoPrefs, CommonData.USER_NICKNAME));
                    PrefsHelper.getInstance().putInt(userInfoPrefs, CommonData.USER_SEX, PrefsHelper.getInstance().getInt(tempInfoPrefs, CommonData.USER_SEX));
                    PrefsHelper.getInstance().putString(userInfoPrefs, CommonData.USER_BIRTHDAY, PrefsHelper.getInstance().getString(tempInfoPrefs, CommonData.USER_BIRTHDAY));
                    AreaItem provinceItem = selectedAreas.get("province");
                    AreaItem cityItem = selectedAreas.get("city");
                    AreaItem jobItem = selectedAreas.get("job");
                    if (provinceItem != null) {
                        PrefsHelper.getInstance().putString(userInfoPrefs, CommonData.USER_PROVINCE, provinceItem.name);
                    }
                    if (cityItem != null) {
                        PrefsHelper.getInstance().putString(userInfoPrefs, CommonData.USER_CITY, cityItem.name);
                    }
                    if (jobItem != null) {
                        PrefsHelper.getInstance().putString(userInfoPrefs, CommonData.USER_JOB, jobItem.name);
                    }
                    // Both stores are cleared only after the copy above, because the copy reads
                    // from them.
                    tempInfoPrefs.edit().clear().apply();
                    selectedAreas.clear();
                    dismissProgress();
                    showMsg = ResourceUtil2.getString(context, R.string.save_changed);
                    break;
                }
                case 11:
                    // msg.obj carries the EditText that showNicknameDialog attached to this
                    // message.
                    showKeyboard((View) msg.obj);
                    return;
                case 13:
                    // Runs the upload on the main thread.
                    uploadUserInfo();
                    return;
                default:
                    return;
            }
            ToastUtil.show(context, showMsg);
            closeWithAnimation();
        }
    };

    /**
     * Checks the trimmed text. An empty value stops with a prompt toast. More than 12 characters
     * also shows a toast and restores the field to the nickname currently shown, so a 12-character
     * name passes and a 13-character one is rejected. Any other value closes the dialog and
     * updates the row and the temp file only, so nothing reaches the server until the screen is
     * left.
     */
    private void saveNickname(View v, EditText et_nick, Dialog dialog) {
        String newNick = et_nick.getText().toString().trim();
        if(TextUtils.isEmpty(newNick)){
            String s = ResourceUtil2.getString(context, R.string.nickName_input);
            if (!TextUtils.isEmpty(s)) {
                ToastUtil.show(context, s);
                return;
            }
        }
        if (newNick != null && newNick.length() > 12) {
            String s = ResourceUtil2.getString(context, R.string.nick_name_length);
            ToastUtil.show(context, s);
            et_nick.setText(nicknameText.getText());
            et_nick.setSelection(nicknameText.getText().length());
        } else {
            hideKeyboard(et_nick);
            dialog.dismiss();
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(newNick);
            PrefsHelper.getInstance().putString(tempInfoPrefs, CommonData.USER_NICKNAME, newNick);
        }
    }

    /**
     * Focus is requested first so the input method attaches to this field rather than to whatever
     * view held focus before.
     */
    private void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            v.requestFocus();
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * The view only supplies a window token; any view in the same window, including a dialog
     * button, closes the keyboard for that window.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        Log.d("UserInfoEditActivity", "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Returns true only for a VIP user who has both a lock package and a lock password stored
     * under their user name. In that case it also opens the lock screen with request code 1, and
     * the caller must not log out yet, because onActivityResult logs out once that screen returns
     * hasChecked. A user with no stored USER_NAME is looked up as "no_username".
     */
    private boolean checkLockPassword() {
        boolean has = false;
        boolean show = CyclePayUtil.isVip(context);
        if (show) {
            String username = userInfoPrefs.getString("USER_NAME", "no_username");
            lockPrefs = getSharedPreferences("lock_app", 0);
            String password = lockPrefs.getString("lockPass_" + username, "");
            String packageName = lockPrefs.getString("lock_app_package", "");
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(password)) {
                show = true;
            } else {
                show = false;
            }
            has = show;
            if (has) {
                Intent intent = new Intent("show_lock_app");
                if (Build.VERSION.SDK_INT >= 4) {
                    intent.setPackage(context.getPackageName());
                }
                intent.putExtra("action", "logout_check");
                startActivityForResult(intent, 1);
            }
        }
        return has;
    }

    /**
     * Removes every occurrence of the first character kind found, checked in the order double
     * quote, single quote, semicolon, backtick, colon, and leaves the other kinds in place.
     * afterTextChanged writes the result back with setText, which fires the watcher again, so a
     * text with several kinds loses one kind per pass: a"b;c becomes ab;c, then abc.
     */
    private CharSequence filterQuotes(CharSequence c) {
        String temp = c.toString();
        if (c.toString().contains("\"")) {
            return c.toString().replace("\"", "");
        } else if (c.toString().contains("'")) {
            return c.toString().replace("'", "");
        } else if (c.toString().contains(";")) {
            return c.toString().replace(";", "");
        } else if (c.toString().contains("`")) {
            return c.toString().replace("`", "");
        } else if (c.toString().contains(":")) {
            return c.toString().replace(":", "");
        }
        return temp;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Every view with this listener must carry a tag whose string form is an integer; the tags
        // come from findAndTag or from setTag(8).
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag){
            case 0:
                // Back arrow: saves when text fields, areas or the avatar changed, and otherwise
                // closes at once. saveUserInfo calls showProgress again, which only reuses the
                // dialog already built.
                if (hasUserInfoChanged() || pendingIcon != null) {
                    showProgress(R.string.user_info_saving);
                    saveUserInfo();
                } else {
                    if (pendingIcon != null) {
                        pendingIcon.recycle();
                        pendingIcon = null;
                    }
                    hideKeyboard(v);
                    closeWithAnimation();
                }
                return;
            case 1:
                // The picked image is scaled to 400 by 400, and the original is recycled only when
                // scaling returned a new bitmap. The new avatar is kept but not drawn here;
                // onResume draws pendingIcon the next time it runs.
                PhotoHelper.getInstance().pickPhoto((Activity)context, new PhotoHelper.PhotoCallback() {
                    @Override
                    public void onSuccess(Bitmap icon) {
                        if (iconImage != null) {
                            Bitmap bitmap = PhotoHelper.scaleBitmap(icon, 400, 400, 0, 0);
                            if (icon != bitmap) {
                                icon.recycle();
                            }
                            pendingIcon = bitmap;
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.d("UserInfoEditActivity", "onFailed = " + error);
                        String s = ResourceUtil2.getString(context, R.string.custom_icon_error);
                        ToastUtil.show(context, s);
                    }
                });
                return;
            case 2:
                showNicknameDialog();
                return;
            case 3:
                showSexDialog();
                return;
            case 4:
                showBirthdayPicker();
                return;
            case 5:
                // Logout confirmation: when the lock screen is launched, logging out waits for its
                // result in onActivityResult.
                if (checkLockPassword()) {
                    return;
                }
                logout();
                return;
            case 6:
                intent = new Intent(context, BoundPhoneNumActivity.class);
                startActivity(intent);
                break;
            case 7:
                // phoneBound is set from the saved phone number in onResume, so it reflects the
                // last time the screen came to the front.
                if (!phoneBound) {
                    ToastUtil.show(this, this.getResources().getString(R.string.please_bind_phone_number));
                    return;
                }
                intent = new Intent(context, PasswordResetActivity.class);
                startActivity(intent);
                break;
            case 8:
                intent = new Intent(context, ChangePhoneNumActivity.class);
                startActivity(intent);
                break;
            case 9:
                // Shows the logout sheet over the screen and slides its content up from the
                // bottom.
                if (logoutDialog != null && logoutContent != null) {
                    logoutDialog.setVisibility(View.VISIBLE);
                    logoutContent.startAnimation(ResourceUtil2.loadAnimation(context, R.anim.bottom_ok_in));
                }
                return;
            case 10:
                if (logoutDialog != null && logoutContent != null) {
                    // The sheet is hidden only when the slide-out animation ends; hiding it first
                    // would make the animation invisible.
                    Animation animation = ResourceUtil2.loadAnimation(context, R.anim.bottom_ok_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            logoutDialog.setVisibility(View.GONE);
                        }
                    });
                    logoutContent.startAnimation(animation);
                }
                return;
            case 11:
                intent = new Intent(context, BoundEmailActivity.class);
                startActivity(intent);
                break;
            case 12:
                showCityPicker();
                return;
            case 13:
                showJobPicker();
                return;
            case 14:
                // Records the tap, then opens account cancellation with request code 2; a
                // RESULT_OK from that screen leads to logout.
                DataReporter.getInstance().newEvent().setEventName("永久注销账户的点击次数").setCode(84000).setAction(6).build().send(this.context);
                Intent cancelIntent = new Intent(context, UserCannelationAcountActivity.class);
                startActivityForResult(cancelIntent, 2);
                break;
            default:
                return;
        }
        // Reached only by the cases that break out of the switch (6, 7, 8, 11 and 14), all of
        // which start another activity; every other case returns first.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UserInfoEditActivity", "onActivityResult: " + requestCode + ", " + resultCode);
        if (requestCode == 1) {
            if (data != null) {
                boolean has = data.getBooleanExtra("hasChecked", false);
                if (has) {
                    logout();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                //需要退出登录，并返回登陆界面
                logout();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isLogin = PrefsHelper.getInstance().getBoolean(userInfoPrefs, CommonData.USER_STATUS);
        Log.d("UserInfoEditActivity", "userStatus = " + isLogin);
        if (isLogin) {
            boolean isChangedNickName = !TextUtils.equals(PrefsHelper.getInstance().getString(tempInfoPrefs, CommonData.USER_NICKNAME),
                    PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME));
            boolean isChangedSex = (PrefsHelper.getInstance().getInt(tempInfoPrefs, CommonData.USER_SEX) !=
                    PrefsHelper.getInstance().getInt(userInfoPrefs, CommonData.USER_SEX));
            boolean isChangedBirthday = !TextUtils.equals(PrefsHelper.getInstance().getString(tempInfoPrefs, CommonData.USER_BIRTHDAY),
                    PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_BIRTHDAY));
            Log.d("UserInfoEditActivity", "bool = " + isChangedNickName + "  ," + isChangedSex + "  ," + isChangedBirthday);
            if (nicknameText != null) {
                String nickname = null;
                if (isChangedNickName) {
                    nickname = PrefsHelper.getInstance().getString(tempInfoPrefs, CommonData.USER_NICKNAME);
                    Log.d("UserInfoEditActivity", "tempNickName = " + nickname);
                    if (TextUtils.isEmpty(nickname)) {
                        nicknameText.setVisibility(View.GONE);
                    } else {
                        nicknameText.setVisibility(View.VISIBLE);
                        nicknameText.setText(nickname);
                    }
                } else {
                    // With no saved nickname, the masked phone number stands in: the first three
                    // characters and everything from index 7 on are kept around four asterisks, so
                    // an 11-character abcdefghijk shows as abc****hijk.
                    nickname = PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME);
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
                        if (TextUtils.isEmpty(nickname)) {
                            nicknameText.setVisibility(View.GONE);
                        } else {
                            nickname = nickname.substring(0, 3) + "****" + nickname.substring(7);
                            nicknameText.setVisibility(View.VISIBLE);
                            nicknameText.setText(nickname);
                        }
                    } else {
                        nicknameText.setVisibility(View.VISIBLE);
                        nicknameText.setText(nickname);
                    }
                }
            }
            if (sexText != null) {
                if (isChangedSex) {
                    int sex = PrefsHelper.getInstance().getInt(tempInfoPrefs, CommonData.USER_SEX);
                    if (sex == 1 || sex == 2) {
                        sexText.setVisibility(View.VISIBLE);
                        sexText.setText(sex == 1 ? ResourceUtil2.getString(context, R.string.person_man) : ResourceUtil2.getString(context, R.string.person_woman));
                        sexRedPoint.setVisibility(View.GONE);
                    } else {
                        sexRedPoint.setVisibility(View.VISIBLE);
                        sexText.setVisibility(View.GONE);
                    }
                } else {
                    int sex = PrefsHelper.getInstance().getInt(userInfoPrefs, CommonData.USER_SEX);
                    if (sex == 1 || sex == 2) {
                        sexText.setVisibility(View.VISIBLE);
                        sexText.setText(sex == 1 ? ResourceUtil2.getString(context, R.string.person_man) : ResourceUtil2.getString(context, R.string.person_woman));
                        sexRedPoint.setVisibility(View.GONE);
                    } else {
                        sexRedPoint.setVisibility(View.VISIBLE);
                        sexText.setVisibility(View.GONE);
                    }
                }
            }
            if (birthdayText != null) {
                String birthday = null;
                if (isChangedBirthday) {
                    birthday = PrefsHelper.getInstance().getString(tempInfoPrefs, CommonData.USER_BIRTHDAY);
                    if (!TextUtils.isEmpty(birthday)) {
                        birthdayText.setVisibility(View.VISIBLE);
                        birthdayText.setText(birthday);
                        birthdayRedPoint.setVisibility(View.GONE);
                    } else {
                        birthdayRedPoint.setVisibility(View.VISIBLE);
                        birthdayText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(birthday)) {
                        // Parses year, month and day back out of the 年/月/日 format written by
                        // onDateSet, so the date picker opens on the shown date. For a four-digit
                        // year, one-digit month and two-digit day, the markers sit at 4, 6 and 9.
                        // The checks require each part to be at least one character; otherwise the
                        // birth fields keep their previous values.
                        int pos1 = birthday.indexOf("年");
                        int pos2 = birthday.indexOf("月");
                        int pos3 = birthday.indexOf("日");
                        if (pos1 > 0 && pos2 > pos1 + 1 && pos3 > pos2 + 1) {
                            birthYear = Integer.valueOf(birthday.substring(0, pos1));
                            birthMonth = Integer.valueOf(birthday.substring(pos1 + 1, pos2));
                            birthDay = Integer.valueOf(birthday.substring(pos2 + 1, pos3));
                        }
                    }
                    if (ageText != null) {
                        if (TextUtils.isEmpty(birthday)) {
                            ageText.setVisibility(View.GONE);
                        } else {
                            // Age is the difference of calendar years only, ignoring month and
                            // day. A birth year 30 below the current year shows 30, and a
                            // difference of zero or less shows 1.
                            Calendar c = Calendar.getInstance();
                            int curYear = c.get(Calendar.YEAR);
                            int specYear = curYear - birthYear;
                            ageText.setVisibility(View.VISIBLE);
                            if (specYear > 0) {
                                ageText.setText("" + specYear);
                            } else {
                                ageText.setText("1");
                            }
                        }
                    }
                } else {
                    // Same handling as the branch above, but reading the saved birthday.
                    birthday = PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_BIRTHDAY);
                    if (!TextUtils.isEmpty(birthday)) {
                        birthdayText.setVisibility(View.VISIBLE);
                        birthdayText.setText(birthday);
                        birthdayRedPoint.setVisibility(View.GONE);
                    } else {
                        birthdayRedPoint.setVisibility(View.VISIBLE);
                        birthdayText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(birthday)) {
                        int pos1 = birthday.indexOf("年");
                        int pos2 = birthday.indexOf("月");
                        int pos3 = birthday.indexOf("日");
                        if (pos1 > 0 && pos2 > pos1 + 1 && pos3 > pos2 + 1) {
                            birthYear = Integer.valueOf(birthday.substring(0, pos1));
                            birthMonth = Integer.valueOf(birthday.substring(pos1 + 1, pos2));
                            birthDay = Integer.valueOf(birthday.substring(pos2 + 1, pos3));
                        }
                    }
                    if (ageText != null) {
                        if (TextUtils.isEmpty(birthday)) {
                            ageText.setVisibility(View.GONE);
                        } else {
                            Calendar c = Calendar.getInstance();
                            int curYear = c.get(Calendar.YEAR);
                            int specYear = curYear - birthYear;
                            ageText.setVisibility(View.VISIBLE);
                            if (specYear > 0) {
                                ageText.setText("" + specYear);
                            } else {
                                ageText.setText("1");
                            }
                        }
                    }
                }
            }
            // An unsaved pick takes precedence. Otherwise the avatar file written by saveUserInfo
            // or by the upload callback (in the photo directory, named usericon plus the user id)
            // is decoded and scaled to 400 by 400, with the default login drawable as the
            // fallback.
            if (iconImage != null){
                if (pendingIcon != null) {
                    iconImage.setImageBitmap(pendingIcon);
                } else {
                    Bitmap headIcon = PhotoHelper.decodeBitmap(PhotoHelper.getPhotoDir(context) + File.separator + "usericon" + PrefsHelper.getInstance().getUserId(context), 400, 400);
                    if (headIcon != null) {
                        Log.d("UserInfoEditActivity", "头像已存在，直接设置");
                        iconImage.setImageBitmap(PhotoHelper.scaleBitmap(headIcon, 400, 400, 0, 0));
                    } else {
                        int resId = R.drawable.icon_login;
                        if (resId != 0) {
                            iconImage.setImageResource(resId);
                        }
                    }
                }
            }
            // The superscript follows the same choice as the sex row: the temp value if it differs
            // from the saved one, otherwise the saved value. Any value other than 1 or 2 hides the
            // icon.
            if (sexIcon != null) {
                int sex = PrefsHelper.getInstance().getInt(userInfoPrefs, CommonData.USER_SEX);
                int tempSex = PrefsHelper.getInstance().getInt(tempInfoPrefs, CommonData.USER_SEX);
                if (isChangedSex) {
                    if (tempSex == 1) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.man_superscript);
                    } else if (tempSex == 2) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.woman_superscript);
                    } else {
                        sexIcon.setVisibility(View.GONE);
                    }
                } else {
                    if (sex == 1) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.man_superscript);
                    } else if (sex == 2) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.woman_superscript);
                    } else {
                        sexIcon.setVisibility(View.GONE);
                    }
                }
            }
            // With no phone number saved, the row shows the unbound text and a red point. The
            // account row appears with USER_NAME so the user still sees an identifier, and the
            // arrow invites binding.
            String phone = PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
            if (phoneText != null) {
                if (TextUtils.isEmpty(phone)) {
                    phoneText.setText(R.string.user_phone_unbound);
                    if (phoneRedPoint != null) {
                        phoneRedPoint.setVisibility(View.VISIBLE);
                    }
                    if (accountLayout != null) {
                        accountLayout.setVisibility(View.VISIBLE);
                        String account = PrefsHelper.getInstance().getString(userInfoPrefs, "USER_NAME");
                        Log.d("UserInfoEditActivity", "account = " + account);
                        if (!TextUtils.isEmpty(account) && accountText != null) {
                            accountText.setText(account);
                        }
                    }
                    if (phoneArrow != null) {
                        phoneArrow.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Masked the same way as the nickname fallback. The row is retagged 8, so
                    // onClick opens the change-phone screen instead of bind-phone.
                    phone = phone.substring(0, 3) + "****" + phone.substring(7);
                    phoneText.setText(phone);
                    if (phoneLayout != null) {
                        phoneLayout.setTag(Integer.valueOf(8));
                    }
                    if (phoneRedPoint != null) {
                        phoneRedPoint.setVisibility(View.GONE);
                    }
                    if (accountLayout != null) {
                        accountLayout.setVisibility(View.GONE);
                    }
                }
            }
            String email = PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_EMAIL);
            if (emailText != null) {
                // An unbound email reuses the unbound-phone string. The email red point is hidden
                // in both branches.
                if (TextUtils.isEmpty(email)) {
                    email = ResourceUtil2.getString(context, R.string.user_phone_unbound);
                    emailText.setText(email);
                    if (emailRedPoint != null) {
                        emailRedPoint.setVisibility(View.GONE);
                    }
                } else {
                    String stringTail;
                    int index = email.indexOf("@");
                    if (index > 2) {
                        String stringHead = email.substring(0, 2);
                        stringTail = email.substring(index - 1);
                        stringTail = stringHead + "***" + stringTail;
                    } else {
                        stringTail = email;
                    }
                    emailText.setText(stringTail);
                    if (emailRedPoint != null) {
                        emailRedPoint.setVisibility(View.GONE);
                    }
                }
            }

            if (!TextUtils.isEmpty(phone)) {
                phoneBound = true;
            }

            // The red point is shown first and cleared only when both province and city items
            // exist and at least one of them has a name. The text is the two names joined with no
            // separator.
            if (cityText != null) {
                AreaItem provinceItem = selectedAreas.get("province");
                AreaItem cityItem = selectedAreas.get("city");
                cityRedPoint.setVisibility(View.VISIBLE);
                if (provinceItem != null && cityItem != null) {
                    if (TextUtils.isEmpty(provinceItem.name) && TextUtils.isEmpty(cityItem.name)) {
                        cityText.setVisibility(View.GONE);
                    } else {
                        cityRedPoint.setVisibility(View.GONE);
                        cityText.setVisibility(View.VISIBLE);
                        cityText.setText(provinceItem.name + cityItem.name);
                    }
                }
            }

            // Same pattern for the job row: the red point stays unless a job item with a non-empty
            // name is selected.
            if (jobText != null) {
                AreaItem jobItem = selectedAreas.get("job");
                jobRedPoint.setVisibility(View.VISIBLE);
                if (jobItem != null) {
                    if (TextUtils.isEmpty(jobItem.name)) {
                        jobText.setVisibility(View.GONE);
                    } else {
                        jobRedPoint.setVisibility(View.GONE);
                        jobText.setVisibility(View.VISIBLE);
                        jobText.setText(jobItem.name);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (pendingIcon != null) {
            pendingIcon.recycle();
            pendingIcon = null;
        }
    }

    /**
     * Changes to the profile fields go to the server, and the avatar is then saved only if the
     * server accepts them. An avatar-only change is written straight to the photo directory with
     * no request, after which the screen closes with the saved toast. Both callers check
     * hasUserInfoChanged or pendingIcon before calling.
     */
    private void saveUserInfo() {
        showProgress(R.string.user_info_saving);
        if (hasUserInfoChanged()) {
            //go through server to sync them
            uploadUserInfo();
        } else if (pendingIcon != null){
            PhotoHelper.getInstance().saveBitmap(pendingIcon, PhotoHelper.getPhotoDir(context), "usericon" + PrefsHelper.getInstance().getUserId(context));
            pendingIcon.recycle();
            pendingIcon = null;
            dismissProgress();
            String s = ResourceUtil2.getString(context, R.string.save_changed);
            ToastUtil.show(context, s);
            closeWithAnimation();
        }
    }

    private void showBirthdayPicker() {
        // Opens on the stored birth fields. The picker's month is 0-based, so it is displayed and
        // stored plus one; picker month 2 is written as 3月. The date string goes only to the temp
        // file, and the age row is recomputed the same way as in onResume.
        DatePickerDialog picker = new DatePickerDialog(context, 3, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                birthdayText.setVisibility(View.VISIBLE);
                birthdayRedPoint.setVisibility(View.GONE);
                StringBuilder sb = new StringBuilder();
                sb.append(String.valueOf(year));
                sb.append("年");
                sb.append(String.valueOf(month + 1));
                sb.append("月");
                sb.append(String.valueOf(day));
                sb.append("日");
                birthdayText.setText(sb.toString());

                Calendar c = Calendar.getInstance();
                int curYear = c.get(Calendar.YEAR);
                int specYear = curYear - year;
                ageText.setVisibility(View.VISIBLE);
                if (specYear > 0) {
                    ageText.setText("" + specYear);
                } else {
                    ageText.setText("1");
                }

                PrefsHelper.getInstance().putString(tempInfoPrefs, CommonData.USER_BIRTHDAY, sb.toString());
                birthYear = year;
                birthMonth = month + 1;
                birthDay = day;
            }
        }, birthYear, birthMonth - 1, birthDay);
        picker.show();
    }

    // 1 男，2 女
    private void showSexDialog() {
        // The dialog is shown and its window content set before findViewById, because the option
        // views exist only once that layout is on the window.
        AlertDialog sexDialog = new AlertDialog.Builder(context).create();
        int layoutId = R.layout.dialog_edit_sex;
        if (layoutId != 0) {
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            sexDialog.setView(view);
            sexDialog.show();
            sexDialog.getWindow().setContentView(layoutId);
            sexDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // Choosing man writes 1 and choosing woman writes 2, to the temp file only. The row text
        // and superscript icon update immediately.
        final TextView man = (TextView) sexDialog.findViewById(R.id.tv_man);
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sex = ResourceUtil2.getString(context, R.string.person_man);
                if (!TextUtils.isEmpty(sex)) {
                    sexText.setVisibility(View.VISIBLE);
                    sexText.setText(sex);
                    sexRedPoint.setVisibility(View.GONE);
                    PrefsHelper.getInstance().putInt(tempInfoPrefs, CommonData.USER_SEX, 1);
                }
                if(sexIcon!=null){
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.man_superscript);
                }
                sexDialog.dismiss();
            }
        });
        final TextView woman = (TextView) sexDialog.findViewById(R.id.tv_woman);
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sex = ResourceUtil2.getString(context, R.string.person_woman);
                if (!TextUtils.isEmpty(sex)) {
                    sexText.setVisibility(View.VISIBLE);
                    sexText.setText(sex);
                    sexRedPoint.setVisibility(View.GONE);
                    PrefsHelper.getInstance().putInt(tempInfoPrefs, CommonData.USER_SEX, 2);
                }
                if(sexIcon!=null) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.woman_superscript);
                }
                sexDialog.dismiss();
            }
        });
        // Greys the option that differs from the current temp choice: woman when the value is 1,
        // and man for any other value, including an unset sex.
        int sex = PrefsHelper.getInstance().getInt(tempInfoPrefs, CommonData.USER_SEX);
        if (sex == 1) {
            woman.setTextColor(ResourceUtil2.getColor(context, R.color.sex_default));
        } else {
            man.setTextColor(ResourceUtil2.getColor(context, R.color.sex_default));
        }
    }

    /**
     * Builds a dialog pre-filled with the displayed nickname and keeps its OK colour and clear
     * icon in step with the text. It strips disallowed characters as they are typed and saves
     * through saveNickname from either the OK button or the keyboard's action. Cancel empties the
     * field and closes the dialog without touching the temp file.
     */
    private void showNicknameDialog() {
        int themeId = R.style.pop_custom_dialog_theme;
        final Dialog dialog = new Dialog(context, themeId);
        int layoutId = R.layout.dialog_edit_nickname;
        dialog.setCanceledOnTouchOutside(false);
        if (layoutId != 0)
            dialog.getWindow().setContentView(layoutId);

        final EditText et_nickname = (EditText) dialog.findViewById(R.id.et_nickname);
        if (nicknameText != null && et_nickname != null) {
            et_nickname.setText(nicknameText.getText());
            et_nickname.setSelection(nicknameText.getText().length());
        }
        // The 200 ms delay lets dialog.show(), called further down this method, attach the field
        // to a window before handler requests focus and the keyboard.
        Message message = handler.obtainMessage(11);
        message.obj = et_nickname;
        handler.sendMessageDelayed(message, 200);
        et_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // On any disallowed character, the filtered text is written back and a format
                // toast is shown. Because setText re-enters this watcher, the toast can appear
                // once for each character kind removed.
                if(editable.toString().contains("\"")||editable.toString().contains("'")||editable.toString().contains(";")||editable.toString().contains("`")||editable.toString().contains(":")){
                    et_nickname.setText(filterQuotes(editable));
                    String s = ResourceUtil2.getString(context, R.string.nickName_format);
                    if (!TextUtils.isEmpty(s)) {
                        ToastUtil.show(context, s);
                    }
                }
                ((TextView) dialog.findViewById(R.id.tv_ok)).setTextColor(ResourceUtil2.getColor(context,
                        TextUtils.isEmpty(editable) ? R.color.button_cancel : R.color.button_ok));
                clearIcon.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        et_nickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // Editor action 2 is handled as a save. Any other action returns false and keeps
                // the default handling.
                if (actionId == 2) {
                    handle = true;
                    saveNickname(v, et_nickname, dialog);
                }
                return handle;
            }
        });
        TextView cannleBut = (TextView) dialog.findViewById(R.id.tv_cancle);
        cannleBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_nickname.setText("");
                et_nickname.setSelection(0);
                hideKeyboard(view);
                dialog.dismiss();
            }
        });
        TextView okButton = (TextView) dialog.findViewById(R.id.tv_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNickname(view, et_nickname, dialog);
            }
        });
        // The dialog is shown only when it is not already showing and the activity is not
        // finishing.
        if (!dialog.isShowing() && !((Activity)context).isFinishing()) {
            dialog.show();
        }
        // The clear icon's first visibility mirrors the pre-filled text; later changes come from
        // the watcher above.
        clearIcon = (ImageView) dialog.findViewById(R.id.iv_clear);
        clearIcon.setVisibility(TextUtils.isEmpty(et_nickname.getText().toString()) ? View.GONE : View.VISIBLE);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_nickname.setText("");
            }
        });
    }

    /**
     * Belongs to the most recently opened nickname dialog and is reassigned each time one opens.
     */
    private ImageView clearIcon;

    /**
     * Every failure (empty JSON, empty reply, a flag other than 1, an unparsable reply, or a
     * network failure) posts 15. Only flag 1 posts 14, after saving any pending avatar.
     * removeMessages before each send keeps at most one queued message per code.
     */
    private void uploadUserInfo() {
        String param = buildRequestJson();
        if (TextUtils.isEmpty(param)) {
            Log.d("UserInfoEditActivity", "param is empty");
            handler.removeMessages(15);
            handler.sendEmptyMessage(15);
            return;
        }
        String content = AesUtil.encrypt(param);
        Log.d("UserInfoEditActivity", "AES content = " + content);
        HttpClient.getInstance().post(CommonData.userInfoUrl, content, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("UserInfoEditActivity", "response = " + response);
                if (TextUtils.isEmpty(response)) {
                    Log.d("UserInfoEditActivity", "server reture is empty");
                    handler.removeMessages(15);
                    handler.sendEmptyMessage(15);
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        int flag = json.optInt("flag");
                        Log.d("UserInfoEditActivity", "flag = " + flag);
                        if (flag == 1) {
                            // The avatar is written and recycled inside the callback before
                            // message 14, so pendingIcon is already null by the time handler
                            // closes the screen.
                            if (pendingIcon != null) {
                                PhotoHelper.getInstance().saveBitmap(pendingIcon, PhotoHelper.getPhotoDir(context), "usericon" + PrefsHelper.getInstance().getUserId(context));
                                pendingIcon.recycle();
                                pendingIcon = null;
                            }
                            handler.removeMessages(14);
                            handler.sendEmptyMessage(14);
                        } else {
                            handler.removeMessages(15);
                            handler.sendEmptyMessage(15);
                        }
                    } catch (JSONException e) {
                        Log.d("UserInfoEditActivity", "okNet json exception");
                        e.printStackTrace();
                        handler.removeMessages(15);
                        handler.sendEmptyMessage(15);
                    }
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d("UserInfoEditActivity", "onFailed info = " + info);
                handler.removeMessages(15);
                handler.sendEmptyMessage(15);
            }
        });
    }

    /**
     * Combines the channel ids, the user name and id from the saved file, the edited nickname, sex
     * and birthday from the temp file, area ids and names from selectedAreas (empty strings when
     * absent) and the app version. headIconUrl and phoneNumber are sent as empty strings. Any
     * exception returns "", which uploadUserInfo treats as a failure.
     */
    private String buildRequestJson() {
        String param = "";
        try {
            ChannelInfo channelInfo = ChannelInfo.getInstance();
            JSONObject object = new JSONObject();
            object.put("chid", channelInfo.getChannelId());
            object.put("subchid", channelInfo.getSubChannelId());
            object.put("userName", PrefsHelper.getInstance().getString(userInfoPrefs, "USER_NAME"));
            object.put("nickname", PrefsHelper.getInstance().getString(tempInfoPrefs, CommonData.USER_NICKNAME));
            object.put("sex", PrefsHelper.getInstance().getInt(tempInfoPrefs, CommonData.USER_SEX));
            object.put("birthday", PrefsHelper.getInstance().getString(tempInfoPrefs, CommonData.USER_BIRTHDAY));
            object.put("headIconUrl", "");
            object.put("phoneNumber", "");
            object.put("rid", PrefsHelper.getInstance().getInt(userInfoPrefs, "USER_ID"));

            AreaItem provinceItem = selectedAreas.get("province");
            AreaItem cityItem = selectedAreas.get("city");
            AreaItem jobItem = selectedAreas.get("job");
            object.put("pid", provinceItem != null ? provinceItem.id : "");
            object.put("province", provinceItem != null ? provinceItem.name : "");
            object.put("cid", cityItem != null ? cityItem.id : "");
            object.put("city", cityItem != null ? cityItem.name : "");
            object.put("jid", jobItem != null ? jobItem.id : "");
            object.put("job", jobItem != null ? jobItem.name : "");
            object.put("vercode", DualaidApkInfoUser.getCurrentApkVersion(context));
            object.put("vername", DualaidApkInfoUser.getApkVersionName(context));

            param = object.toString();
            return param;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("UserInfoEditActivity", "json exception");
        }
        return param;
    }

    /**
     * Area items that are absent count as "", so a saved empty province with no selection counts
     * as unchanged. Areas are compared by name only: picking the saved city again counts as
     * unchanged, even if the picker's item carries an id.
     */
    private boolean hasUserInfoChanged() {
        boolean result = false;
        boolean isChangedNickName = !TextUtils.equals(PrefsHelper.getInstance().getString(tempInfoPrefs, CommonData.USER_NICKNAME),
                PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME));
        boolean isChangedSex = (PrefsHelper.getInstance().getInt(tempInfoPrefs, CommonData.USER_SEX) !=
                PrefsHelper.getInstance().getInt(userInfoPrefs, CommonData.USER_SEX));
        boolean isChangedBirthday = !TextUtils.equals(PrefsHelper.getInstance().getString(tempInfoPrefs, CommonData.USER_BIRTHDAY),
                PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_BIRTHDAY));
        result = (isChangedNickName || isChangedSex || isChangedBirthday);

        AreaItem provinceItem = selectedAreas.get("province");
        AreaItem cityItem = selectedAreas.get("city");
        AreaItem jobItem = selectedAreas.get("job");
        String provinceValue = provinceItem != null ? provinceItem.name : "";
        String cityValue = cityItem != null ? cityItem.name : "";
        String jobValue = jobItem != null ? jobItem.name : "";
        result |= !TextUtils.equals(PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_PROVINCE), provinceValue);
        result |= !TextUtils.equals(PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_CITY), cityValue);
        result |= !TextUtils.equals(PrefsHelper.getInstance().getString(userInfoPrefs, CommonData.USER_JOB), jobValue);
        return result;
    }

    /**
     * overridePendingTransition must follow finish to replace the exit animation. The 0 means the
     * screen underneath gets no enter animation.
     */
    private void closeWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * cancel also dismisses the dialog, and nulling the field makes the next showProgress build a
     * fresh one.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Creates the dialog once and then reuses it, so repeated calls, such as onClick followed by
     * saveUserInfo, show a single dialog. The note text is set only when the dialog is first
     * built. The back key is consumed and outside touches are ignored, so the user waits for the
     * server reply, which dismisses the dialog through handler.
     */
    public void showProgress(int strId) {
        if (progressDialog == null) {
            // init and show progress dialog
            View dlView = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null, false);
            ImageView imageRefresh = (ImageView)dlView.findViewById(R.id.custom_progress_dialog_img);
            imageRefresh.setImageDrawable(getResources().getDrawable(R.drawable.spinner));

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_animator);
            imageRefresh.startAnimation(animation);

            TextView textView = (TextView)dlView.findViewById(R.id.progress_note);
            textView.setText(strId);

            progressDialog = new Dialog(this, R.style.custom_dialog_theme);
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_transparent_bg));
            progressDialog.setContentView(dlView);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        return true;
                    else
                        return false;
                }
            });

            LinearLayout ll_more_info = (LinearLayout) dlView.findViewById(R.id.ll_more_info);
            ImageView iv_more_info = (ImageView) dlView.findViewById(R.id.iv_more_info);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Expects areaJson to hold an "address" array whose entries carry pid, area and a city array
     * of cid and cname objects. A missing array or entry throws and is caught, so no picker
     * appears. LinkedHashMap keeps the provinces in file order for the picker.
     */
    private void showCityPicker() {
        if (TextUtils.isEmpty(areaJson)) {
            areaJson = AreaDataHelper.readAreaJson(context);
        }
        if (TextUtils.isEmpty(areaJson)) {
            return;
        }
        Map<AreaItem, List<AreaItem>> map = new LinkedHashMap<>();
        try {
            JSONObject addressMap = new JSONObject(areaJson);
            JSONArray address = addressMap.optJSONArray("address");
            for (int i = 0; i < address.length(); i++) {
                JSONObject provinceObj = address.optJSONObject(i);
                AreaItem province = new AreaItem();
                province.type = "province";
                province.id = provinceObj.optString("pid");
                province.name = provinceObj.optString("area");
                List<AreaItem> cityList = new ArrayList<>();
                JSONArray city = provinceObj.getJSONArray("city");
                for (int j = 0; j < city.length(); j++) {
                    JSONObject cityObj = city.getJSONObject(j);
                    AreaItem cityItem = new AreaItem();
                    cityItem.type = "city";
                    cityItem.id = cityObj.optString("cid");
                    cityItem.name = cityObj.optString("cname");
                    cityList.add(cityItem);
                }
                map.put(province, cityList);
            }
            if (map.size() == 0) {
                return;
            }
            AreaDataHelper.showAreaPicker(context, map, new AreaDataHelper.AreaCallback() {
                @Override
                public void onCancel(Dialog dlg) {
                    dlg.dismiss();
                }

                @Override
                public void onSelected(Dialog dlg, AreaItem... selected) {
                    dlg.dismiss();
                    String provinceStr = "";
                    String cityStr = "";
                    for (int i = 0; i < selected.length; i++) {
                        if ("province".equals(selected[i].type)) {
                            provinceStr = selected[i].name;
                            selectedAreas.put("province", selected[i]);
                        } else if ("city".equals(selected[i].type)) {
                            cityStr = selected[i].name;
                            selectedAreas.put("city", selected[i]);
                        }
                    }
                    if (!TextUtils.isEmpty(provinceStr + cityStr)) {
                        cityText.setText(provinceStr + cityStr);
                        cityText.setVisibility(View.VISIBLE);
                        cityRedPoint.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same cached JSON; its "job" array of id and jname objects builds the list. An empty
     * list shows nothing, and a missing array throws into the catch below.
     */
    private void showJobPicker() {
        if (TextUtils.isEmpty(areaJson)) {
            areaJson = AreaDataHelper.readAreaJson(context);
        }
        if (TextUtils.isEmpty(areaJson)) {
            return;
        }
        try {
            JSONObject addressMap = new JSONObject(areaJson);
            JSONArray job = addressMap.optJSONArray("job");
            List<AreaItem> jobList = new ArrayList<>();
            for (int i = 0; i < job.length(); i++) {
                JSONObject jobObj = job.getJSONObject(i);
                AreaItem jobItem = new AreaItem();
                jobItem.type = "job";
                jobItem.id = jobObj.optString("id");
                jobItem.name = jobObj.optString("jname");
                jobList.add(jobItem);
            }
            if (jobList.size() == 0) {
                return;
            }
            AreaDataHelper.showListPicker(context, jobList, new AreaDataHelper.AreaCallback(){
                @Override
                public void onCancel(Dialog dlg) {
                    dlg.dismiss();
                }

                @Override
                public void onSelected(Dialog dlg, AreaItem... selected) {
                    dlg.dismiss();
                    // Only items typed "job" are used; each one updates the row and replaces the
                    // "job" entry in selectedAreas.
                    for (int i = 0; i < selected.length; i++) {
                        if ("job".equals(selected[i].type)) {
                            jobText.setText(selected[i].name);
                            jobText.setVisibility(View.VISIBLE);
                            jobRedPoint.setVisibility(View.GONE);

                            selectedAreas.put("job", selected[i]);
                        }
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the local session. The payment helper is notified, the user info is cleared, and the
     * whole lock_app file is emptied. A service start is then attempted with any exception
     * ignored, and the VIP status, read after the user info is cleared, is broadcast when
     * SwipeConfig asks for it. Finally the screen finishes and opens the login screen; the
     * loginOut.multi broadcast is skipped when isFiveWayCard is true.
     */
    private void logout() {
        int openLogout = R.anim.slide_left_in;
        int closeLogout = R.anim.slide_left_out;
        AliPayHelper.onLogout(context);
        Log.d("UserInfoEditActivity", "clearLocalUserInfo7: ");
        BaseParamsUtil.getInstance().clearUserInfo(userInfoPrefs, context);
        lockPrefs = getSharedPreferences("lock_app", 0);
        lockPrefs.edit().clear().apply();
        try {
            Intent downloadIntent = new Intent(context.getPackageName()+".action.downloadcomp");
            downloadIntent.setPackage(context.getPackageName());
            downloadIntent.setComponent(new ComponentName(context.getPackageName(), "com.android.ggapsvc.LBService"));
            startService(downloadIntent);
        } catch (Exception e1) {}
        if(SwipeConfig.shouldSyncVipStatus(context)){
            Intent sIntent = new Intent(context.getPackageName() + ".update_vip_status");
            sIntent.putExtra("vip_status", CyclePayUtil.isVip(context));
            context.sendBroadcast(sIntent);
        }
        finish();
        startActivity(new Intent(context, LoginActivity.class));
        boolean isFiveWayCard = AliPayHelper.isFiveWayCard(context);
        //添加动画
        overridePendingTransition(openLogout, closeLogout);
        if (!isFiveWayCard) {
            Intent loginOut = new Intent();
            loginOut.setAction(getPackageName() + ".loginOut.multi");
            sendBroadcast(loginOut);
        }
        DataReporter.getInstance().newEvent().setEventName("退出登录").setCode(24000).build().send(context);
    }

    @Override
    public void onBackPressed() {
        if (logoutDialog != null && logoutDialog.getVisibility() == View.VISIBLE && cancelButton != null) {
            cancelButton.performClick();
        } else if (hasUserInfoChanged() || pendingIcon != null) {
            showProgress(R.string.user_info_saving);
            saveUserInfo();
        } else {
            if (pendingIcon != null) {
                pendingIcon.recycle();
                pendingIcon = null;
            }
            closeWithAnimation();
        }
    }

}

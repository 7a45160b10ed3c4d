/*
 * Runs a two-step password change screen. Step one checks the typed old password against the one
 * stored under "USER_P002" in the "USERINFO" preferences and, on a match, swaps step1Layout for
 * step2Layout. Step two validates the new password and its repeat, then builds a JSON body from
 * the stored phone number and device and channel fields. It encrypts that body with AesUtil and
 * posts it to CommonData.GETBACKPWD_URL. handleResetResponse reads the reply; on success it writes
 * the new password back to the same preference key and closes the screen. A forget-password link
 * instead opens GetBackPwdActivity.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.PayChannelChecker;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.util.ViewFinder;
import com.galtenor.kxqp.util.ViewUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves as the click listener for the back, send, forget-password, eye-toggle and confirm views,
 * dispatching on each view's tag in onClick; the three clear icons use their own listeners.
 */
public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Inflated in onCreate; initViews runs only when it is non-null, and every finder.findView
     * lookup searches inside it.
     */
    private View rootView;
    TextView sendButton;
    private EditText oldPwdInput;
    private ImageView backButton;
    /**
     * Set to this activity in onCreate before initViews, because the watchers, toasts and resource
     * lookups all read it.
     */
    Context context;
    private TextView forgetPwdView;
    /**
     * Opened in onCreate after initViews, so only click handlers, which run later, may use it.
     */
    private SharedPreferences userPrefs;
    private RelativeLayout step1Layout;
    private RelativeLayout step2Layout;
    EditText newPwdInput;
    private ImageView toggleNewPwdButton;
    TextView confirmButton;
    EditText newPwdConfirmInput;
    /**
     * False means the new password is masked; case 3 of onClick flips it together with the field's
     * transformation method.
     */
    private boolean newPwdVisible = false;
    /**
     * Read from preferences in onCreate; it is sent as phoneNum in the reset request and passed to
     * GetBackPwdActivity, and it may be null if never stored.
     */
    private String phoneNumber;
    private ImageView toggleOldPwdButton;
    private boolean oldPwdVisible = false;

    ImageView clearOldPwdButton;
    ImageView clearNewPwdButton;
    ImageView clearNewPwdConfirmButton;

    /**
     * Binds every view, attaches watchers and listeners, and sets the starting button states; it
     * must run after setContentView so that findViewById can locate the views.
     */
    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        step1Layout = findViewById(R.id.step1_layout);
        step2Layout = findViewById(R.id.step2_layout);
        backButton = (ImageView) finder.findView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        // Light, white and simple themes get a dark back icon, and the title colour below changes
        // under the same condition.
        if (PayChannelChecker.isLightTheme() || PayChannelChecker.isWhiteTheme() || PayChannelChecker.isSimpleTheme()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        TextView title = findViewById(R.id.title);
        if (PayChannelChecker.isLightTheme() || PayChannelChecker.isWhiteTheme() || PayChannelChecker.isSimpleTheme()) {
            title.setTextColor(ResourceUtil2.getColor(context, R.color.color_333333));
        }
        // This watcher reads sendButton and clearOldPwdButton, which are assigned further down;
        // that is fine because it only fires on later text changes.
        oldPwdInput = findViewById(R.id.edit_old_pwd);
        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled for any non-empty text; the length and character rules are
                // checked only when it is tapped.
                if(TextUtils.isEmpty(s)){
                    sendButton.setEnabled(false);
                }else{
                    sendButton.setEnabled(true);
                }
                // The text colour is chosen from the enabled state just set, so the button looks
                // active only when it can be tapped.
                sendButton.setTextColor(ResourceUtil2.getColor(context,
                        sendButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearOldPwdButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);

            }
        });
        sendButton = (TextView) finder.findView(rootView, R.id.send, 1);
        ViewUtil.applyDrawable(sendButton, BlueThemeUtil.getDrawable(context, "user_button_bg_selector"),
                "send");
        sendButton.setOnClickListener(this);
        // Starts disabled because the old-password field is empty when the screen opens.
        sendButton.setEnabled(false);
        sendButton.setTextColor(ResourceUtil2.getColor(context,
                sendButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        forgetPwdView = (TextView) finder.findView(rootView, R.id.forget_pwd, 2);
        forgetPwdView.setOnClickListener(this);
        newPwdInput = findViewById(R.id.new_pwd_input);
        // Emptying the new password also empties the repeat field, which in turn fires that
        // field's watcher and hides its clear icon.
        newPwdInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    if (newPwdConfirmInput != null) {
                        newPwdConfirmInput.setText("");
                    }
                }
                // Confirm is enabled only when both trimmed fields are equal and non-empty; for
                // example, "abc123" and "abc123 " enables it, while "abc123" and "abc12" disables
                // it.
                if (TextUtils.isEmpty(s) || !newPwdConfirmInput.getText().toString().trim()
                        .equals(newPwdInput.getText().toString().trim())) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
                confirmButton.setTextColor(ResourceUtil2.getColor(context,
                        confirmButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearNewPwdButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

        });
        newPwdConfirmInput = findViewById(R.id.new_pwd_confirm);
        newPwdConfirmInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the same equality test from the repeat field's side, so typing in either
                // field keeps the confirm button in step.
                if (TextUtils.isEmpty(s) || !newPwdConfirmInput.getText().toString().trim()
                        .equals(newPwdInput.getText().toString().trim())) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
                confirmButton.setTextColor(ResourceUtil2.getColor(context,
                        confirmButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearNewPwdConfirmButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

        });
        toggleNewPwdButton = (ImageView) finder.findView(rootView, R.id.iv_switch, 3);
        toggleNewPwdButton.setOnClickListener(this);
        // Tag number 4 routes taps to submitNewPassword; like send, it starts disabled until the
        // watchers find a matching pair.
        confirmButton = (TextView) finder.findView(rootView, R.id.btn_confirm_new_pwd, 4);
        ViewUtil.applyDrawable(confirmButton, BlueThemeUtil.getDrawable(context, "user_button_bg_selector"),
                "btn_confirm_new_pwd");
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(ResourceUtil2.getColor(context,
                confirmButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        confirmButton.setOnClickListener(this);
        toggleOldPwdButton = (ImageView) finder.findView(rootView, R.id.iv_switch_old_pwd, 5);
        toggleOldPwdButton.setOnClickListener(this);
        // The clear icons call setText(""), which triggers the matching watcher; that watcher then
        // hides the icon and updates the button state.
        clearOldPwdButton = findViewById(R.id.iv_clear_old_pwd);
        clearOldPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPwdInput.setText("");
            }
        });
        // Sets the starting visibility, since the watchers only act on later changes.
        clearOldPwdButton.setVisibility(oldPwdInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        clearNewPwdButton = findViewById(R.id.iv_clear_new_pwd);
        clearNewPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPwdInput.setText("");
            }
        });
        clearNewPwdButton.setVisibility(newPwdInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        clearNewPwdConfirmButton = findViewById(R.id.iv_clear_new_pwd_confirm);
        clearNewPwdConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPwdConfirmInput.setText("");
            }
        });
        clearNewPwdConfirmButton.setVisibility(newPwdConfirmInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Gives the two new-password watchers empty defaults so they only need to override
     * afterTextChanged.
     */
    class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Maps the server reply to a toast. Only status "1" with flag "1" stores newPwd and closes the
     * screen; every other reply leaves step two open for another try.
     */
    private void handleResetResponse(String response, String newPwd) {
        try {
            JSONObject jObject = new JSONObject(response);

            // optString yields an empty string for a missing key, so a reply without these fields
            // falls through to the server_exception toast.
            String status = jObject.optString("status");
            String flag = jObject.optString("flag");
            Log.d("PassWordReset", "status = " + status + ", flag = " + flag);
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    String notice = ResourceUtil2.getString(context, R.string.user_pwd_success_reset);
                    ToastUtil.show(context, notice);
                    // Stores the new password under the key that verifyOldPassword compares
                    // against, so the next change needs this password.
                    PrefsHelper.getInstance().putString(userPrefs, "USER_P002", newPwd);
                    hideKeyboardAndFinish();
                } else if (TextUtils.equals(flag, "2")) {
                    String notice = ResourceUtil2.getString(context, R.string.user_phone_num_un_bound);
                    ToastUtil.show(context, notice);
                } else if (TextUtils.equals(flag, "3")) {
                    String notice = ResourceUtil2.getString(context,
                            R.string.user_pwd_reset_sample);
                    ToastUtil.show(context, notice);
                } else {
                    String notice = ResourceUtil2.getString(context,
                            R.string.server_exception);
                    ToastUtil.show(context, notice);
                }
            } else {
                String notice = ResourceUtil2.getString(context,
                        R.string.server_exception);
                ToastUtil.show(context, notice);
            }
        } catch (Exception e) {
            // Malformed JSON lands here and shows the same generic server_exception message as a
            // bad status.
            e.printStackTrace();
            Log.d("PassWordReset", "exception = " + e.getMessage());
            String notice = ResourceUtil2.getString(context,
                    R.string.server_exception);
            ToastUtil.show(context, notice);
        }
    }

    /**
     * Accepts only 6 to 20 ASCII letters or digits; for example, "abc123" passes, while "abc12"
     * (too short) and "abc 123" (space) fail.
     */
    private boolean isValidPassword(String password) {
        String regEx = "^[0-9A-Za-z]{6,20}$";
        Matcher m = Pattern.compile(regEx).matcher(password);
        return m.matches();
    }

    /**
     * Returns the JSON text of the new credentials plus device identifiers, app versions and
     * channel ids, or null if building the object throws.
     */
    private String buildResetRequest(String phoneNum, String newPwd) {
        String result = null;
        try {
            JSONObject object = new JSONObject();
            object.put("phoneNum", phoneNum);
            object.put("pwd", newPwd);
            // The identifiers below come from DeviceInfo, DualaidApkInfoUser and ChannelInfo and
            // are put in as-is under fixed field names.
            ChannelInfo channelInfo = ChannelInfo.getInstance();
            String aid = DeviceInfo.getAid(context);
            String imei = DeviceInfo.getImei(context);
            String imsi = DeviceInfo.getImsi(context);
            String pakageName = context.getPackageName();
            String model = DeviceInfo.getModel();
            String screen = DeviceInfo.getScreen(context);
            final int compVer = DualaidApkInfoUser.getCompVersion(context);
            final int mainVer = DualaidApkInfoUser.getMainVersion(context);
            final int otaVer = DualaidApkInfoUser.getOtaVersion(context);
            final int chid = channelInfo.getChannelId();
            final int subchid = channelInfo.getSubChannelId();
            object.put("aid", aid);
            object.put("imei", imei);
            object.put("imsi", imsi);
            object.put("pkgName", pakageName);
            object.put("model", model);
            object.put("screen", screen);
            object.put("compVer", compVer);
            object.put("mainVer", mainVer);
            object.put("otaVer", otaVer);
            object.put("chid", chid);
            object.put("subchid", subchid);
            result = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PassWordReset", "excepiton = " + e.getMessage());
        }

        return result;
    }

    /**
     * 校验旧密码是否正确
     */
    private void verifyOldPassword() {
        ChannelInfo.getInstance();
        // Checks connectivity first, even though this step compares against the locally stored
        // password without any request.
        if (!DeviceInfo.isNetworkAvailable(context)) {
            String notice = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, notice);
            return;
        }
        // The comparison below uses the trimmed input, so surrounding spaces in the field are
        // ignored.
        String pwd = PrefsHelper.getInstance().getString(userPrefs, "USER_P002");
        String inputNewPwd = oldPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputNewPwd)) {
            String notice = ResourceUtil2.getString(context, R.string.please_enter_pwd);
            ToastUtil.show(context, notice);
            return;
        }
        // A badly formed entry gets the same wrong-password message as a mismatch, so the user is
        // not told which check failed.
        if (inputNewPwd.length() < 6 || inputNewPwd.length() > 20
                || !isValidPassword(inputNewPwd)) {
            String notice = ResourceUtil2.getString(context, R.string.user_pwd_be_error);
            ToastUtil.show(context, notice);
            return;
        }
        // On a match the step-one layout is hidden and the new-password form is shown in the same
        // activity.
        if (!pwd.equals(inputNewPwd)) {
            String notice = ResourceUtil2.getString(context, R.string.user_pwd_be_error);
            ToastUtil.show(context, notice);
            return;
        } else {
            String notice = ResourceUtil2.getString(context, R.string.pwd_reset_confirm_success);
            ToastUtil.show(context, notice);
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view; a null view does nothing.
     */
    private void hideKeyboard(View edit) {
        if (edit == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder binder = edit.getWindowToken();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    binder, 0);
        }
    }

    private void hideKeyboardAndFinish() {
        hideKeyboard(oldPwdInput);
        finish();
    }

    /**
     * Runs the checks in order, emptiness, length, character rule, equality and then network, and
     * stops at the first failure with its own toast. Only then does it show the loading dialog and
     * send the encrypted request.
     */
    private void submitNewPassword() {
        String newPwd = newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            String notice = ResourceUtil2.getString(context, R.string.please_set_password);
            ToastUtil.show(context, notice);
            return;
        }
        String newPwdConfirm = newPwdConfirmInput.getText().toString()
                .trim();
        if (TextUtils.isEmpty(newPwdConfirm)) {
            String notice = ResourceUtil2.getString(context, R.string.please_repeat_password);
            ToastUtil.show(context, notice);
            return;
        }
        // Both values must be 6 to 20 characters after trimming; for example, a 5-character
        // "ab123" stops here with account_password_length.
        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 20
                || TextUtils.isEmpty(newPwdConfirm) || newPwdConfirm.length() < 6
                || newPwdConfirm.length() > 20) {
            String notice = ResourceUtil2.getString(context, R.string.account_password_length);
            ToastUtil.show(context, notice);
            return;
        }
        // The character rule here comes from SmsCodeSender, not from this class's isValidPassword.
        SmsCodeSender sender = SmsCodeSender.getInstance();
        if (!sender.isValidPassword(newPwd) || !sender.isValidPassword(newPwdConfirm)) {
            String notice = ResourceUtil2.getString(context, R.string.password_group);
            ToastUtil.show(context, notice);
            return;
        }
        // Checked again here because the watcher's check only decides whether the button is
        // enabled.
        if (!TextUtils.equals(newPwd, newPwdConfirm)) {
            String notice = ResourceUtil2.getString(context, R.string.two_unlike);
            ToastUtil.show(context, notice);
            return;
        }
        ChannelInfo.getInstance();
        if (!DeviceInfo.isNetworkAvailable(context)) {
            String notice = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, notice);
            return;
        }
        // Both HTTP callbacks dismiss this dialog before acting on the result.
        final LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.init(context);
        dialog.show(R.string.user_pwd_resetting);
        final String content = buildResetRequest(phoneNumber, newPwd);
        final String url = CommonData.GETBACKPWD_URL;
        // The whole JSON body built above, phone number and new password included, is encrypted
        // before posting.
        final String encryContent = AesUtil.encrypt(content);
        HttpClient.getInstance().post(url, encryContent, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("PassWordReset", "response = " + response);
                dialog.dismiss();
                // An empty body is treated as a server error instead of being parsed.
                if (!TextUtils.isEmpty(response)) {
                    handleResetResponse(response, newPwd);
                } else {
                    Log.d("PassWordReset", "response is empty");
                    String notice = ResourceUtil2.getString(context,
                            R.string.server_exception);
                    ToastUtil.show(context, notice);
                }
            }

            @Override
            public void onFailed(String message) {
                dialog.dismiss();
                Log.d("PassWordReset", "onFailed = " + message);
                String notice = ResourceUtil2.getString(context,
                        R.string.server_exception);
                ToastUtil.show(context, notice);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard through oldPwdInput and then calls finish as well.
        super.onBackPressed();
        hideKeyboardAndFinish();
    }

    @Override
    public void onClick(View v) {
        // The tag is parsed as an integer; the case numbers match the third argument given to
        // finder.findView for each view in initViews.
        int type = Integer.valueOf(v.getTag().toString());
        switch (type) {
            case 0:
                hideKeyboardAndFinish();
                break;
            case 1:
                verifyOldPassword();
                // Runs after the check, so the keyboard hides both when step two appears and when
                // an error toast shows.
                hideKeyboard(oldPwdInput);
                break;
            case 2:
                // Opens the recovery screen. When the phone number is known, it is passed along
                // with editable=false, and this screen closes.
                int openEnterAnim = R.anim.slide_left_in;
                int openExitAnim = R.anim.slide_left_out;
                Intent intentGetBack = new Intent(context, GetBackPwdActivity.class);
                if (phoneNumber != null) {
                    intentGetBack.putExtra("phone_number", phoneNumber);
                    intentGetBack.putExtra("editable", false);
                }
                startActivity(intentGetBack);
                finish();
                // Called right after startActivity and finish so the slide animation applies to
                // this transition.
                overridePendingTransition(openEnterAnim, openExitAnim);

                break;
            case 3:
                // When newPwdVisible is false the text is unmasked, and when true it is masked
                // again; the flag is then flipped to match.
                if (newPwdInput != null) {
                    newPwdInput.setTransformationMethod(newPwdVisible ?
                            PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
                    newPwdVisible = !newPwdVisible;
                    newPwdInput.postInvalidate();
                    Editable editable = newPwdInput.getText();
                    if (editable instanceof Spannable) {
                        // Moves the cursor to the end of the text after the transformation method
                        // changes.
                        Selection.setSelection(editable, editable.length());
                    }
                }
                // The icon follows the flag after the flip: eye_open when the text shows,
                // eye_close when masked.
                if (newPwdVisible) {
                    toggleNewPwdButton.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.eye_open));
                } else {
                    toggleNewPwdButton.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.eye_close));
                }
                break;
            case 4:
                submitNewPassword();
                break;
            case 5:
                if (oldPwdInput != null) {
                    oldPwdInput.setTransformationMethod(oldPwdVisible ?
                            PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
                    oldPwdVisible = !oldPwdVisible;
                    oldPwdInput.postInvalidate();
                    Editable editable = oldPwdInput.getText();
                    if (editable instanceof Spannable) {
                        Selection.setSelection(editable, editable.length());
                    }
                }
                if (oldPwdVisible) {
                    toggleOldPwdButton.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.eye_open));
                } else {
                    toggleOldPwdButton.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.eye_close));
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, or the window feature request is not
        // applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        rootView = ResourceUtil2.inflate(this, R.layout.activity_reset_pwd);
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // On API 11 and above, MODE_MULTI_PROCESS makes the preferences reload changes written by
        // other processes.
        int mode = Activity.MODE_PRIVATE;
        if (Build.VERSION.SDK_INT >= 11) {
            mode = Activity.MODE_MULTI_PROCESS;
        }
        userPrefs = getSharedPreferences("USERINFO", mode);
        // Read only after initViews, which is fine because phoneNumber is used solely inside click
        // handlers.
        phoneNumber = PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
    }
}

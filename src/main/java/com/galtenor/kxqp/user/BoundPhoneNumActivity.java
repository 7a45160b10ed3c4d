/*
 * Lets a signed-in user attach a phone number to their account in two steps: request an SMS code,
 * then submit it. Requesting a code validates the number and asks SmsCodeSender to send it. It
 * also starts a 60-second resend countdown run by countDownHandler. If the decrypted reply
 * succeeds, the returned code and its send time are stored in msgCodePrefs under keys built from
 * the number. Submitting checks the typed code and its age against that stored copy on the device,
 * and only on a match posts an encrypted report built by buildRequestJson. A successful bind reply
 * writes the number into userPrefs and closes the screen.
 */
package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.bean.AppInfo;
import com.galtenor.kxqp.bean.DeviceInfo;
import com.galtenor.kxqp.bean.ExtraInfo;
import com.galtenor.kxqp.bean.ReportInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself through onClick, which tells its three clickable views apart by the
 * integer in each view's tag.
 */
public class BoundPhoneNumActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Holds the activity itself, set in onCreate; every resource lookup, toast and preference call
     * below goes through it, so nothing may run before onCreate.
     */
    private Context context;

    /**
     * The "USERINFO" preferences: buildRequestJson reads USER_ID from here, and a successful bind
     * writes the phone number into it.
     */
    SharedPreferences userPrefs;
    /**
     * The "MSG_INDENTIFY_CODE" preferences, holding for each phone number the last code the server
     * returned (MSG_CODE_<number>) and when it was saved (MSG_TIME_<number>, epoch milliseconds).
     */
    private SharedPreferences msgCodePrefs;

    private View rootView;

    private ImageView ivBack;

    private EditText etPhoneNumber;
    private EditText etIdentifyCode;

    private TextView tvGetIdentifyCode; // 获取验证码
    private TextView tvTimeDown;        // 重新获取验证码的倒计时显示
    private TextView tvBoundPhoneNum;   // 绑定手机号

    /**
     * Runs from 60 down to 0 while tvTimeDown is showing; only requestIdentifyCode sets it and
     * only countDownHandler lowers it.
     */
    private int countDown;  // 重新获取验证码的倒计时秒数

    private ImageView ivClearNumber; // 清除电话号码
    private ImageView ivClearCode;  // 清除验证码

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity, the
     * main thread, and may touch views directly. Message 100 is the only one it reacts to.
     */
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The null checks guard against a tick arriving before initViews has assigned the two
            // views, for example if the layout failed to inflate.
            if (msg.what == 100 && tvGetIdentifyCode != null && tvTimeDown != null) {

                // Each tick lowers the count and shows it, then re-posts itself one second later.
                // Starting from 60 the label reads 59, 58, … 0. The tick after the one that shows
                // 0 finds countDown == 0 and swaps the views back, so the get-code button returns
                // about 61 seconds after the request.
                if (countDown > 0) {
                    countDown--;
                    String authentication = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                    tvTimeDown.setText(countDown + authentication);
                    // Dropping any pending tick before posting keeps exactly one tick chain alive,
                    // so the count never drops more than once per second.
                    countDownHandler.removeMessages(100);
                    countDownHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    tvGetIdentifyCode.setVisibility(View.VISIBLE);
                    tvTimeDown.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = BoundPhoneNumActivity.this;
        // MODE_MULTI_PROCESS is chosen on API 11 and above so that reads pick up values written to
        // this file by other processes; older releases only get MODE_PRIVATE.
        userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        msgCodePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        int layoutId = R.layout.activity_bound_phone_num;
        // Views are only wired up if inflation returns a view; otherwise the activity stays blank
        // and every view field stays null.
        rootView = ResourceUtil2.inflate(context, layoutId);
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    /**
     * Looks up and wires every view. The text watchers use etIdentifyCode, tvBoundPhoneNum,
     * ivClearNumber and ivClearCode, which are assigned further down. This only works because no
     * text change fires before initViews finishes.
     */
    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);

        // The last argument to findView (0, 1, 2 for back, get-code and bind) matches the case
        // numbers that onClick switches on after parsing the view's tag.
        ivBack = (ImageView) viewFinder.findView(rootView, R.id.iv_back, 0);
        ivBack.setOnClickListener(this);

        etPhoneNumber = (EditText) findViewById(R.id.et_input_phone_number);
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the phone field also wipes the code field, so a code never stays paired
                // with a number that is no longer there.
                if (TextUtils.isEmpty(s)) {
                    if (etPhoneNumber != null) {
                        etIdentifyCode.setText("");
                    }
                }

                // The bind button is enabled only when the trimmed number is exactly 11 characters
                // and the trimmed code exactly 6. For example, "13800000000" with "123456" enables
                // it, and a 5-digit code disables it. Format and expiry are checked again in
                // submitBinding.
                if (etPhoneNumber.getText().toString().trim().length() == 11 && etIdentifyCode.getText().toString().trim().length() == 6) {
                    tvBoundPhoneNum.setEnabled(true);
                }else {
                    tvBoundPhoneNum.setEnabled(false);
                }

                // The text colour follows the enabled state just decided: white when enabled, the
                // item-text colour when disabled.
                tvBoundPhoneNum.setTextColor(ResourceUtil2.getColor(context, tvBoundPhoneNum.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

                // The clear icon appears only while the phone field has any text, counting spaces
                // since this length is not trimmed.
                ivClearNumber.setVisibility(etPhoneNumber.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        etIdentifyCode = (EditText) findViewById(R.id.et_input_identify_code);

        etPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the Go action on the keyboard so it does nothing, instead of letting
                // the default action run.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    return true;
                }
                return false;
            }
        });
        etIdentifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same enable rule as the phone watcher, so typing in either field updates the
                // button the same way.
                if (etPhoneNumber.getText().toString().trim().length() == 11 && etIdentifyCode.getText().toString().trim().length() == 6) {
                    tvBoundPhoneNum.setEnabled(true);
                }else {
                    tvBoundPhoneNum.setEnabled(false);
                }
                tvBoundPhoneNum.setTextColor(ResourceUtil2.getColor(context, tvBoundPhoneNum.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

                ivClearCode.setVisibility(etIdentifyCode.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        tvGetIdentifyCode = (TextView) viewFinder.findView(rootView, R.id.tv_get_indentify_code, 1);
        tvGetIdentifyCode.setOnClickListener(this);

        tvTimeDown = (TextView) findViewById(R.id.tv_time_down);

        tvBoundPhoneNum = (TextView) viewFinder.findView(rootView, R.id.tv_bound_phone_num, 2);
        // Gives the bind button a background taken from BlueThemeUtil under the name
        // "user_button_bg_selector".
        ViewUtil.applyDrawable(tvBoundPhoneNum, BlueThemeUtil.getDrawable(context, "user_button_bg_selector"), "tv_bound_phone_num");
        tvBoundPhoneNum.setOnClickListener(this);
        ViewUtil.applyDrawable(tvBoundPhoneNum, BlueThemeUtil.getDrawable(context, "user_button_bg_selector"), "identify_bound_new");

        // Starts disabled because both fields are empty when the screen opens; the watchers take
        // over from here.
        tvBoundPhoneNum.setEnabled(false);
        tvBoundPhoneNum.setTextColor(ResourceUtil2.getColor(context, tvBoundPhoneNum.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

        ivClearNumber = (ImageView) findViewById(R.id.iv_clear_number);
        ivClearNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhoneNumber.setText("");
            }
        });
        // Sets the clear icons' first visibility, since the watchers only run after a later
        // change.
        ivClearNumber.setVisibility(etPhoneNumber.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        ivClearCode = (ImageView) findViewById(R.id.iv_clear_code);
        ivClearCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etIdentifyCode.setText("");
            }
        });
        ivClearCode.setVisibility(etIdentifyCode.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every view using this listener must carry a tag whose text parses as an integer. A null
        // tag throws NullPointerException, and non-numeric text throws NumberFormatException.
        int index = Integer.parseInt(v.getTag().toString());
        switch (index) {
            case 0:
                hideKeyboard(ivBack);
                finish();
                break;
            case 1:
                requestIdentifyCode();
                break;
            case 2:
                // The keyboard is hidden after submitBinding returns. By then the request, if any,
                // has only been started and its reply comes back later through the callback.
                submitBinding();
                hideKeyboard(tvBoundPhoneNum);
                break;
        }
    }

    /**
     * Validates the number, asks the server to send a code, and starts the resend countdown. Any
     * validation failure has already shown its own toast and stops here, before anything is sent.
     */
    private void requestIdentifyCode() {

        final SmsCodeSender smsCodeSender = SmsCodeSender.getInstance();

        // 验证电话号码
        String phoneNumber = validatePhoneNumber(smsCodeSender);
        if (TextUtils.isEmpty(phoneNumber)) return;

        // 发送验证码
        smsCodeSender.sendCode(phoneNumber, 3, new SmsCodeSender.SmsCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("BoundPhoneNumActivity", "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    handleSendCodeResponse(phoneNumber, response);
                } else {
                    String failed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(context, failed);
                    Log.d("BoundPhoneNumActivity", "response is null");
                }
            }

            @Override
            public void onFailed(String response) {
                String sendCodeFailed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                Log.d("BoundPhoneNumActivity", "msgFailed = " + response);
                ToastUtil.showToast(context, sendCodeFailed);
            }
        }, context);
        // The "code sent" toast and the countdown start right after sendCode returns, whatever the
        // server later replies, so a failure toast may follow the success one.
        String sendCodeSucc = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
        ToastUtil.showToast(context, sendCodeSucc);

        if (tvGetIdentifyCode != null && tvTimeDown != null) {
            tvGetIdentifyCode.setVisibility(View.GONE);
            tvTimeDown.setVisibility(View.VISIBLE);
            // Resets the count to 60 and shows "60" with the suffix at once; the first tick
            // arrives one second later.
            countDown = 60;

            String authentication = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
            tvTimeDown.setText(countDown + authentication);
            countDownHandler.removeMessages(100);
            countDownHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    /**
     * Runs on a non-empty send-code reply. The reply is AES-decrypted with CommonData.AESKey as
     * UTF-8, then read as JSON. If decryption throws or gives nothing, it shows the generic
     * failure toast.
     */
    private void handleSendCodeResponse(String phoneNumber, String response) {
        JSONObject jsonObject = null;
        String data = null;
        try {
            data = AesUtil.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BoundPhoneNumActivity", "exception = " + e.getMessage());
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                jsonObject = new JSONObject(data);
                String status = jsonObject.optString("status", "0");
                // status "1" means the request was handled, and flag then picks the outcome: "0"
                // is a code issued, "1" is the limit reached, "2" is the number already bound
                // elsewhere. Any other flag is only logged and shows the user nothing.
                if (TextUtils.equals(status, "1")) {  // 0 失败 1成功
                    String mStatus = jsonObject.optString("flag", "0");
                    if (TextUtils.equals(mStatus, "0")) {
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            // The code and its time are saved under keys that include the number.
                            // Because of this, submitBinding only accepts a code for the same
                            // number it was requested for. A new request for that number
                            // overwrites both.
                            msgCodePrefs.edit().putString("MSG_CODE_" + phoneNumber, code).apply();
                            msgCodePrefs.edit().putLong("MSG_TIME_" + phoneNumber, System.currentTimeMillis()).apply();
                        } else {
                            Log.d("BoundPhoneNumActivity", "code is empty");
                        }
                    } else if (TextUtils.equals(mStatus, "1")) { // 已达上限
                        String limit = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.showToast(context, limit);
                    } else if (TextUtils.equals(mStatus, "2")) { // 手机号已被绑定
                        String boundOther = ResourceUtil2.getString(context, R.string.user_phone_has_bound_other);
                        ToastUtil.showToast(context, boundOther);
                    } else {
                        Log.d("BoundPhoneNumActivity", "暂无处理");
                    }
                } else {
                    // Any status other than "1", including a missing one, which defaults to "0",
                    // counts as a failed request.
                    String getIdentifyFailed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(context, getIdentifyFailed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("BoundPhoneNumActivity", "exception = " + e.getMessage());
                ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed));
            }
        } else {
            Log.d("BoundPhoneNumActivity", "data is empty");
            ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed));
        }
    }

    /**
     * Returns the trimmed number only when every check passes. Each failing check shows its own
     * toast and returns null, which the caller treats as "stop".
     */
    private String validatePhoneNumber(SmsCodeSender smsCodeSender) {
        if (etPhoneNumber != null) {
            String phoneNumber = etPhoneNumber.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                String inputPhoneNum = ResourceUtil2.getString(context, R.string.user_input_phone_number);
                ToastUtil.showToast(context, inputPhoneNum);
                return null;
            } else if (!smsCodeSender.isValidPhoneNumber(phoneNumber)) {
                String legalPhoneNum = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
                ToastUtil.showToast(context, legalPhoneNum);
                return null;
            }

            ChannelInfo.getInstance();
            // The network check comes after the format checks, so an empty or malformed number
            // reports its format problem even while offline.
            if (!com.galtenor.kxqp.info.DeviceInfo.isNetworkAvailable(context)) {
                String netError = ResourceUtil2.getString(context, R.string.network_unavailable);
                ToastUtil.showToast(context, netError);
                return null;
            }

            return phoneNumber;
        } else {
            Log.d("BoundPhoneNumActivity", "获取不到控件");
        }
        return null;
    }

    /**
     * Checks the network, then the number, the code's presence, the stored code's age and a match.
     * The first failure picks the single toast shown at the end. Only a full match sends the bind
     * request.
     */
    private void submitBinding() {

        ChannelInfo.getInstance();
        if(!com.galtenor.kxqp.info.DeviceInfo.isNetworkAvailable(context)){
            String netError = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.showToast(context, netError);
            return;
        }

        String errorToastStr = null;

        String phoneNumber = etPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            errorToastStr = ResourceUtil2.getString(context, R.string.user_input_phone_number);
        } else if (!SmsCodeSender.getInstance().isValidPhoneNumber(phoneNumber)) {
            errorToastStr = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
        } else if (TextUtils.isEmpty(etIdentifyCode.getText().toString().trim())) {
            errorToastStr = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
        } else {
            String inputCode = etIdentifyCode.getText().toString().trim();
            String msgCode = msgCodePrefs.getString("MSG_CODE_" + etPhoneNumber.getText().toString().trim(), "");
            long msgTime = msgCodePrefs.getLong("MSG_TIME_" + etPhoneNumber.getText().toString().trim(), 0);

            // Age is whole minutes since the code was stored, rounded down. Stored 31 minutes ago
            // gives 31, over the limit, so it is expired. At 30 min 59 s it is 30 and still
            // accepted.
            int diffTime = (int) ((System.currentTimeMillis() - msgTime) / (1000 * 60));
            Log.d("BoundPhoneNumActivity", "diffTime = " + diffTime);
            // msgTime == 0 means no code was ever stored for this number. It skips the expiry
            // check, but the stored code is then "" and cannot equal the typed code, which is
            // known to be non-empty, so this reports a wrong code.
            if (diffTime > 30 && msgTime != 0) {
                errorToastStr = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
            } else if (TextUtils.equals(inputCode, msgCode)) {
                // 提交绑定
                final LoadingDialog loadingDialog = LoadingDialog.getInstance();
                loadingDialog.init(context);
                loadingDialog.show(R.string.user_bounding);

                // Null when USER_ID is 0 or building failed; in that case nothing is sent and the
                // user-info error is shown.
                String json = buildRequestJson(phoneNumber);
                if (!TextUtils.isEmpty(json)) {
                    // The JSON body is encrypted before posting to CommonData.BOUND_PHONE_URL; the
                    // reply is handled by handleBindResponse.
                    String data = AesUtil.encrypt(json);
                    HttpClient.getInstance().post(CommonData.BOUND_PHONE_URL, data, new HttpClient.HttpCallback() {

                        @Override
                        public void onSuccess(String response) {
                            loadingDialog.dismiss();
                            if (!TextUtils.isEmpty(response)) {
                                handleBindResponse(phoneNumber, response);
                            } else {
                                Log.d("BoundPhoneNumActivity", "response is empty");
                                String serverException = ResourceUtil2.getString(context, R.string.server_exception);
                                ToastUtil.showToast(context, serverException);
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            loadingDialog.dismiss();
                            Log.d("BoundPhoneNumActivity", "onFailed = " + msg);
                            String serverException = ResourceUtil2.getString(context, R.string.server_exception);
                            ToastUtil.showToast(context, serverException);
                        }
                    });
                } else {
                    loadingDialog.dismiss();
                    Log.d("BoundPhoneNumActivity", "data is empty");
                    errorToastStr = ResourceUtil2.getString(context, R.string.userinfo_error);
                    ToastUtil.showToast(context, errorToastStr);
                }
                // Returns early so the shared toast below is skipped; on this path the outcome is
                // shown by the callback or by the branch just above.
                return;
            } else {
                errorToastStr = ResourceUtil2.getString(context, R.string.user_get_code_error);
            }
        }

        // Reached only through one of the error branches above, each of which has set
        // errorToastStr.
        ToastUtil.showToast(context, errorToastStr);
    }


    /**
     * The bind reply is parsed as plain JSON with no decryption, unlike the send-code reply. Any
     * parse error falls into the catch and shows the server-exception toast.
     */
    private void handleBindResponse(String phoneNumber, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("status");
            String flag = jsonObject.optString("flag");

            Log.d("BoundPhoneNumActivity", "status = " + status + ", flag = " + flag);
            String toastMsg = "";
            // Only status "1" with flag "1" counts as bound. Flag "2" means the number is bound to
            // another account, flag "3" means the bind failed, and anything else shows the
            // server-exception toast.
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {    // 1绑定成功
                    toastMsg = ResourceUtil2.getString(context, R.string.user_bound_success);
                    ToastUtil.showToast(context, toastMsg);
                    // The number is saved both as the phone number and as USER_NAME in userPrefs,
                    // then the screen closes; returning skips the shared toast below.
                    PrefsHelper.getInstance().putString(userPrefs, CommonData.USER_PHONENUMBER, phoneNumber);
                    PrefsHelper.getInstance().putString(userPrefs, "USER_NAME", phoneNumber);  // 绑定手机号也会变更账号名字
                    finish();
                    return;
                } else if (TextUtils.equals(flag, "2")) { // 2输入的手机号已经绑定其它账号

                    toastMsg = ResourceUtil2.getString(context, R.string.user_phone_has_bound_other);

                } else if (TextUtils.equals(flag, "3")) {  // 3绑定失败

                    toastMsg = ResourceUtil2.getString(context, R.string.user_phone_num_bound_failed);

                } else {
                    toastMsg = ResourceUtil2.getString(context, R.string.server_exception);
                }
            } else {   //服务器出错，出现异常
                toastMsg = ResourceUtil2.getString(context, R.string.server_exception);
            }
            ToastUtil.showToast(context, toastMsg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BoundPhoneNumActivity", "exception = " + e.getMessage());
            String toastMsg = ResourceUtil2.getString(context, R.string.server_exception);
            ToastUtil.showToast(context, toastMsg);
        }
    }

    /**
     * Gathers channel, package and device values into a ReportInfo and copies them field by field
     * into a JSON body with the number. It returns null when USER_ID is 0 or anything throws, and
     * submitBinding takes that as failure.
     */
    private String buildRequestJson(String phoneNumber) {
        ReportInfo rInfo = new ReportInfo();
        rInfo.appInfo = new AppInfo();
        rInfo.deviceInfo = new DeviceInfo();
        rInfo.extraInfo = new ExtraInfo();

        ChannelInfo info = ChannelInfo.getInstance();
        rInfo.appInfo.chid = info.getChannelId();
        rInfo.appInfo.subchid = info.getSubChannelId();
        rInfo.appInfo.pkgName = getPackageName();
        rInfo.deviceInfo.aid = com.galtenor.kxqp.info.DeviceInfo.getAid(context);
        rInfo.deviceInfo.andVer = com.galtenor.kxqp.info.DeviceInfo.getAndroidVersion();
        rInfo.deviceInfo.sdkVer = com.galtenor.kxqp.info.DeviceInfo.getSdkVersion();
        rInfo.deviceInfo.imei = com.galtenor.kxqp.info.DeviceInfo.getImei(context);
        rInfo.deviceInfo.imsi = com.galtenor.kxqp.info.DeviceInfo.getImsi(context);
        rInfo.deviceInfo.model = com.galtenor.kxqp.info.DeviceInfo.getModel();
        rInfo.deviceInfo.screen = com.galtenor.kxqp.info.DeviceInfo.getScreen(context);
        rInfo.deviceInfo.netType = com.galtenor.kxqp.info.DeviceInfo.getNetType(context);
        rInfo.deviceInfo.memInfo = info.getMemInfo();

        JSONObject jsonObject;
        String json = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("phoneNum", phoneNumber);
            // The body is only built for a known user. If PrefsHelper returns 0 here, the method
            // only logs and returns null.
            int userId = PrefsHelper.getInstance().getInt(userPrefs, "USER_ID");
            if (userId != 0) {
                jsonObject.put("rid", userId);
                jsonObject.put("chid", rInfo.appInfo.chid);
                jsonObject.put("subchid", rInfo.appInfo.subchid);
                jsonObject.put("pkgName", rInfo.appInfo.pkgName);
                jsonObject.put("aid", rInfo.deviceInfo.aid);
                jsonObject.put("andVer", rInfo.deviceInfo.andVer);
                jsonObject.put("sdkVer", rInfo.deviceInfo.sdkVer);
                jsonObject.put("imei", rInfo.deviceInfo.imei);
                jsonObject.put("imsi", rInfo.deviceInfo.imsi);
                jsonObject.put("model", rInfo.deviceInfo.model);
                jsonObject.put("screen", rInfo.deviceInfo.screen);
                jsonObject.put("netType", rInfo.deviceInfo.netType);
                jsonObject.put("memInfo", rInfo.deviceInfo.memInfo);
                json = jsonObject.toString();
            }else {
                Log.d("BoundPhoneNumActivity", "userId = " + userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BoundPhoneNumActivity", "excepiton = " + e.getMessage());
        }
        return json;
    }


    /**
     * Hides the soft keyboard tied to the given view's window; a null view does nothing.
     */
    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending countdown tick so the handler does not run against a destroyed
        // activity after the screen closes mid-countdown.
        countDownHandler.removeCallbacksAndMessages(null);
    }
}

/*
 * Runs a two-step phone check. The first panel asks yes or no; yes swaps in a second panel to
 * enter a phone number, request an SMS code and submit it. requestIdentifyCode sends the request
 * through SmsCodeSender and starts a 60-second countdown on messageHandler. handleCodeResponse
 * decrypts a successful reply and stores the code and its arrival time, keyed by phone number, in
 * the "MSG_INDENTIFY_CODE" preferences. verifyIdentifyCode checks the typed code against that
 * entry, and on a timely match opens the activity named in the launch extras and closes.
 */
package com.galtenor.kxqp.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.user.SmsCodeSender;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetEmailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final String TAG = "SetEmailActivity";
    private Context context;
    private TextView mTvYes, mTvNo;
    private TextView mTvNextStep, mTvGetIdentifyCode, countDownTextView;
    private ImageView mIbBack;
    private EditText mEtPhoneNum;
    private EditText mEtIdentifyNum;
    private int countDownSeconds;
    private RelativeLayout step1Layout;
    private LinearLayout step2Layout;
    private TextView titleTextView;
    // 最近一次查找的控件 id
    private int lastViewId = 0;

    private SharedPreferences mSharedPreferences;

    /**
     * Drives the resend countdown: each message 100 lowers countDownSeconds by one and reschedules
     * itself a second later. The message after zero hides the countdown and shows the request
     * button again. From 60, the text runs 59 down to 0 over 60 seconds, and the button returns on
     * the 61st tick.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 100) {
                if (mTvGetIdentifyCode != null && countDownTextView != null) {
                    if (countDownSeconds > 0) {
                        countDownSeconds--;
                        String countStr = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                        countDownTextView.setText(countDownSeconds + countStr);
                        // Removing before sending keeps only one pending tick, even if a new
                        // countdown started in the meantime.
                        messageHandler.removeMessages(100);
                        messageHandler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        mTvGetIdentifyCode.setVisibility(View.VISIBLE);
                        countDownTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * 1.验证手机号是否合法
     * 2.检查网络是否可用
     */
    private String validatePhoneNumber(SmsCodeSender smsCodeSender) {
        // Returns the trimmed number, or null after a toast for the first failing check in the
        // order empty, bad format, no network. Both callers stop on a null or empty result.
        String phoneNumStr = null;
        if (mEtPhoneNum != null) {
            phoneNumStr = mEtPhoneNum.getText().toString().trim();

            String strMsg = null;
            //如果手机号为空
            if (TextUtils.isEmpty(phoneNumStr)) {
                strMsg = ResourceUtil2.getString(context, R.string.user_input_phone_number);
                ToastUtil.showToast(context, strMsg);
                return null;
            }
            //如果手机号非法
            if (!smsCodeSender.isValidPhoneNumber(phoneNumStr)) {
                strMsg = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
                ToastUtil.showToast(context, strMsg);
                return null;
            }
            ChannelInfo.getInstance();
            // 如果没有网络
            if (!DeviceInfo.isNetworkAvailable(context)) {
                strMsg = ResourceUtil2.getString(context, R.string.network_unavailable);
                ToastUtil.showToast(context, strMsg);
                return null;

            }
        } else {
            Log.d(TAG, "获取不到控件");
            return null;
        }

        return phoneNumStr;

    }

    private void initViews() {
        // Colours come from the theme helper by name. Each clickable view then gets a tag, and
        // onClick dispatches on those tags.
        View parent = (View) ViewUtil.findView(R.id.LinearLayout1, this);
        int bgColor = BlueThemeUtil.getColor(context, "last_step_bg");
        ViewUtil.setBackgroundColor(parent, bgColor, "LinearLayout1");

        TextView tvNotice = (TextView) ViewUtil.findView(R.id.tv_notice, this);
        ViewUtil.applyTextColor(tvNotice, BlueThemeUtil.getColor(context, "text_phone_identify_color"), "tv_notice");


        // Step 1 starts visible and step 2 hidden; onClick swaps them when the yes button is
        // tapped.
        step1Layout = (RelativeLayout) findViewById(lastViewId = R.id.step1Layout);
        step1Layout.setVisibility(View.VISIBLE);
        step2Layout = (LinearLayout) findViewById(lastViewId = R.id.step2Layout);
        step2Layout.setVisibility(View.GONE);

        mTvNo = (TextView) findViewById(lastViewId = R.id.btn_no);
        mTvNo.setTag("LockAppActivity_no");
        mTvNo.setOnClickListener(this);


        mTvYes = (TextView) findViewById(lastViewId = R.id.btn_yes);
        ViewUtil.setBackground(mTvYes, BlueThemeUtil.getDrawable(context, "user_button_bg_selector"), "btn_yes");
        mTvYes.setTag("LockAppActivity_yes");
        mTvYes.setOnClickListener(this);

        mIbBack = (ImageView) findViewById(lastViewId = R.id.ib_back); //返回按钮
        mIbBack.setOnClickListener(this);
        mIbBack.setTag("LockAppActivity_back");

        titleTextView = (TextView) findViewById(lastViewId = R.id.title);

        // ---------------------------step 2 --------------
        mEtPhoneNum = (EditText) findViewById(lastViewId = R.id.et_input_phone_number); //输入手机号
        mEtIdentifyNum = (EditText) findViewById(lastViewId = R.id.et_set_password); //输入验证码
        countDownTextView = (TextView) findViewById(lastViewId = R.id.tv_time_down); //短信验证的倒计时
        mTvNextStep = (TextView) findViewById(lastViewId = R.id.tv_next_step); //下一步
        ViewUtil.setBackground(mTvNextStep, BlueThemeUtil.getDrawable(context, "user_button_bg_selector"), "mTvNextStep");
        mTvNextStep.setTag("LockAppActivity_emit");
        mTvNextStep.setOnClickListener(this);

        mTvGetIdentifyCode = (TextView) findViewById(lastViewId = R.id.tv_get_indentify_code); //获取验证码
        mTvGetIdentifyCode.setTag("LockAppActivity_indentify");
        mTvGetIdentifyCode.setOnClickListener(this);
    }


    /**
     * Hides the soft keyboard using the given view's window token; a null view or a missing input
     * service does nothing.
     */
    private void hideKeyboard(View editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 处理验证码回调
     *
     * @param response 服务器返回的加密数据
     */
    private void handleCodeResponse(String phoneStr, String response) {
        String data = null;
        try {
            // The reply is decrypted as UTF-8 with CommonData.AESKey, and any exception ends here
            // with the generic failure toast.
            data = AesUtil.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
            ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed));
            return;
        }
        if (!TextUtils.isEmpty(data)) {

            try {
                JSONObject json = new JSONObject(data);
                // Missing fields default to "0". A reply without status therefore counts as
                // failure, while status "1" with no flag is handled like flag "0" and read for a
                // code.
                String status = json.optString("status", "0");
                Log.d(TAG, "status = " + status);
                String toastMsg;
                if (TextUtils.equals(status, "1")) {
                    String flag = json.optString("flag", "0");
                    Log.d(TAG, "flag = " + flag);
                    // Flag "0" stores the code and returns without a toast of its own;
                    // requestIdentifyCode shows the sent toast separately.
                    if (TextUtils.equals(flag, "0")) {
                        String code = json.optString("code");
                        Log.i(TAG, "handleMsgData: ----------------code received");
                        if (!TextUtils.isEmpty(code)) {
                            // A new code for the same number overwrites the earlier code and time.
                            mSharedPreferences.edit().putString("MSG_CODE_" + phoneStr, code).apply();
                            mSharedPreferences.edit().putLong("MSG_TIME_" + phoneStr, System.currentTimeMillis()).apply();
                        } else {
                            Log.d(TAG, "code is empty");
                        }

                        return;
                    } else if (TextUtils.equals(flag, "1")) {
                        toastMsg = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                    } else if (TextUtils.equals(flag, "2")) {
                        toastMsg = ResourceUtil2.getString(context, R.string.has_register);
                    } else {
                        // Flags other than 0, 1 and 2 are only logged and show no toast.
                        Log.d(TAG, "暂无处理");
                        return;
                    }
                } else {
                    toastMsg = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                }
                ToastUtil.showToast(context, toastMsg);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
                ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed));
            }
        } else {
            Log.d(TAG, "data is empty");
            ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed));
        }

    }

    /**
     * 校验验证码是否在30分钟有效期内
     */
    private void verifyIdentifyCode() {
        // The full phone validation runs again, network check included, before the code is
        // examined.
        String phoneStr = validatePhoneNumber(SmsCodeSender.getInstance());
        if (TextUtils.isEmpty(phoneStr)) {
            return;
        }
        //如果   验证码为空
        String toastMsg = null;
        if (TextUtils.isEmpty(mEtIdentifyNum.getText().toString().trim())) {
            toastMsg = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
        } else if (true) {
            String inputCode = mEtIdentifyNum.getText().toString().trim();
            // The entry is looked up with the number now in the field, so changing the number
            // after a request looks up a different entry.
            String msgCode = mSharedPreferences.getString("MSG_CODE_" + mEtPhoneNum.getText().toString().trim(), "");

            long msgDate = mSharedPreferences.getLong("MSG_TIME_" + mEtPhoneNum.getText().toString().trim(), 0);
            // Whole minutes since the code arrived, rounded down: 30 min 59 s gives 30 and passes,
            // while 31 min gives 31 and fails, so a code lasts just under 31 minutes.
            int diffTime = (int) ((System.currentTimeMillis() - msgDate) / (1000 * 60));
            Log.d(TAG, "diffTime = " + "-------" + "diffTime:" + diffTime);
            // msgDate 0 means no code is stored for this number. The expiry check is then skipped
            // and the input is compared with the default empty string, which a non-empty input
            // never matches.
            if (diffTime > 30 && msgDate != 0) {
                toastMsg = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
            } else {
                if (TextUtils.equals(inputCode, msgCode)) {
                    // 验证通过，跳转到目标页面
                    onPhoneProven();
                    closeWithAnimation();
                    return;
                } else {
                    toastMsg = ResourceUtil2.getString(context, R.string.user_get_code_error);
                }
            }
        }
        // This runs only on failure, and toastMsg then holds the empty-code, expired or wrong-code
        // message.
        ToastUtil.showToast(context, toastMsg);
    }

    /**
     * The phone is proven: opens the extra targetActivity.
     */
    protected void onPhoneProven() {
        // targetActivity must be a class name inside this package. Without that extra, or without
        // any extras, nothing starts, and the caller still closes this screen.
        Intent intent = new Intent();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String targetActivity = bundle.getString("targetActivity", null);
            if (targetActivity != null) {
                ComponentName component = new ComponentName(getPackageName(), targetActivity);
                intent.setComponent(component);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * 请求验证码
     */
    private void requestIdentifyCode() {
        SmsCodeSender smsCodeSender = SmsCodeSender.getInstance();
        String phoneStr = validatePhoneNumber(smsCodeSender);
        if (TextUtils.isEmpty(phoneStr)) {
            return;
        }
        // Type 2 is passed to the sender unchanged. The callback captures phoneStr, so the reply
        // is stored under the number that was sent even if the field changes before it arrives.
        smsCodeSender.sendCode(phoneStr, 2,
                new SmsCodeSender.SmsCallback() {

                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, "response = " + response);
                        if (!TextUtils.isEmpty(response)) {
                            handleCodeResponse(phoneStr, response);
                        } else {
                            String toastMsg = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                            ToastUtil.showToast(context, toastMsg);
                            Log.d(TAG, "response is null");
                        }
                    }

                    @Override
                    public void onFailed(String msgFailed) {
                        String toastMsg = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                        Log.d(TAG, "msgFailed = " + msgFailed);
                        ToastUtil.showToast(context, toastMsg);
                    }
                }, context);


        // The sent toast and the countdown start as soon as the request is issued, not when the
        // reply comes, so they also appear when the request later fails.
        String toastMsg = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
        ToastUtil.showToast(context, toastMsg);

        // Hiding the request button blocks another request until messageHandler shows it again at
        // the end of the countdown.
        if (mTvGetIdentifyCode != null && countDownTextView != null) {
            mTvGetIdentifyCode.setVisibility(View.GONE);
            countDownTextView.setVisibility(View.VISIBLE);
            countDownSeconds = 60;
            String countStr = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
            countDownTextView.setText(countDownSeconds + countStr);
            messageHandler.removeMessages(100);
            messageHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    /**
     * Hides the keyboard, finishes and applies a slide-right transition. Every exit path on this
     * screen uses it, including a verified code.
     */
    private void closeWithAnimation() {
        if (mEtPhoneNum != null) {
            hideKeyboard(mEtPhoneNum);
        }
        finish();
        int anim1 = R.anim.slide_right_in;
        int anim2 = R.anim.slide_right_out;
        overridePendingTransition(anim1, anim2);

    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; closeWithAnimation then hides the keyboard and sets
        // the slide-right transition.
        super.onBackPressed();
        closeWithAnimation();
    }

    @Override
    public void onClick(View v) {
        //点击了对勾
        if ("LockAppActivity_yes".equals(v.getTag())) {
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
            titleTextView.setText(getResources().getString(R.string.identify_phone_number));
        } else if ("LockAppActivity_no".equals(v.getTag())) {
            closeWithAnimation();
        } else if ("LockAppActivity_back".equals(v.getTag())) {
            {
                // 隐藏软键盘
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (Build.VERSION.SDK_INT >= 3) {
                    inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

                }

                closeWithAnimation();
            }
        } else if ("LockAppActivity_indentify".equals(v.getTag())) {
            /**
             * 获取验证码
             */
            requestIdentifyCode();
        } else if ("LockAppActivity_emit".equals(v.getTag())) {
            verifyIdentifyCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout is resolved by name through the theme helper. initViews must come after
        // setContentView because it looks up views in that layout.
        int layoutId = BlueThemeUtil.getLayoutIdentifier(SetEmailActivity.this, "activity_lock_email");
        setContentView(layoutId);

        // Both branches open the same preferences file that handleCodeResponse writes and
        // verifyIdentifyCode reads; only the open mode differs by SDK level.
        if (Build.VERSION.SDK_INT < 11) {
            mSharedPreferences = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        } else {
            mSharedPreferences = context.getSharedPreferences("MSG_INDENTIFY_CODE", 4);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all messages stops a running countdown from touching views after the activity
        // is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }
}

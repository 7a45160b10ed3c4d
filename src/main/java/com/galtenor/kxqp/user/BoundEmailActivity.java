/*
 * Lets the user bind an email to the account or unbind the current one, using a single screen with
 * three modes. onCreate picks the starting mode from the email stored in the USERINFO prefs.
 * onClick dispatches on each button's integer tag, and updateUiForMode rewrites those tags, so the
 * same confirm button can mean bind, request unbind or confirm unbind. Codes fetched from the
 * server are stored with their send time in the MSG_INDENTIFY_CODE prefs and checked locally
 * against the typed code before bindEmail posts the change. timerHandler drives the 60-second
 * resend countdown and shows the server-error toast for failed requests and unreadable responses.
 */
package com.galtenor.kxqp.user;

import android.app.Dialog;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.util.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>类名称：BoundEmailActivity
 * <p>类功能描述：绑定邮箱界面
 */

public class BoundEmailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout topLayout;
    private ImageView backIcon;
    private TextView titleView;
    private TextView noteView;
    private RelativeLayout emailInputLayout;
    private EditText emailInput;
    private ImageView clearButton;
    private TextView currentEmailView;
    private LinearLayout identifyCodeLayout;
    private EditText identifyCodeInput;
    private TextView getCodeButton;
    private TextView countdownView;
    private TextView codeWrongView;
    private TextView hintView;
    private TextView sureButton;

    private Context context;
    private SharedPreferences userPrefs;
    private SharedPreferences msgCodePrefs;

    /**
     * Holds the currently bound email or, in bind mode, the address last accepted for a code
     * request. Both the prefs keys of the stored code and the bind check rely on it.
     */
    private String boundEmail;
    /**
     * Code from the last successful request, also saved to prefs under the address it was sent to.
     */
    private String identifyCode;

    //当前mode
    private int mode = 0;
    //倒计时秒数
    private int countdownSeconds = 60;

    /**
     * Created with the no-argument constructor during activity construction, so it uses the main
     * thread's Looper. What 1 is one countdown tick and what 2 shows the server-error toast.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                //更新倒计时
                case 1:
                    // Each tick shows the remaining seconds, decrements the counter and reposts
                    // itself one second later. Starting from 60, the label runs from 60s down to
                    // 1s, and the tick after 1s, about 60 seconds after the start, brings the
                    // get-code button back.
                    if (countdownSeconds > 0) {
                        countdownView.setText(countdownSeconds + "s后重发");
                        countdownSeconds--;
                        // Dropping any queued tick first keeps at most one tick pending, so a
                        // restarted countdown does not advance twice per second.
                        timerHandler.removeMessages(1);
                        timerHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownView.setVisibility(View.GONE);
                    }
                    break;
                //服务器异常
                case 2:
                    ToastUtil.showToast(context, R.string.server_exception);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_bound_email);

        initViews();

        // On API 11 and later, MODE_MULTI_PROCESS makes the prefs get rechecked on disk, so values
        // written by another process are seen. The code prefs below make the same choice.
        userPrefs = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);

        boundEmail = PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_EMAIL);

        msgCodePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : MODE_PRIVATE);

        // With no stored email the screen opens in bind mode 1; otherwise it opens in mode 2,
        // which shows the masked address and the unbind button.
        if (TextUtils.isEmpty(boundEmail)) {
            mode = 1;
        } else {
            mode = 2;
        }
        updateUiForMode(mode);
    }

    private void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.top);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.title);
        noteView = (TextView) findViewById(R.id.tv_note);
        emailInputLayout = (RelativeLayout) findViewById(R.id.rl_input_email);
        emailInput = (EditText) findViewById(R.id.et_input_email);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        currentEmailView = (TextView) findViewById(R.id.tv_cur_email);
        identifyCodeLayout = (LinearLayout) findViewById(R.id.ll_input_identify_code);
        identifyCodeInput = (EditText) findViewById(R.id.et_input_identify_code);
        getCodeButton = (TextView) findViewById(R.id.tv_get_identify_code);
        countdownView = (TextView) findViewById(R.id.tv_time_down);
        codeWrongView = (TextView) findViewById(R.id.tv_code_wrong);
        hintView = (TextView) findViewById(R.id.tv_hint);
        sureButton = (TextView) findViewById(R.id.tv_sure);

        backIcon.setOnClickListener(this);
        // onClick unboxes these tags, so every view given this listener needs an Integer tag.
        // sureButton receives its tag only from updateUiForMode, which onCreate calls before any
        // click can arrive.
        backIcon.setTag(1);
        clearButton.setOnClickListener(this);
        clearButton.setTag(2);
        getCodeButton.setOnClickListener(this);
        getCodeButton.setTag(6);
        sureButton.setOnClickListener(this);
        identifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the code field hides the wrong-code notice; typing new characters
                // leaves it as it is.
                if (s.length() == 0) {
                    codeWrongView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Mode 1 binds: email and code rows are shown, get-code has tag 6 and confirm has tag 3. Mode
     * 2 means already bound: it shows the masked email and an unbind button with tag 5. Mode 3
     * unbinds: it shows the masked email with the code row, and confirm has tag 4.
     */
    private void updateUiForMode(int mode) {
        this.mode = mode;
        switch (this.mode) {
            //绑定模式
            case 1:
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.bound_note);
                emailInputLayout.setVisibility(View.VISIBLE);
                currentEmailView.setVisibility(View.GONE);
                identifyCodeLayout.setVisibility(View.VISIBLE);
                getCodeButton.setTag(6);
                hintView.setVisibility(View.GONE);
                sureButton.setText(R.string.bound_email);
                sureButton.setTag(3);
                break;
            //已绑定，可解除绑定
            case 2:
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.email_bound);
                emailInputLayout.setVisibility(View.GONE);
                identifyCodeLayout.setVisibility(View.GONE);
                currentEmailView.setVisibility(View.VISIBLE);
                // Shifts the address up 15 dp in mode 2, where the code row is hidden; mode 3
                // resets the shift to 0.
                currentEmailView.setTranslationY(DisplayUtil.dipToPx(context, -15));
                // Reloads the stored address if the field is still empty, so the masked text
                // reflects what is saved.
                if (TextUtils.isEmpty(boundEmail)) {
                    boundEmail = PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_EMAIL);
                }
                currentEmailView.setText(maskEmail(boundEmail));
                hintView.setVisibility(View.VISIBLE);
                sureButton.setText(R.string.relieve_bound);
                sureButton.setTag(5);
                break;
            //正在解绑发送验证码
            case 3:
                noteView.setVisibility(View.GONE);
                emailInputLayout.setVisibility(View.GONE);
                currentEmailView.setVisibility(View.VISIBLE);
                currentEmailView.setTranslationY(0);
                if (TextUtils.isEmpty(boundEmail)) {
                    boundEmail = PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_EMAIL);
                }
                currentEmailView.setText(maskEmail(boundEmail));
                identifyCodeLayout.setVisibility(View.VISIBLE);
                // In mode 3 the resend button carries tag 5, so tapping it reopens the unbind
                // dialog. Confirming that dialog sends a new code and restarts the countdown.
                getCodeButton.setTag(5);
                hintView.setVisibility(View.GONE);
                sureButton.setTag(4);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Unboxing means each clicked view must carry an Integer tag; the value selects the action
        // below.
        int tag = (int) v.getTag();
        switch (tag) {
            //返回键
            case 1:
                hideKeyboard(v);
                finish();
                break;
            //清除
            case 2:
                emailInput.setText("");
                break;
            //发送验证码，直接开始倒计时
            case 6:
                String recInput = emailInput.getText().toString();
                Log.d("BoundEmailActivity", "onClick: input:" + recInput);
                if (TextUtils.isEmpty(recInput)) {
                    ToastUtil.showToast(context, R.string.email_cant_null);
                    break;
                }

                // Only a non-empty address that passes isValidEmail is kept in boundEmail and sent
                // with check=1. The countdown starts at once, before the server has answered.
                if (isValidEmail(recInput)) {
                    boundEmail = recInput;
                    requestCodeCheck(boundEmail);
                    getCodeButton.setVisibility(View.GONE);
                    countdownView.setVisibility(View.VISIBLE);
                    countdownSeconds = 60;
                    timerHandler.removeMessages(1);
                    timerHandler.sendEmptyMessage(1);
                } else {
                    ToastUtil.showToast(context, R.string.email_format_wrong);
                }
                break;
            //确定绑定，与本地保存的验证码校对
            case 3:
                String email = emailInput.getText().toString();
                String code = identifyCodeInput.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showToast(context, R.string.email_cant_null);
                    break;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(context, R.string.identify_cant_null);
                    break;
                }
                // Codes are stored under the address they were sent to, so the lookup uses
                // boundEmail rather than the current field text. With no stored code the default
                // is an empty string, which cannot equal the non-empty typed code.
                String localCode = msgCodePrefs.getString("MSG_CODE_" + boundEmail, "");
                long timeStamp = msgCodePrefs.getLong("MSG_TIME_" + boundEmail, 0);
                // Counts whole minutes since the code was sent, truncated. At 30 min 59 s this
                // gives 30 and the code still passes; at 31 min it gives 31 and the code has
                // expired.
                int offset = (int) ((System.currentTimeMillis() - timeStamp) / (60 * 1000));
                // Math.abs also rejects a send time more than 30 minutes in the future. A zero
                // timestamp, meaning nothing was stored, skips the age check.
                if (Math.abs(offset) > 30 && timeStamp != 0) {
                    ToastUtil.showToast(context, R.string.user_get_code_has_died);
                    codeWrongView.setVisibility(View.VISIBLE);
                    break;
                }
                // The typed email must still equal the address the code was sent to, so editing
                // the address after requesting a code shows the wrong-code notice.
                if (TextUtils.equals(email, boundEmail) && TextUtils.equals(code, localCode)) {
                    codeWrongView.setVisibility(View.INVISIBLE);
                    bindEmail(boundEmail);
                } else {
                    codeWrongView.setVisibility(View.VISIBLE);
                }
                break;
            //确定解除绑定，与本地保存的验证码校对
            case 4:
                String codeUnbound = identifyCodeInput.getText().toString();
                if (TextUtils.isEmpty(codeUnbound)) {
                    ToastUtil.showToast(context, R.string.identify_cant_null);
                    break;
                }
                // Same expiry and match rules as binding, checked against the bound address; there
                // is no email field to compare.
                String localCodeUnbound = msgCodePrefs.getString("MSG_CODE_" + boundEmail, "");
                long timeStampUnbound = msgCodePrefs.getLong("MSG_TIME_" + boundEmail, 0);
                int offsetUnbound = (int) ((System.currentTimeMillis() - timeStampUnbound) / (60 * 1000));
                if (Math.abs(offsetUnbound) > 30 && timeStampUnbound != 0) {
                    ToastUtil.showToast(context, R.string.user_get_code_has_died);
                    codeWrongView.setVisibility(View.VISIBLE);
                    break;
                }
                if (TextUtils.equals(codeUnbound, localCodeUnbound)) {
                    codeWrongView.setVisibility(View.INVISIBLE);
                    // An empty string tells bindEmail to unbind.
                    bindEmail("");
                } else {
                    codeWrongView.setVisibility(View.VISIBLE);
                }
                break;
            //解除绑定
            case 5:
                showUnboundDialog(context);
                break;
        }
    }

    private void showUnboundDialog(Context context) {
        // The left button only dismisses the dialog, and the right button starts the unbind. A tap
        // outside the dialog also dismisses it.
        Dialog dialog1 = CustomNoticeDialogUtil.createTextDialog(context, context.getString(R.string.dialog_unbound), false,
                context.getString(R.string.exit_dialog_no), context.getString(R.string.relieve_bound), new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        // Switches to mode 3 before sending, so the code row and countdown are
                        // visible while the code goes to the bound address.
                        updateUiForMode(3);
                        //发送邮件
                        sendIdentifyCode(boundEmail);
                        getCodeButton.setVisibility(View.GONE);
                        countdownView.setVisibility(View.VISIBLE);
                        countdownSeconds = 60;
                        timerHandler.removeMessages(1);
                        timerHandler.sendEmptyMessage(1);
                    }
                });
        dialog1.setCanceledOnTouchOutside(true);
        dialog1.show();
    }

    /**
     * 发送验证码
     */
    private void sendIdentifyCode(final String email) {
        // Posts the base params plus the email. success==1 stores the code and its send time under
        // that email, success==2 shows the limit-reached toast, and any other value, a JSON error
        // or a failed request shows the server-error toast. An empty body shows the
        // get-code-failed toast.
        try {
            String params = BaseParamsUtil.getInstance().getBaseParams(userPrefs, this.context);
            JSONObject renqirequest = new JSONObject(params);
            renqirequest.put("email", email);
            String pass = renqirequest.toString();
            HttpClient.getInstance().post(CommonData.EMAIL_IDENTIFY_URL, pass, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d("BoundEmailActivity", "onSuccess: " + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            // Responses from the code URL are AES-decrypted with CommonData.AESKey
                            // before parsing, while bindEmail reads its response as plain JSON.
                            String jsonObject = AesUtil.decrypt(result, CommonData.AESKey);
                            JSONObject response = new JSONObject(jsonObject);
                            int success = response.optInt("success");
                            if(success ==1) {
                                identifyCode = response.optString("code");
                                if (!TextUtils.isEmpty(identifyCode)) {
                                    // The code and its time are written by two separate apply
                                    // calls, both keyed by the email captured when the request was
                                    // made.
                                    msgCodePrefs.edit().putString("MSG_CODE_" + email, identifyCode).apply();
                                    msgCodePrefs.edit().putLong("MSG_TIME_" + email, System.currentTimeMillis()).apply();
                                } else {
                                    Log.d("BoundEmailActivity", "code is empty");
                                }
                            }else if(success ==2){

                                ToastUtil.showToast(context, R.string.user_get_code_reach_limit);
                            }else{
                                // Removing any queued what-2 message first keeps repeated failures
                                // down to a single pending error toast.
                                timerHandler.removeMessages(2);
                                timerHandler.sendEmptyMessage(2);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            timerHandler.removeMessages(2);
                            timerHandler.sendEmptyMessage(2);
                        }
                    } else {
                        ToastUtil.showToast(context, R.string.user_get_indentify_code_failed);
                        Log.d("BoundEmailActivity", "response is null");
                    }
                }

                @Override
                public void onFailed(String result) {
                    Log.d("BoundEmailActivity", "onFailed: " + result);
                    timerHandler.removeMessages(2);
                    timerHandler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送邮箱并请求验证码
     */
    private void requestCodeCheck(final String email) {
        try {
            String params = BaseParamsUtil.getInstance().getBaseParams(userPrefs, this.context);
            JSONObject renqirequest = new JSONObject(params);
            renqirequest.put("email", email);
            // Same request as sendIdentifyCode with check=1 added. Its response handling adds
            // success==3, which shows the server's own msg text.
            renqirequest.put("check", "1");
            String pass = renqirequest.toString();
            HttpClient.getInstance().post(CommonData.EMAIL_IDENTIFY_URL, pass, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d("BoundEmailActivity", "onSuccess: " + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            String jsonObject = AesUtil.decrypt(result, CommonData.AESKey);
                            JSONObject response = new JSONObject(jsonObject);

                            int success = response.optInt("success");
                            if(success ==1) {
                                identifyCode = response.optString("code");
                                if (!TextUtils.isEmpty(identifyCode)) {
                                    Log.d("BoundEmailActivity", "code received");
                                    msgCodePrefs.edit().putString("MSG_CODE_" + email, identifyCode).apply();
                                    msgCodePrefs.edit().putLong("MSG_TIME_" + email, System.currentTimeMillis()).apply();
                                } else {
                                    Log.d("BoundEmailActivity", "code is empty");
                                }
                            }else if(success ==2){

                                ToastUtil.showToast(context, R.string.user_get_code_reach_limit);
                            }else if(success ==3){

                                ToastUtil.show(context, response.optString("msg"));
                            }else{
                                timerHandler.removeMessages(2);
                                timerHandler.sendEmptyMessage(2);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            timerHandler.removeMessages(2);
                            timerHandler.sendEmptyMessage(2);
                        }
                    } else {
                        ToastUtil.showToast(context, R.string.user_get_indentify_code_failed);
                        Log.d("BoundEmailActivity", "response is null");
                    }
                }

                @Override
                public void onFailed(String result) {
                    Log.d("BoundEmailActivity", "onFailed: " + result);
                    timerHandler.removeMessages(2);
                    timerHandler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 邮箱脱敏
     */
    private String maskEmail(String email) {
        int index = email.indexOf("@");
        if (index > 2) {
            return email.substring(0, 2) + "***" + email.substring(index - 1);
        }
        return email;
    }

    /**
     * 绑定当前email，传空串则解除绑定
     */

    private void bindEmail(final String email) {
        // Posts bz=email and data=email to the bind URL, and an empty email unbinds. The reply is
        // read as plain JSON and handled by its code field.
        try {
            String params = BaseParamsUtil.getInstance().getBaseParams(userPrefs, this.context);
            JSONObject renqirequest = new JSONObject(params);
            renqirequest.put("bz", "email");
            renqirequest.put("data", email);
            String pass = renqirequest.toString();

            HttpClient.getInstance().post(CommonData.BIND_EMAIL_PHONE_URL, pass, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d("BoundEmailActivity", "onSuccess: " + result);
                    try {
                        // A body that is not valid JSON lands in the catch and shows the
                        // server-error toast.
                        JSONObject response = new JSONObject(result);
                        int code = response.optInt("code");
                        switch (code) {
                            //绑定失败
                            case 0:
                                ToastUtil.showToast(context, R.string.msg_bound_fail);
                                break;
                            //绑定成功
                            case 1:
                                ToastUtil.showToast(context, TextUtils.isEmpty(email) ? R.string.msg_unbound_success : R.string.msg_bound_success);
                                // Only on code 1 is the new address stored locally (an empty
                                // string after unbinding), and the activity then closes.
                                PrefsHelper.getInstance().putString(userPrefs, CommonData.USER_EMAIL, email);
                                finish();
                                break;
                            //显示服务端返回的消息
                            case 2:
                                ToastUtil.show(context, response.optString("msg"));
                                break;
                            default: //出现异常
                                timerHandler.removeMessages(2);
                                timerHandler.sendEmptyMessage(2);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        timerHandler.removeMessages(2);
                        timerHandler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onFailed(String result) {
                    Log.d("BoundEmailActivity", "onFailed: " + result);
                    timerHandler.removeMessages(2);
                    timerHandler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 校验邮箱表达式
     *
     * @param email 邮箱
     */
    private static Boolean isValidEmail(String email) {
        String regex = "^[a-z0-9A-Z]+[-a-z0-9A-Z._]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-z]{2,}$";
        return email.matches(regex);
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard(View target) {
        if (target == null) {
            return;
        }
        // Hides the soft keyboard attached to the tapped view's window before the activity
        // finishes.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}

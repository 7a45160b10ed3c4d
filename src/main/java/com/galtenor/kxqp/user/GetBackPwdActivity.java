package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recovers a forgotten password: an SMS code to the account's phone proves the owner, then the
 * server sets the new password for the account of that phone (GETBACKPWD_URL). Extras:
 * "phone_number" fills the phone, "editable" false keeps it fixed.
 */
public class GetBackPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private EditText pwdInput;
    private SharedPreferences userPrefs;
    private SharedPreferences codePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_back_pwd);
        userPrefs = getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS);
        codePrefs = getSharedPreferences(CommonData.MSG_INDENTIFY_CODE, Context.MODE_MULTI_PROCESS);
        phoneInput = findViewById(R.id.et_input_phone_number);
        codeInput = findViewById(R.id.et_input_identify_code);
        pwdInput = findViewById(R.id.new_pwd_input);
        String phone = getIntent().getStringExtra("phone_number");
        if (phone != null) {
            phoneInput.setText(phone);
        }
        phoneInput.setEnabled(getIntent().getBooleanExtra("editable", true));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_get_indentify_code).setOnClickListener(this);
        findViewById(R.id.btn_confirm_new_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
            return;
        }
        final String phone = phoneInput.getText().toString().trim();
        SmsCodeSender sender = SmsCodeSender.getInstance();
        if (!sender.isValidPhoneNumber(phone)) {
            ToastUtil.show(this, R.string.user_input_legal_phone_number);
        } else if (!DeviceInfo.isNetworkAvailable(this)) {
            ToastUtil.show(this, R.string.network_unavailable);
        } else if (id == R.id.tv_get_indentify_code) {
            requestCode(phone);
        } else {
            resetPassword(phone, codeInput.getText().toString().trim(), pwdInput.getText().toString().trim());
        }
    }

    private void requestCode(final String phone) {
        SmsCodeSender.getInstance().sendCode(phone, 2, new SmsCodeSender.SmsCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject reply = new JSONObject(AesUtil.decrypt(response, CommonData.AESKey));
                    if ("1".equals(reply.optString("status")) && "0".equals(reply.optString("flag"))) {
                        codePrefs.edit().putString(CommonData.MSG_CODE + phone, reply.optString("code"))
                                .putLong(CommonData.MSG_TIME + phone, System.currentTimeMillis()).apply();
                        return;
                    }
                    ToastUtil.show(GetBackPwdActivity.this, "1".equals(reply.optString("flag"))
                            ? R.string.user_get_code_reach_limit : R.string.user_get_indentify_code_failed);
                } catch (JSONException | NullPointerException e) {
                    onFailed(String.valueOf(e));
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtil.show(GetBackPwdActivity.this, R.string.user_get_indentify_code_failed);
            }
        }, this);
        ToastUtil.show(this, R.string.user_get_code_has_send);
    }

    private void resetPassword(final String phone, String code, final String pwd) {
        long sent = codePrefs.getLong(CommonData.MSG_TIME + phone, 0);
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, R.string.user_input_indentify_code);
        } else if (sent != 0 && System.currentTimeMillis() - sent > 30 * 60 * 1000L) {
            ToastUtil.show(this, R.string.user_get_code_has_died);
        } else if (!code.equals(codePrefs.getString(CommonData.MSG_CODE + phone, ""))) {
            ToastUtil.show(this, R.string.user_get_code_error);
        } else if (!SmsCodeSender.getInstance().isValidPassword(pwd)) {
            ToastUtil.show(this, R.string.password_group);
        } else {
            final LoadingDialog loading = LoadingDialog.getInstance();
            loading.init(this);
            loading.show(R.string.user_pwd_resetting);
            String body;
            try {
                JSONObject params = new JSONObject(BaseParamsUtil.getInstance().buildParams(this, phone, 2));
                body = AesUtil.encrypt(params.put("phoneNum", phone).put("pwd", pwd).toString());
            } catch (JSONException e) {
                body = "";
            }
            HttpClient.getInstance().post(CommonData.GETBACKPWD_URL, body, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    loading.dismiss();
                    String flag = "";
                    try {
                        JSONObject reply = new JSONObject(response);
                        flag = "1".equals(reply.optString("status")) ? reply.optString("flag") : "";
                    } catch (JSONException e) {
                        // a server error, below
                    }
                    if ("1".equals(flag)) {
                        if (phone.equals(userPrefs.getString(CommonData.USER_PHONENUMBER, ""))) {
                            userPrefs.edit().putString(CommonData.USER_PWD, pwd).apply();
                        }
                        ToastUtil.show(GetBackPwdActivity.this, R.string.user_pwd_success_reset);
                        finish();
                    } else {
                        ToastUtil.show(GetBackPwdActivity.this, "2".equals(flag) ? R.string.user_phone_num_un_bound : R.string.server_exception);
                    }
                }

                @Override
                public void onFailed(String info) {
                    loading.dismiss();
                    ToastUtil.show(GetBackPwdActivity.this, R.string.server_exception);
                }
            });
        }
    }
}

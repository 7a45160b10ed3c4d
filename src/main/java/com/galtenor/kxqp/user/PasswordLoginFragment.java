package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step 1 of LoginActivity: the password of a known account. Signing in posts it to loginUrl,
 * then reads the profile and VIP state from userInfoUrl, stores the login state in USERINFO and
 * closes the screen. Right after registering it signs in with the password just set.
 */
public class PasswordLoginFragment extends Fragment {

    private LoginActivity activity;
    private SharedPreferences userPrefs;
    private TextView accountView;
    private EditText passwordEdit;
    private final LoadingDialog loading = LoadingDialog.create();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (LoginActivity) activity;
        userPrefs = activity.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS);
        loading.init(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_login, container, false);
        accountView = view.findViewById(R.id.tv_account);
        passwordEdit = view.findViewById(R.id.et_input_password);
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(passwordEdit.getText().toString().trim());
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isAdded()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        accountView.setText(activity.getAccount());
        if (activity.isRegistered()) {
            activity.setRegistered(false);
            login(PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_PWD));
        }
    }

    private void login(final String password) {
        if (!DeviceInfo.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, R.string.network_unavailable);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(activity, R.string.user_input_password);
            return;
        }
        final String account = activity.getAccount();
        String body;
        try {
            JSONObject params = new JSONObject(BaseParamsUtil.getInstance().buildParams(activity, account, 2));
            body = AesUtil.encrypt(params.put("pwd", password).toString());
        } catch (JSONException e) {
            ToastUtil.show(activity, R.string.server_exception);
            return;
        }
        loading.show(R.string.user_logging_in);
        HttpClient.getInstance().post(CommonData.loginUrl, body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    if (reply.optInt("flag") != 1) {
                        loading.dismiss();
                        String msg = reply.optString("msg");
                        ToastUtil.show(activity, TextUtils.isEmpty(msg) ? getString(R.string.server_exception) : msg);
                        return;
                    }
                    userPrefs.edit().putInt(CommonData.USER_ID, reply.optInt("rid"))
                            .putString(CommonData.USER_NAME, reply.optString("userName", account))
                            .putString(CommonData.USER_PWD, password)
                            .putString(CommonData.USER_PHONENUMBER, reply.optString("phoneNumber"))
                            .putBoolean(CommonData.USER_STATUS, true).apply();
                    loadUserInfo();
                } catch (JSONException e) {
                    onFailed(String.valueOf(e));
                }
            }

            @Override
            public void onFailed(String info) {
                loading.dismiss();
                ToastUtil.show(activity, R.string.server_exception);
            }
        });
    }

    /** Stores the profile and VIP state; the sign-in stands even when this fails. */
    private void loadUserInfo() {
        String body = AesUtil.encrypt(BaseParamsUtil.getInstance().getBaseParams(userPrefs, activity));
        HttpClient.getInstance().post(CommonData.userInfoUrl, body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject info = new JSONObject(response);
                    if (info.optInt("flag") == 1) {
                        userPrefs.edit().putString(CommonData.USER_NICKNAME, info.optString("nickname"))
                                .putInt(CommonData.USER_SEX, info.optInt("sex"))
                                .putString(CommonData.USER_BIRTHDAY, info.optString("birthday"))
                                .putString(CommonData.USER_EMAIL, info.optString("email"))
                                .putString(CommonData.USER_PROVINCE, info.optString("province"))
                                .putString(CommonData.USER_CITY, info.optString("city"))
                                .putString(CommonData.USER_JOB, info.optString("job"))
                                .putInt(CommonData.USER_VIP, info.optInt("vip"))
                                .putInt(CommonData.USER_SUPER_VIP, info.optInt("svip")).apply();
                    }
                } catch (JSONException e) {
                    LogUtil.debug("PasswordLoginFragment", "user info: " + e);
                }
                signedIn();
            }

            @Override
            public void onFailed(String info) {
                signedIn();
            }
        });
    }

    private void signedIn() {
        loading.dismiss();
        ToastUtil.show(activity, getString(R.string.user_login_success, activity.getAccount()));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}

package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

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
 * Cancels the signed-in account for good: the server deletes it (CANCELLATION_RUL), and the
 * screen closes with RESULT_OK, on which the profile screen signs out.
 */
public class UserCannelationAcountActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences userPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation);
        userPrefs = getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
            return;
        }
        final LoadingDialog loading = LoadingDialog.getInstance();
        loading.init(this);
        loading.show(R.string.account_cancelling);
        String body = AesUtil.encrypt(BaseParamsUtil.getInstance().getBaseParams(userPrefs, this));
        HttpClient.getInstance().post(CommonData.CANCELLATION_RUL, body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                loading.dismiss();
                try {
                    if (new JSONObject(response).optInt("flag") == 1) {
                        ToastUtil.show(UserCannelationAcountActivity.this, R.string.account_cancelled);
                        setResult(Activity.RESULT_OK);
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    // answered below
                }
                ToastUtil.show(UserCannelationAcountActivity.this, R.string.server_exception);
            }

            @Override
            public void onFailed(String info) {
                loading.dismiss();
                ToastUtil.show(UserCannelationAcountActivity.this, R.string.server_exception);
            }
        });
    }
}

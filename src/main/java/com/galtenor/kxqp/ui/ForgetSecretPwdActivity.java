package com.galtenor.kxqp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.user.BoundPhoneNumActivity;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.PrefsHelper;

/**
 * Forgot the lock PIN: the account's phone number (extra phone_number, editable only when the
 * extra editable says so) is proven by an SMS code as SetEmailActivity proves it; then the PIN is
 * cleared and the lock screen opens again with the same extras, where a new PIN is set. Without a
 * phone it leads to signing in, or to binding a phone.
 */
public class ForgetSecretPwdActivity extends SetEmailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phone = getIntent().getStringExtra("phone_number");
        if (TextUtils.isEmpty(phone)) {
            if (PrefsHelper.getInstance().isLogin(this)) {
                ToastUtil.show(this, R.string.please_bind_phone_number);
                startActivity(new Intent(this, BoundPhoneNumActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
            finish();
            return;
        }
        findViewById(R.id.btn_yes).performClick();
        ((TextView) findViewById(R.id.tv_notice)).setText(R.string.forget_secret_pwd);
        EditText phoneField = (EditText) findViewById(R.id.et_input_phone_number);
        phoneField.setText(phone);
        phoneField.setEnabled(getIntent().getBooleanExtra("editable", true));
    }

    @Override
    protected void onPhoneProven() {
        String user = getSharedPreferences(CommonData.USER_INFO, MODE_PRIVATE).getString("USER_NAME", "no_username");
        getSharedPreferences("lock_app", MODE_PRIVATE).edit().remove(CommonData.LOCK_PASS + user).commit();
        // The lock screen below this one takes the intent (singleTop) and asks for a new PIN.
        Intent intent = new Intent(this, LockAppActivity.class).putExtras(getIntent());
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}

package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.util.CommonData;

/**
 * Changes the lock PIN: the current PIN, then the new one twice (four digits). The PIN is kept as
 * the lock screen keeps it (prefs lock_app, key lockPass_ plus the user name).
 */
public class SecretPwdResetActivity extends BaseActivity {

    private EditText oldPin;
    private EditText newPin;
    private EditText newPinAgain;

    private EditText pinField(LinearLayout root, int hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        root.addView(field);
        return field;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        oldPin = pinField(root, R.string.reset_pwd_old);
        newPin = pinField(root, R.string.setting_pwd);
        newPinAgain = pinField(root, R.string.setting_pwd_two);
        Button ok = new Button(this);
        ok.setText(R.string.reset_secret_pwd);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    private void reset() {
        String user = getSharedPreferences(CommonData.USER_INFO, MODE_PRIVATE).getString("USER_NAME", "no_username");
        SharedPreferences lock = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        String pin = newPin.getText().toString();
        if (!lock.getString(CommonData.LOCK_PASS + user, "").equals(oldPin.getText().toString())) {
            ToastUtil.show(this, R.string.reset_pwd_wrong);
        } else if (!pin.matches("\\d{4}") || !pin.equals(newPinAgain.getText().toString())) {
            ToastUtil.show(this, R.string.setting_error);
        } else {
            lock.edit().putString(CommonData.LOCK_PASS + user, pin).commit();
            finish();
        }
    }
}

package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;

/**
 * Forgot the lock PIN: the account's phone number (extra phone_number, editable only when the
 * extra editable says so) that the PIN is reset through.
 */
public class ForgetSecretPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.forget_secret_pwd);
        root.addView(title);
        EditText phone = new EditText(this);
        phone.setText(getIntent().getStringExtra("phone_number"));
        phone.setEnabled(getIntent().getBooleanExtra("editable", true));
        root.addView(phone);
        setContentView(root);
    }
}

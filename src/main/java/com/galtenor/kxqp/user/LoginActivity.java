package com.galtenor.kxqp.user;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseFragmentActivity;

/**
 * Signing in and registering, in three steps: 0 the account, 1 its password, 2 registering a new
 * phone number. The steps hand the account on through this screen. Back returns to step 0.
 */
public class LoginActivity extends BaseFragmentActivity {

    private String account;
    private String email;
    private boolean phoneAccount;
    private boolean registered;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            switchFragment(0);
        } else {
            current = savedInstanceState.getInt("current", -1);
            account = savedInstanceState.getString("account");
            email = savedInstanceState.getString("email");
            phoneAccount = savedInstanceState.getBoolean("phoneAccount");
            registered = savedInstanceState.getBoolean("registered");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current", current);
        outState.putString("account", account);
        outState.putString("email", email);
        outState.putBoolean("phoneAccount", phoneAccount);
        outState.putBoolean("registered", registered);
    }

    private static Fragment create(int index) {
        switch (index) {
            case 1:
                return new PasswordLoginFragment();
            case 2:
                return new RegisterFragment();
            default:
                return new AccountInputFragment();
        }
    }

    /** Shows step {@code index}, hiding the one shown; a step is created on its first showing. */
    public void switchFragment(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment shown = fm.findFragmentByTag("step" + current);
        if (shown != null) {
            ft.hide(shown);
        }
        Fragment next = fm.findFragmentByTag("step" + index);
        if (next == null) {
            ft.add(R.id.login_container, create(index), "step" + index);
        } else {
            ft.show(next);
        }
        current = index;
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (current > 0) {
            switchFragment(0);
        } else {
            super.onBackPressed();
        }
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPhoneAccount(boolean phoneAccount) {
        this.phoneAccount = phoneAccount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isRegistered() {
        return registered;
    }

    /** Set when step 2 has just registered the account: step 1 then signs in with its password. */
    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}

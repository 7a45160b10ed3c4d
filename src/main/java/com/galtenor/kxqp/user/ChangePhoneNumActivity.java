package com.galtenor.kxqp.user;

import android.os.Bundle;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;

/**
 * Changes the bound phone: the signed-in account is bound to a new number with an SMS code, as
 * when binding the first one; the new number replaces the old.
 */
public class ChangePhoneNumActivity extends BoundPhoneNumActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.change_phone_number);
    }
}

package com.galtenor.kxqp.ui.userguide;

import android.content.Intent;
import android.os.Bundle;

import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.UserGuideActivity;

/** The user centre's way into the user guide: opens the guide and steps aside. */
public class UserGuideEntryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, UserGuideActivity.class));
        finish();
    }
}

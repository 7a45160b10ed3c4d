package com.galtenor.kxqp.ui;

import android.os.Bundle;

import com.galtenor.kxqp.main.R;

/**
 * The clones that start by themselves: each checked clone is kept in prefs "auto_active".
 */
public class AppAutoActiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.auto_active_title);
        setContentView(BackupAppItemListActivity.cloneSwitchList(this, "auto_active"));
    }
}

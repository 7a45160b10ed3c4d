package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.widget.CustomToggleButton;

/**
 * The speed mode switch, kept in prefs "settings"/"speed_mode_on" where More settings reads it.
 */
public class SpeedModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_mode);
        CustomToggleButton toggle = findViewById(R.id.speed_mode_switch);
        toggle.setToggle(getSharedPreferences("settings", Context.MODE_MULTI_PROCESS).getBoolean("speed_mode_on", false));
        toggle.setOnSwitchButtonClickListener(new CustomToggleButton.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(CustomToggleButton btn, boolean on) {
                getSharedPreferences("settings", Context.MODE_MULTI_PROCESS).edit().putBoolean("speed_mode_on", on).apply();
            }
        });
    }
}

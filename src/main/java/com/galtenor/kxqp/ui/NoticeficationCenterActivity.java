package com.galtenor.kxqp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;

/**
 * Notification management: the row opens the system's notification settings of this app.
 */
public class NoticeficationCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_setting_row, null);
        row.setText(R.string.notice_open_settings);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
            }
        });
        setContentView(row);
    }
}

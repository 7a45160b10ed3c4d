package com.galtenor.kxqp.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseActivity;

/**
 * The update check failed (no answer from the server): says so; a tap closes it.
 */
public class VersionUpdateErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = (TextView) getLayoutInflater().inflate(R.layout.item_setting_row, null);
        text.setText(R.string.update_check_error);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(text);
    }
}

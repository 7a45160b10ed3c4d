package com.galtenor.kxqp.cleanmaster.ui;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtenor.kxqp.cleanmaster.data.CleanManager;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.util.ThreadUtil;

/**
 * The WeChat clean: shows how much WeChat's caches hold; the button deletes them.
 */
public class SelectActivity extends BaseActivity {

    private TextView sizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_select);
        sizeText = findViewById(R.id.clean_size);
        Button cleanButton = findViewById(R.id.clean_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the walk through the cache folders runs off the UI thread, as it may meet many files
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        CleanManager.getInstance().clean();
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(SelectActivity.this, R.string.clean_complete);
                                showSize();
                            }
                        });
                    }
                });
            }
        });
        showSize();
    }

    private void showSize() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final long size = CleanManager.getInstance().getCacheSize();
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sizeText.setText(getString(R.string.clean_size, Formatter.formatFileSize(SelectActivity.this, size)));
                    }
                });
            }
        });
    }
}

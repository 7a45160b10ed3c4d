package com.galtenor.kxqp.stream;

import android.os.Bundle;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseActivity;

/**
 * The recommended-content page of the news feed. The feed SDK is not part of this build, so it
 * has no content to show, and the screen says so.
 */
public class JrttContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.stream_title);
        TextView text = new TextView(this);
        text.setText(R.string.stream_no_content);
        setContentView(text);
    }
}

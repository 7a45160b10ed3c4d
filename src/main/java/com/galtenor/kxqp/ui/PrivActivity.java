package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;

/**
 * The private space, opened through the lock screen: a space of its own that holds no apps yet.
 */
public class PrivActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.priv_sz);
        setContentView(title);
    }
}

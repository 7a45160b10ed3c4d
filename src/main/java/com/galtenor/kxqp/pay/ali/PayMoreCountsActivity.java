package com.galtenor.kxqp.pay.ali;

import android.os.Bundle;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseActivity;

/**
 * The older pay page, for more clone counts (its content is the pay issue's).
 */
public class PayMoreCountsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_vip);
    }
}

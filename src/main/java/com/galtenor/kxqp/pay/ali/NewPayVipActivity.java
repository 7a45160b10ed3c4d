package com.galtenor.kxqp.pay.ali;

import android.os.Bundle;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.BaseActivity;

/**
 * The VIP pay page (its content is the pay issue's).
 */
public class NewPayVipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_vip);
    }
}

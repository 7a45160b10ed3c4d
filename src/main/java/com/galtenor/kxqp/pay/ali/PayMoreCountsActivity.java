package com.galtenor.kxqp.pay.ali;

import com.galtenor.kxqp.ui.BaseActivity;

/**
 * The pay page for more clone counts; the VIP pay issue fills it.
 */
public class PayMoreCountsActivity extends BaseActivity {
}

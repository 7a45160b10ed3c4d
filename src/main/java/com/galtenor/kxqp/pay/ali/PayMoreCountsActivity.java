package com.galtenor.kxqp.pay.ali;

/**
 * The older pay page that some channels open instead (SwipeConfig): the same price cards, pay
 * channels and offers as the VIP pay page.
 */
public class PayMoreCountsActivity extends NewPayVipActivity {
}

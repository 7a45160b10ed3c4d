package com.galtenor.kxqp.pay;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.ali.AesUtil;
import com.galtenor.kxqp.util.CommonData;

/**
 * The VIP state read from the stored user info (the gates are AesUtil's).
 */
public class CyclePayUtil {

    /** The stored VIP type (CommonData.VIP_TYPE_*). */
    public static int getVipState(Context context, boolean fromCache) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).getInt(CommonData.USER_VIP, CommonData.VIP_TYPE_NO);
    }

    public static boolean isVip(Context context) {
        return AesUtil.isPaid(context);
    }

    /** A running subscription (the gate is AesUtil's). */
    public static boolean isCyclePaying(Context context) {
        return AesUtil.isCyclePaying(context);
    }

    /** A trial of the subscription: the VIP trial that the server gave (the gate is AesUtil's). */
    public static boolean isCycleTrial(Context context) {
        return AesUtil.isInTrial(context);
    }

    /** A VIP that ran out may be upgraded again. */
    public static boolean needsUpgrade(Context context, boolean fromCache) {
        return getVipState(context, fromCache) == CommonData.VIP_TYPE_OVERDUE;
    }

    /** Whether cycle pay is offered, as the server's config stored it ("alipay"/"cycle_pay"). */
    public static boolean isEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "alipay", "cycle_pay", def);
    }

    /** Whether the pay config limits subscribing (prefs "alipay"/"cycle_pay_limited"). */
    public static boolean isCyclePayLimited(Context context) {
        return context.getSharedPreferences("alipay", Context.MODE_PRIVATE).getBoolean("cycle_pay_limited", false);
    }

    /** The super VIP's privileges. */
    public static boolean isSuperVip(Context context) {
        return AesUtil.hasPaidPrivilege(context);
    }
}

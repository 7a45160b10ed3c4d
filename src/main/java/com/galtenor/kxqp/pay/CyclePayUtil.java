package com.galtenor.kxqp.pay;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.util.CommonData;

/** The subscription VIP state (only what the data move calls, for now): the flag that sign-in stores. */
public class CyclePayUtil {

    public static boolean isVip(Context context) {
        return "1".equals(PrefsHelper.getString(context, CommonData.USER_INFO, CommonData.USER_SUPER_VIP, "0"));
    }
}

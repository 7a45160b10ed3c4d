package com.galtenor.kxqp.pay.share;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.info.DeviceInfo;

/** Invites and rewards; here only whether the device gives its IMEI. */
public class ShareManager {

    private static final ShareManager INSTANCE = new ShareManager();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public boolean hasImei(Context context) {
        return !TextUtils.isEmpty(DeviceInfo.getImei(context));
    }
}

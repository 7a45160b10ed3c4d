package com.galtenor.kxqp.pay.multi;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.ChannelInfo;

/**
 * The independent engines (ffh packages) that hold spaces of their own.
 */
public class MultiPayHelper {

    /** Whether the engine {@code belongPkg} is installed and so runs its space itself. */
    public static boolean isMultiInUse(Context context, String belongPkg) {
        return !TextUtils.isEmpty(belongPkg) && ChannelInfo.isInstalled(context, belongPkg);
    }
}

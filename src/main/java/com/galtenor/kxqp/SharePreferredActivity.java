package com.galtenor.kxqp;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.util.CommonData;

public class SharePreferredActivity extends Activity {

    /** The official website. */
    public static String getWebsiteUrl(Context context) {
        return CommonData.multiOpenServerHostUrlSsl;
    }
}

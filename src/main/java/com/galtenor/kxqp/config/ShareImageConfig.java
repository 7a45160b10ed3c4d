package com.galtenor.kxqp.config;

import com.galtenor.kxqp.util.CommonData;

/** The picture that goes with an invite. */
public class ShareImageConfig {

    public interface Callback {
        void onResult(boolean success);
    }

    public static String getImageUrl() {
        return CommonData.cdnServerHostUrl + "share/share.png";
    }
}

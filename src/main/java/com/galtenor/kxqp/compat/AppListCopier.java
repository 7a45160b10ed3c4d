package com.galtenor.kxqp.compat;

import android.app.Activity;
import android.text.TextUtils;

import com.galtenor.kxqp.util.IntentUtil;

/**
 * Opens the system page where a phone model lets the user allow this app (its details page in
 * the system settings).
 */
public class AppListCopier {

    /**
     * @param model the model as the help text names it in lower case ("oppo r9"); empty when the
     *              model is unknown, and then nothing opens
     * @param finishAfter whether the calling screen closes once the page is open
     * @return whether the page opened
     */
    public static boolean openForModel(Activity activity, boolean finishAfter, String model) {
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        try {
            activity.startActivity(IntentUtil.getAppSettingsIntent(activity.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (finishAfter) {
            activity.finish();
        }
        return true;
    }
}

package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.common.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Package lists from the stored app config ("appsConfig"), ";"-separated; the built-in ones when
 * none is stored.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** The supported apps of the first-run import; empty when none are stored. */
    public List<String> getSupportedPackages(Context context) {
        List<String> list = new ArrayList<>();
        for (String pkg : PrefsHelper.getString(context, "appsConfig", "support_list", "").split(";")) {
            if (!TextUtils.isEmpty(pkg)) {
                list.add(pkg);
            }
        }
        return list;
    }

    /** The recommended apps of the add screen. */
    public String[] getDefaultPackages(Context context) {
        String stored = PrefsHelper.getString(context, "appsConfig", "recommend_list", null);
        if (TextUtils.isEmpty(stored)) {
            return DefaultPackages.PACKAGES;
        }
        List<String> list = new ArrayList<>(Arrays.asList(stored.split(";")));
        list.removeAll(Arrays.asList(""));
        return list.toArray(new String[0]);
    }
}

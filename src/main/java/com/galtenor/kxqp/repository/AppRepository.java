package com.galtenor.kxqp.repository;

import android.content.Context;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app lists kept in memory, by type, uid and ABI; InitialData parses the config when none is
 * kept.
 */
public class AppRepository {

    private static AppRepository instance;
    private final Map<String, ArrayList<GaltenorAppInfo>> lists = new HashMap<>();

    public static synchronized AppRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }

    /** The kept list, or only its entry for {@code pkg} when one is named; null when none is kept. */
    public synchronized ArrayList<GaltenorAppInfo> getAppList(int type, int uid, String pkg, boolean arm64) {
        ArrayList<GaltenorAppInfo> list = lists.get(type + "_" + uid + "_" + arm64);
        if (list == null || pkg == null) {
            return list;
        }
        ArrayList<GaltenorAppInfo> one = new ArrayList<>();
        for (GaltenorAppInfo app : list) {
            if (pkg.equals(app.getAppPackageName())) {
                one.add(app);
            }
        }
        return one;
    }
}

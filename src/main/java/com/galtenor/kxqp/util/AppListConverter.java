package com.galtenor.kxqp.util;

import com.galtenor.kxqp.AppSortItem;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the tiles into the order VersionManager saves.
 */
public class AppListConverter {

    public static List<AppSortItem> toSortItems(List<GaltenorAppInfo> apps) {
        List<AppSortItem> items = new ArrayList<>();
        for (GaltenorAppInfo app : apps) {
            items.add(new AppSortItem(app.getAppPackageName(), app.isArm64()));
        }
        return items;
    }
}

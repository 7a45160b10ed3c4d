package com.galtenor.kxqp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher icons the app can show: launcher activity-aliases of the manifest, one enabled at a
 * time.
 */
public class AppIconUtil {

    public static class IconInfo {
        public boolean selected;
        public int iconRes;
        public String name;
        public String componentName;

        public IconInfo(int iconRes, String name) {
            this.iconRes = iconRes;
            this.name = name;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /** The choices; the one whose alias is enabled is selected. */
    public static List<IconInfo> getIconList(Context context) {
        List<IconInfo> list = new ArrayList<>();
        list.add(icon(context, R.drawable.ic_launcher, context.getString(R.string.app_name), "com.galtenor.kxqp.ui.Launcher_SubChId_24"));
        list.add(icon(context, R.drawable.icon_calculator, context.getString(R.string.calculator), "com.galtenor.kxqp.ui.LauncherCalculator"));
        return list;
    }

    private static IconInfo icon(Context context, int iconRes, String name, String componentName) {
        IconInfo info = new IconInfo(iconRes, name);
        info.componentName = componentName;
        info.selected = isActive(context, new ComponentName(context, componentName));
        return info;
    }

    /** Enabled explicitly, or by default in the manifest. */
    public static boolean isActive(Context context, ComponentName component) {
        int state = context.getPackageManager().getComponentEnabledSetting(component);
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        try {
            return context.getPackageManager().getActivityInfo(component, PackageManager.GET_DISABLED_COMPONENTS).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Enables the alias of the selected choice and disables the others. */
    public static void applyIcon(Context context, List<IconInfo> list) {
        PackageManager pm = context.getPackageManager();
        for (IconInfo info : list) {
            pm.setComponentEnabledSetting(new ComponentName(context, info.componentName), info.selected
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}

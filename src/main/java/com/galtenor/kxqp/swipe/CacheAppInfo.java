package com.galtenor.kxqp.swipe;

import com.galtenor.kxqp.PinyinHelper;
import com.galtenor.kxqp.VersionManager;

/**
 * One installed app of the add screen's cache (cache_list.config).
 */
public class CacheAppInfo {

    public String packageName;
    public String label;
    public int versionCode;
    public String versionName;
    public String iconPath;
    public int flags;

    public CacheAppInfo(String packageName, String label, int versionCode, String versionName, String iconPath, int flags) {
        this.packageName = packageName;
        this.label = label;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.iconPath = iconPath;
        this.flags = flags;
    }

    /** The first letter of the label's spelling, upper case, or "#" when it is not a letter. */
    public String getSortLetter() {
        String spelling = PinyinHelper.getInstance().getPinyin(label);
        String letter = spelling.isEmpty() ? "#" : spelling.substring(0, 1).toUpperCase();
        return letter.matches("[A-Z]") ? letter : "#";
    }

    /** The {@code <glist>} element that cache_list.config keeps for the app. */
    public static String toConfigString(CacheAppInfo info) {
        return "<glist glib=\"" + VersionManager.escape(info.packageName)
                + "\" gname=\"" + VersionManager.escape(String.valueOf(info.label))
                + "\" gver=\"" + info.versionCode
                + "\" gvname=\"" + VersionManager.escape(String.valueOf(info.versionName))
                + "\" ppath=\"" + VersionManager.escape(String.valueOf(info.iconPath))
                + "\" flag=\"" + info.flags
                + "\" savepath=\"\"/>\n";
    }
}

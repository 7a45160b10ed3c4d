package com.galtenor.kxqp;

import java.util.Comparator;

/**
 * Orders apps by their sort letter, "#" last, then by name.
 */
public class AppSorter implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo a, AppInfo b) {
        String la = String.valueOf(a.getSortLetter());
        String lb = String.valueOf(b.getSortLetter());
        if (!la.equals(lb)) {
            if ("#".equals(la)) {
                return 1;
            }
            if ("#".equals(lb)) {
                return -1;
            }
            return la.compareTo(lb);
        }
        return String.valueOf(a.appName).compareTo(String.valueOf(b.appName));
    }
}

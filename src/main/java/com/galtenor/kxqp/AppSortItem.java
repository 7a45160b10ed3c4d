package com.galtenor.kxqp;

/**
 * One tile's place in the saved order: its package and which list (32 or 64 bit) holds it.
 */
public class AppSortItem {

    private final String packageName;
    private final boolean arm64;

    public AppSortItem(String packageName, boolean arm64) {
        this.packageName = packageName;
        this.arm64 = arm64;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isArm64() {
        return arm64;
    }
}

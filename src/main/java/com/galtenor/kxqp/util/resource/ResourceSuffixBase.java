package com.galtenor.kxqp.util.resource;

/**
 * The theme suffix that themed resource names end with ("_blue" for the blue theme).
 */
public class ResourceSuffixBase {

    /** The default theme's resources carry no suffix. */
    private static final String DEFAULT_SUFFIX = "";

    public static String getSuffix() {
        return DEFAULT_SUFFIX;
    }
}

package com.android.spush;

/**
 * Stand-in for the push SDK (spush, not served by any registry): the message types that its
 * messages carry and that the app's handlers are keyed by.
 */
public class PushTypes {
    public static final String TYPE_PAY = "pay";
    public static final String TYPE_OFFICIAL = "official";
    public static final String TYPE_UPDATE = "update";
    public static final String TYPE_STREAM = "stream";
    public static final String TYPE_NOTICE = "notice";
    public static final String TYPE_DETAIL = "detail";
    public static final String TYPE_TARGET = "target";
}

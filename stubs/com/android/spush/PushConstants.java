package com.android.spush;

/**
 * Stand-in for the push SDK's constants: a message of the notify type is only a system
 * notification and does not count as an unread message.
 */
public class PushConstants {
    public static final String TYPE_MESSAGE_NOTIFY = "notify";
}

package com.galtenor.kxqp.sdk;

import android.content.Context;

import com.galtenor.kxqp.util.PermissionPrivacyDialog;

/**
 * Usage events: each is sent to SmtServService as a statistics record, and dropped before the
 * user agreed to the privacy terms.
 */
public class DataReporter {

    private static final DataReporter INSTANCE = new DataReporter();

    public static DataReporter getInstance() {
        return INSTANCE;
    }

    public Event newEvent() {
        return new Event();
    }

    public static class Event {
        private String eventName = "";
        private int code;
        private int action;
        private int tipId;
        private int type;
        private int value;

        public Event setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Event setCode(int code) {
            this.code = code;
            return this;
        }

        public Event setAction(int action) {
            this.action = action;
            return this;
        }

        public Event setTipId(int tipId) {
            this.tipId = tipId;
            return this;
        }

        public Event setType(int type) {
            this.type = type;
            return this;
        }

        public Event setValue(int value) {
            this.value = value;
            return this;
        }

        public Event build() {
            return this;
        }

        public void send(Context context) {
            String desc = tipId == 0 ? eventName : eventName + ":" + tipId;
            PermissionPrivacyDialog.sendStatisticsToService(context, desc, code, action);
        }

        /** The form that sets type and value: the action names the record, type and value are its keys. */
        public void report(Context context) {
            PermissionPrivacyDialog.sendStatisticsToService(context, String.valueOf(action), type, value);
        }
    }
}

package com.android.spush.bean;

import org.json.JSONObject;

/**
 * Stand-in for the push SDK's message: one message as the server sent it (kept whole in
 * {@link #json}), and its read state on this device.
 */
public class PushMessage {
    protected final JSONObject json;
    private int readState;

    public PushMessage(JSONObject json) {
        this.json = json;
        this.readState = json.optInt("readState", 0);
    }

    public PushMessage(PushMessage message) {
        this(message.json);
        this.readState = message.readState;
    }

    public int getId() {
        return json.optInt("id");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getContent() {
        return json.optString("content");
    }

    public String getTail() {
        return json.optString("tail");
    }

    public String getUrl() {
        return json.optString("url");
    }

    public String getTarget() {
        return json.optString("target");
    }

    public String getVersion() {
        return json.optString("version");
    }

    public String getMd5() {
        return json.optString("md5");
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

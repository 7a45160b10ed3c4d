package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the update check's answer, a JSON object:
 * {"versionCode":"2","versionName":"1.1","downloadUrl":"http://…/x.apk","md5":"…","size":"1024","content":"…","showDialog":"1"}.
 */
public class VersionParser {

    private static final VersionParser INSTANCE = new VersionParser();

    public static VersionParser getInstance() {
        return INSTANCE;
    }

    public UpdatePlan parse(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        JSONObject json = new JSONObject(out.toString("UTF-8"));
        UpdatePlan plan = new UpdatePlan();
        plan.versionCode = json.getString("versionCode");
        plan.versionName = json.optString("versionName");
        plan.downloadUrl = json.optString("downloadUrl");
        plan.md5 = json.optString("md5");
        plan.size = json.optString("size");
        plan.content = json.optString("content");
        plan.showDialog = json.optString("showDialog");
        return plan;
    }
}

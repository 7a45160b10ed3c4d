package com.galtenor.kxqp.stream.channel;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feed's channels: every channel that the server's channel list (SUBSTANCE_CHANNEL_URL)
 * offers, and the user's own list of them, which the channel editor changes. The user's list is
 * kept as channel ids in prefs "jrttStream"/"my_channels" (all channels while none is kept);
 * {@link #getChannels()} is that list, one object that each load and edit refills.
 */
public class ChannelManager {

    public interface ChannelManagerListener {
        void onManageChannelComplete();
    }

    private static final ChannelManager INSTANCE = new ChannelManager();

    private Context context;
    private final List<ChannelInfo> allChannels = new ArrayList<>();
    private final List<ChannelInfo> channels = new ArrayList<>();

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public ChannelManager with(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    /** Asks the server for the channel list; the listener hears on the main thread, also on a failure. */
    public void loadChannels(Context context, final ChannelManagerListener listener) {
        HttpClient.getInstance().post(CommonData.SUBSTANCE_CHANNEL_URL, AesUtil.encrypt("{}"), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject reply = new JSONObject(AesUtil.decrypt(response, CommonData.AESKey));
                    JSONArray data = reply.optInt("code") == 1 ? reply.getJSONArray("data") : new JSONArray();
                    allChannels.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        allChannels.add(new ChannelInfo(c.optString("id"), c.optString("category"), c.optString("title"), c.optInt("type")));
                    }
                    applyUserChoice();
                } catch (Exception e) {
                    LogUtil.debug("ChannelManager", "loadChannels: " + e);
                }
                listener.onManageChannelComplete();
            }

            @Override
            public void onFailed(String info) {
                LogUtil.debug("ChannelManager", "loadChannels failed: " + info);
                listener.onManageChannelComplete();
            }
        });
    }

    /** The user's channels, in their order. */
    public List<ChannelInfo> getChannels() {
        return channels;
    }

    /** Every channel that the server offers. */
    public List<ChannelInfo> getAllChannels() {
        return allChannels;
    }

    /** Keeps {@code chosen} as the user's channels. */
    public void setChannels(List<ChannelInfo> chosen) {
        List<String> ids = new ArrayList<>();
        for (ChannelInfo c : chosen) {
            ids.add(c.getChannelId());
        }
        PrefsHelper.putString(context, "jrttStream", "my_channels", TextUtils.join(",", ids));
        applyUserChoice();
    }

    /** Refills the user's list from the kept ids, in their order, among the offered channels. */
    private void applyUserChoice() {
        String kept = PrefsHelper.getString(context, "jrttStream", "my_channels", "");
        channels.clear();
        if (kept.isEmpty()) {
            channels.addAll(allChannels);
            return;
        }
        for (String id : Arrays.asList(kept.split(","))) {
            for (ChannelInfo c : allChannels) {
                if (c.getChannelId().equals(id)) {
                    channels.add(c);
                }
            }
        }
    }
}

package com.galtenor.kxqp.stream.channel;

/**
 * One channel of the news feed, as the channel list gives it. Type 4 is the video feed.
 */
public class ChannelInfo {

    private final String channelId;
    private final String category;
    private final String title;
    private final int type;

    public ChannelInfo(String channelId, String category, String title, int type) {
        this.channelId = channelId;
        this.category = category;
        this.title = title;
        this.type = type;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}

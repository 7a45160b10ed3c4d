package com.galtenor.kxqp.bean;

import java.util.List;

/**
 * The ticket server's answer: the user's tickets, the server's time and the latest end (s), and
 * the page that tells about tickets.
 */
public class MyTicketBean {
    private String url;
    private long currentTime;
    private long endTime;
    private List<ActivityTicketBean> tickets;

    public String getUrl() {
        return url;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<ActivityTicketBean> getTicketList() {
        return tickets;
    }
}

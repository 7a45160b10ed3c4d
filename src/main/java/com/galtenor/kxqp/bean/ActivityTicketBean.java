package com.galtenor.kxqp.bean;

import java.util.List;

/**
 * One of the user's tickets: money off the price cards named in orderIdList until endTime (s).
 */
public class ActivityTicketBean {
    private String ticketId;
    private String name;
    private String discount;
    private List<String> orderIdList;
    private long endTime;
    private boolean isAboutToExpire;

    public String getTicketId() {
        return ticketId;
    }

    public String getName() {
        return name;
    }

    public String getDiscount() {
        return discount;
    }

    public List<String> getOrderIdList() {
        return orderIdList;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isAboutToExpire() {
        return isAboutToExpire;
    }
}

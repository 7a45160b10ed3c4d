package com.galtenor.kxqp.bean;

/**
 * One price card of the VIP pay page, as the price list gives it.
 */
public class OrderBean {
    private String orderId;
    private String itemTitle;
    private String title;
    private String titleExtra;
    private String price;
    private String payType;
    private String cyclePrice;
    private String oldPrice;
    private String pricePerDay;
    private String pricePerDayTextColor;
    private String pricePerDayBgColor;
    private boolean enabled = true;

    public String getOrderId() {
        return orderId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleExtra() {
        return titleExtra;
    }

    public String getPrice() {
        return price;
    }

    public String getPayType() {
        return payType;
    }

    public String getCyclePrice() {
        return cyclePrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getPricePerDay() {
        return pricePerDay;
    }

    public String getPricePerDayTextColor() {
        return pricePerDayTextColor;
    }

    public String getPricePerDayBgColor() {
        return pricePerDayBgColor;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

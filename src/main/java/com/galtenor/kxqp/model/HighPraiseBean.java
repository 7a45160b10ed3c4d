package com.galtenor.kxqp.model;

/** The high-praise offer of the server: whether its row shows, and its name. */
public class HighPraiseBean {
    private String showSwitch;
    private int isGet;
    private String enterName;
    private String enterNameEn;

    public String getShowSwitch() {
        return showSwitch;
    }

    public int getIsGet() {
        return isGet;
    }

    public String getEnterName() {
        return enterName;
    }

    public String getEnterNameEn() {
        return enterNameEn;
    }
}

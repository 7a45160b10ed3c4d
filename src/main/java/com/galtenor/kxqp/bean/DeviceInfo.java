package com.galtenor.kxqp.bean;

/** The device's part of a request. */
public class DeviceInfo {
    public String aid;
    public String andVer;
    public int sdkVer;
    public String imei;
    public String imsi;
    public String model;
    public String screen;
    public String netType;
    public String memInfo;
}

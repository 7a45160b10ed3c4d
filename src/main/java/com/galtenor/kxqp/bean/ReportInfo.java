package com.galtenor.kxqp.bean;

/** The parts of a request's parameters, gathered before its JSON is built. */
public class ReportInfo {
    public AppInfo appInfo;
    public DeviceInfo deviceInfo;
    public ExtraInfo extraInfo;
}

package com.galtenor.kxqp.bean;

/** The account's part of a request. */
public class ExtraInfo {
    public String userName;
    public String pwd;
    public String phoneNumber;
}

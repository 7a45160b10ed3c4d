package com.galtenor.kxqp.model;

/** A server answer: its code and its data. */
public class ResponseData<T> {
    public int code;
    public T data;
}

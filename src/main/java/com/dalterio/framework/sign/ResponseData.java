package com.dalterio.framework.sign;

public class ResponseData {
    public int code;
    public String message;
    /** The answer's data as text: an object's JSON, or the string itself. */
    public String data;
}

package com.umeng.socialize.bean;

/** Stand-in for the Umeng socialize SDK's request type. */
public enum RequestType {
    SOCIAL
}

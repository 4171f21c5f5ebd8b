package com.umeng.update;

/** Stand-in for the Umeng update SDK's update description; opaque to the app. */
public class UpdateResponse {
}

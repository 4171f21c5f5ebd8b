package com.umeng.socialize.sso;

import android.content.Intent;

/** Stand-in for the Umeng socialize SDK's SSO handler (SNS sign-in is not rebuilt). */
public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}

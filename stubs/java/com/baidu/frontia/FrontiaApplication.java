package com.baidu.frontia;

import android.app.Application;

/** Stand-in for the Baidu Frontia SDK's application base class: a plain Application. */
public class FrontiaApplication extends Application {
}

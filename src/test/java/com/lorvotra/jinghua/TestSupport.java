package com.lorvotra.jinghua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lorvotra.jinghua.activity.LoginActivity;
import com.lorvotra.jinghua.activity.RegisterActivity;

/** Waits for the app's worker threads, and signs a new user up through RegisterActivity. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 15 s");
    }

    /** Registers a new account on the server stand-in through the app's RegisterActivity; returns its name. */
    public static String registerNewUser() {
        final JinghuaApplication app = (JinghuaApplication) RuntimeEnvironment.getApplication();
        String name = "user" + System.nanoTime();
        Robolectric.buildActivity(LoginActivity.class).setup();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.user_email)).setText(name + "@mail.example");
        ((EditText) register.findViewById(R.id.user_name)).setText(name);
        ((EditText) register.findViewById(R.id.user_pwd)).setText("secret1");
        ((EditText) register.findViewById(R.id.re_user_pwd)).setText("secret1");
        register.findViewById(R.id.register_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.isLogin();
            }
        });
        return name;
    }
}

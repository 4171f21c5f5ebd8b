/*
 * Shared helpers for the Robolectric tests. waitFor keeps the main looper running while worker
 * threads finish. registerNewUser signs up through the real RegisterActivity and waits until the
 * application reports a logged-in user with a stored user_info. latestToastText reads the most
 * recent toast. registerNewUser depends on waitFor, and the other tests use both after actions
 * whose results arrive from worker threads.
 */
package com.lorvotra.jinghua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import com.lorvotra.jinghua.activity.LoginActivity;
import com.lorvotra.jinghua.activity.RegisterActivity;
import com.lorvotra.jinghua.utils.SerializeUtil;

/** Waits for the app's worker threads, and signs a new user up through RegisterActivity. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Idles the main looper before each check so callbacks posted by worker threads run. It checks
     * about every 50 ms for up to 30 s, then fails. An exception thrown by the condition becomes
     * an AssertionError at once and is not retried.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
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
        fail("condition not met in 30 s");
    }

    /** Registers a new account on the server stand-in through the app's RegisterActivity; returns its name. */
    public static String registerNewUser() {
        final JinghuaApplication app = (JinghuaApplication) RuntimeEnvironment.getApplication();
        // The nanoTime suffix makes each call's name, and so its email, different. Repeated
        // sign-ups in one run therefore do not hit a taken name.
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
                // Both must hold: isLogin alone could turn true before the serialized user object
                // has been stored.
                return app.isLogin() && SerializeUtil.get(app, "user_info") != null;
            }
        });
        return name;
    }

    /** The text of the latest toast, whether CustomToast's own view or a plain Toast. */
    public static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // CustomToast sets its own view, which holds a TextView with id text. A plain Toast has no
        // such child, so its message comes from ShadowToast.
        if (toast.getView() != null && toast.getView().findViewById(R.id.text) != null) {
            return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}

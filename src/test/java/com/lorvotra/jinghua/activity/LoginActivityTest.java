/*
 * Login flow tests. signIn starts LoginActivity, taps the site-account button, builds
 * LorvotraLoginActivity from the intent started for a result, fills the account and password
 * fields and taps login. The outcome is read from the latest dialog's text. After the main looper
 * has run for one more second, a correct password leaves both screens finishing with RESULT_OK. A
 * wrong password leaves both screens open, and two back presses then cancel the sign-in screen.
 */
package com.lorvotra.jinghua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Opens LoginActivity, taps the site-account login and signs in there. */
    private static Activity[] signIn(String account, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_lorvotra).performClick();
        // The site login is started for a result, so it appears in the for-result queue and its
        // intent is taken from there.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LorvotraLoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity lorvotra = Robolectric.buildActivity(LorvotraLoginActivity.class, intent).setup().get();
        ((EditText) lorvotra.findViewById(R.id.username)).setText(account);
        ((EditText) lorvotra.findViewById(R.id.password)).setText(password);
        lorvotra.findViewById(R.id.login).performClick();
        // Index 0 is the sign-in chooser and index 1 is the site login; both tests rely on this
        // order.
        return new Activity[] { login, lorvotra };
    }

    private static String dialogText() {
        // The result is null before any dialog has been shown; otherwise it is the text of the
        // app's dialog layout.
        return ShadowDialog.getLatestDialog() == null ? null
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_text)).getText().toString();
    }

    @Test
    public void siteLoginReturnsOk() {
        Activity[] screens = signIn("书虫", "123456");
        TestSupport.waitFor(() -> "登录成功".equals(dialogText()));
        // This advances the paused main looper's clock by one second, so tasks posted with delays
        // up to that time run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screens[0].isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screens[0]).getResultCode());
        assertTrue(screens[1].isFinishing());
    }

    @Test
    public void wrongPasswordThenBackReturnsCanceled() {
        Activity[] screens = signIn("书虫", "wrong");
        TestSupport.waitFor(() -> "账号密码错误".equals(dialogText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screens[0].isFinishing());
        assertFalse(screens[1].isFinishing());

        // The back presses go innermost first: the site login, then the sign-in screen, whose
        // result is then checked.
        screens[1].onBackPressed();
        screens[0].onBackPressed();
        assertTrue(screens[0].isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screens[0]).getResultCode());
    }
}

/*
 * Drives the account screens through their real views. Each test clicks buttons and types into
 * EditTexts, then polls the login state, the serialized user_info, a toast or the latest dialog's
 * text until the request has answered. Login and register are reached from LoginActivity, as a
 * user would. Success must show a dialog that closes after about a second, finish both screens
 * with RESULT_OK, and send login broadcasts. Logout, rename and avatar start from a user made by
 * registerNewUser. The user center tests watch its header change as a login happens while the
 * screen is open.
 */
package com.lorvotra.jinghua.activity;

import static com.lorvotra.jinghua.TestSupport.latestToastText;
import static com.lorvotra.jinghua.TestSupport.registerNewUser;
import static com.lorvotra.jinghua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.model.User;
import com.lorvotra.jinghua.utils.CacheArticleUtil;
import com.lorvotra.jinghua.utils.SerializeUtil;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;

/** Account jobs: login, register, logout, rename, avatar and the user center header. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final JinghuaApplication app = (JinghuaApplication) RuntimeEnvironment.getApplication();

    /**
     * Clicks a login-screen button and builds the next activity from the Intent that click
     * started, so any extras it carries are kept. The register button must lead to
     * RegisterActivity; any other button leads to LorvotraLoginActivity.
     */
    private Activity openFromLogin(int button) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        Class<? extends Activity> target = button == R.id.login_register ? RegisterActivity.class
                : LorvotraLoginActivity.class;
        assertEquals(target.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(target, next).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_text)).getText().toString();
    }

    /**
     * The dialog must already exist when polling starts. If the latest dialog is null, dialogText
     * throws, and waitFor turns that into an immediate failure instead of a retry.
     */
    private static void waitForDialogText(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(dialogText());
            }
        });
    }

    private void waitForLogin(final boolean login) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.isLogin() == login;
            }
        });
    }

    /**
     * Collects the action of every broadcast the application has sent so far, in order and with
     * duplicates.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** The dialog's result state shows for a second, then it closes. */
    private static void closeDialog() {
        // Advancing the looper clock by 1100 ms passes the one-second display time, after which
        // the dialog must have dismissed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void assertClosedWithOk(Activity screen) {
        closeDialog();
        // Both the login screen and the form must be finishing, and the form must return RESULT_OK
        // to its caller.
        assertTrue(LoginActivity.loginActivity.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void loginChecksFieldsRefusesWrongPasswordThenStoresUser() {
        // Empty fields are checked in order before any request: first the user name, then the
        // password, each with its own toast.
        Activity screen = openFromLogin(R.id.login_lorvotra);
        screen.findViewById(R.id.login).performClick();
        assertEquals("用户名不能为空！", latestToastText());
        type(screen, R.id.username, "书虫");
        screen.findViewById(R.id.login).performClick();
        assertEquals("请输入密码！", latestToastText());

        // A wrong password reaches the server and comes back as an error dialog. The user must
        // stay logged out, and the dialog is closed before the retry.
        type(screen, R.id.password, "wrong");
        screen.findViewById(R.id.login).performClick();
        waitForDialogText("账号密码错误");
        assertFalse(app.isLogin());
        closeDialog();

        type(screen, R.id.password, "123456");
        screen.findViewById(R.id.login).performClick();
        waitForDialogText("登录成功");
        assertEquals("书虫", ((User) SerializeUtil.get(app, "user_info")).name);
        // The token is built as the uid, then @, then the server's token, the same way postAsDeer
        // in ReplyTestData builds it.
        assertTrue(app.getToken().startsWith(app.getUid() + "@"));
        assertTrue(broadcasts().contains("com.lorvotra.user.state.login"));
        assertTrue(broadcasts().contains("action_logged_states_changed"));
        assertClosedWithOk(screen);
    }

    @Test
    public void registerChecksFieldsShowsTakenNameThenLogsIn() {
        Activity screen = openFromLogin(R.id.login_register);
        // Each pass clicks register while the next field is still empty, expects that field's
        // toast, then fills the field. Both password fields use the same toast. The last pair is
        // secret1 and secret2, so the click after the loop reaches the mismatch check.
        int[] fields = { R.id.user_email, R.id.user_name, R.id.user_pwd, R.id.re_user_pwd };
        String[] texts = { "a" + System.nanoTime() + "@mail.example", "书虫", "secret1", "secret2" };
        String[] toasts = { "邮箱不能为空", "请输入昵称！", "请输入密码！", "请输入密码！" };
        for (int i = 0; i < fields.length; i++) {
            screen.findViewById(R.id.register_btn).performClick();
            assertEquals(toasts[i], latestToastText());
            type(screen, fields[i], texts[i]);
        }
        screen.findViewById(R.id.register_btn).performClick();
        assertEquals("密码不一致！", latestToastText());

        // With matching passwords the request is sent, but the name 书虫 already exists because the
        // login test signs in with it. The server therefore answers with the name-taken dialog.
        type(screen, R.id.re_user_pwd, "secret1");
        screen.findViewById(R.id.register_btn).performClick();
        waitForDialogText("用户名已被注册");
        assertFalse(app.isLogin());
        closeDialog();

        // A time-based name is free, so this registration succeeds and logs the user in.
        String name = "new" + System.nanoTime();
        type(screen, R.id.user_name, name);
        screen.findViewById(R.id.register_btn).performClick();
        waitForDialogText("注册成功");
        assertEquals(name, app.getUserName());
        assertClosedWithOk(screen);
    }

    @Test
    public void logoutRowConfirmsThenClearsUser() {
        String name = registerNewUser();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The logout row is visible only while logged in. The confirm message ends with the user's
        // name and a question mark.
        View row = settings.findViewById(R.id.logout);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定注销账号" + name + "?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout completes asynchronously. Afterwards the stored user and token are null and the
        // row is hidden again.
        waitForLogin(false);
        assertNull(SerializeUtil.get(app, "user_info"));
        assertNull(app.getToken());
        assertEquals(View.GONE, row.getVisibility());
        assertTrue(broadcasts().contains("com.lorvotra.user.state.logout"));
    }

    @Test
    public void renameRefusesSameNameThenRenamesOnce() {
        String name = registerNewUser();
        Activity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        final TextView userName = (TextView) center.findViewById(R.id.user_name);
        View pencil = center.findViewById(R.id.changed_user_name);
        EditText edit = (EditText) center.findViewById(R.id.changed_username_editer);
        assertEquals(name, userName.getText().toString());

        // Committing the unchanged name only toasts the same-name message, and the pencil stays
        // visible.
        pencil.performClick();
        shadowOf(center).setCurrentFocus(edit);
        center.findViewById(R.id.commit).performClick();
        assertEquals("相同名称", latestToastText());
        assertEquals(View.VISIBLE, pencil.getVisibility());

        final String newName = "re" + System.nanoTime();
        pencil.performClick();
        edit.setText(newName);
        center.findViewById(R.id.commit).performClick();
        // user_info holds the new name only after the server accepts it. The header text and
        // getUserName must then match it, and the pencil must be hidden.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return newName.equals(((User) SerializeUtil.get(app, "user_info")).name);
            }
        });
        assertEquals(newName, userName.getText().toString());
        assertEquals(newName, app.getUserName());
        assertEquals(View.GONE, pencil.getVisibility());
    }

    /** Picks a picture from the album and acts as the crop screen, which writes its 200×200 output. */
    private void pickAndCrop(Activity center) throws Exception {
        // Tapping the avatar opens a popup. Its album button starts a chooser, and the chooser's
        // result is fed back by hand with a content URI.
        center.findViewById(R.id.user_avatar).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.album_btn).performClick();
        Intent chooser = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(center).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // A picked image leads to the crop action, which is asked for a 200-pixel output width.
        Intent crop = shadowOf(center).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(200, crop.getIntExtra("outputX", 0));
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the crop screen: a blank 200×200 PNG is written to the output path named in the
        // crop intent. RESULT_OK is then returned so the app uploads that file.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void avatarCropIsUploadedAndStoredAndRejectedUploadToasts() throws Exception {
        registerNewUser();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The old avatar is kept so the wait can tell when user_info holds a new one. The new URL
        // must contain /avatar/ followed by the uid and an underscore.
        final String before = app.getAvatarUrl();
        pickAndCrop(center);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !before.equals(((User) SerializeUtil.get(app, "user_info")).avatar);
            }
        });
        assertTrue(app.getAvatarUrl().contains("/avatar/" + app.getUid() + "_"));

        // A token with a wrong secret part makes the next upload be refused. That must end in the
        // upload-failed toast.
        app.setToken(app.getUid() + "@expired");
        pickAndCrop(center);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "上传失败".equals(latestToastText());
            }
        });
    }

    @Test
    public void userCenterHeaderFollowsLoginStateAndKeepsCacheSize() {
        Activity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        final TextView userName = (TextView) center.findViewById(R.id.user_name);
        ViewPager pager = (ViewPager) center.findViewById(R.id.pager);
        // While logged out, the header prompts the user to tap the avatar to log in. The pager
        // starts on the favourites page, and tapping the name starts LoginActivity.
        assertEquals("点击头像登录", userName.getText().toString());
        assertEquals("收藏", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        userName.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        // A login made while the screen is open must put the new name in the header and move the
        // pager to the messages page.
        final String name = registerNewUser();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(userName.getText().toString());
            }
        });
        assertEquals("消息", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        // Sends the cache-size and new-component broadcasts, then idles the looper. The cache size
        // must then be set, and new_flag must show because the preference was set to true before
        // its broadcast.
        app.sendBroadcast(new Intent(CacheArticleUtil.ACTION_FAV_CACHE_SIZE_CHANGE));
        SharedPreferencesUtil.putValue(app, "new_component_cache", true);
        app.sendBroadcast(new Intent("jinghua.action.NEW_COMPONENT_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getCacheSize() != null);
        assertEquals(View.VISIBLE, center.findViewById(R.id.new_flag).getVisibility());
    }

    @Test
    public void userCenterRecreatedAfterRotationFollowsLogin() {
        // recreate() rebuilds the activity as a rotation would. The new instance must still follow
        // a login that happens afterwards.
        Activity center = Robolectric.buildActivity(UserCenterActivity.class).setup().recreate().get();
        final TextView userName = (TextView) center.findViewById(R.id.user_name);
        final String name = registerNewUser();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(userName.getText().toString());
            }
        });
    }
}

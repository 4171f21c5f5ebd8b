/*
 * Robolectric tests that send push broadcasts into the app as the push service delivers them, then
 * check what follows. deliver sends one broadcast to this package only, runs the main looper so
 * the receiver handles it, and returns the activity it started. Robolectric only records started
 * services, so runStartedService runs the matching one itself; the message and bind tests then
 * wait for its stored results. The tests cover notification clicks routed by push type, a Wi-Fi
 * message that adds a topic to the cached home list, and the device binding at launch, which must
 * start DeviceRelationsService on the first launch only.
 */
package com.lorvotra.jinghua.receiver;

import static com.lorvotra.jinghua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.activity.ArticleViewActivity;
import com.lorvotra.jinghua.activity.FeedbackTabActivity;
import com.lorvotra.jinghua.activity.MainActivity;
import com.lorvotra.jinghua.activity.UserCenterActivity;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.service.DeviceRelationsService;
import com.lorvotra.jinghua.service.DownloadArticleService;
import com.lorvotra.jinghua.utils.SerializeUtil;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;

/** Push broadcasts as the push service delivers them, and the services they start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Cast to JinghuaApplication, so the test requires the manifest's application class to be that
     * type.
     */
    private final JinghuaApplication app = (JinghuaApplication) RuntimeEnvironment.getApplication();

    private Intent deliver(Intent push) {
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(push.setPackage(app.getPackageName()));
        // Idling the main looper makes the receiver run now and lets it queue any activity it
        // starts. getNextStartedActivity returns null if none was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The host's part: runs the service the app started, with the intent the app sent. */
    private <T extends Service> Intent runStartedService(Class<T> service) {
        Intent started;
        do {
            // Each call removes the service from Robolectric's queue, so services skipped here are
            // dropped. For example, with the queue [other, DeviceRelationsService], "other" is
            // discarded and the second one runs.
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !service.getName().equals(started.getComponent().getClassName()));
        // Null means no matching service was started; the bind test relies on this on the second
        // launch.
        if (started != null) {
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        }
        return started;
    }

    @Test
    public void notificationClickOpensScreenByType() {
        // Each route is {push type, expected activity class, expected intent action}. Types 11 and
        // 12 both lead to the feedback screen, and type 2 leads to the main screen.
        String[][] routes = { { "4", UserCenterActivity.class.getName(), BaiduPushMessageReceiver.MAIN_ACTION },
                { "3", ArticleViewActivity.class.getName(), BaiduPushMessageReceiver.MAIN_ACTION },
                { "11", FeedbackTabActivity.class.getName(), BaiduPushMessageReceiver.FEEDBACK_ACTION },
                { "12", FeedbackTabActivity.class.getName(), BaiduPushMessageReceiver.FEEDBACK_ACTION },
                { "2", MainActivity.class.getName(), BaiduPushMessageReceiver.MAIN_ACTION } };
        for (String[] route : routes) {
            // Every click carries the same article id (103) and article type (2), but only the
            // type-3 route checks them.
            Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK")
                    .putExtra("p_push_type", route[0]).putExtra("p_push_article_id", "103")
                    .putExtra("p_push_article_type", "2");
            Intent opened = deliver(click);
            assertEquals(route[1], opened.getComponent().getClassName());
            assertEquals(route[2], opened.getAction());
            if ("3".equals(route[0])) {
                Article article = (Article) opened.getSerializableExtra("article");
                assertEquals(103, article.id);
                assertEquals(2, article.type);
            }
        }
    }

    @Test
    public void messageOnWifiPrependsTopicToHomeCache() {
        ArrayList<Article> cached = new ArrayList<Article>();
        cached.add(new Article());
        // Seeds the home list cache with one blank article, so a size of 2 later shows that
        // exactly one topic was added.
        SerializeUtil.put(app, cached, "article_list_0");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected Wi-Fi network as the active one; this test's path depends on it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The message payload is a JSON string naming article 102 of type 1.
        deliver(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
                "{\"p_push_article_id\":102,\"p_push_article_type\":1}"));
        runStartedService(DownloadArticleService.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the cache until a list of two articles is stored; a missing entry counts
                // as not yet done.
                ArrayList<?> list = (ArrayList<?>) SerializeUtil.get(app, "article_list_0");
                return list != null && list.size() == 2;
            }
        });
        // Unchecked cast. The new topic must be at index 0, ahead of the seeded article.
        Article first = ((ArrayList<Article>) SerializeUtil.get(app, "article_list_0")).get(0);
        assertEquals(102, first.id);
        assertEquals("入门摄影：光圈与快门的关系", first.title);
    }

    @Test
    public void bindAtLaunchRelatesDeviceOnce() {
        // First launch. Idling lets the queued push bind broadcast reach the receiver, which must
        // start DeviceRelationsService.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(DeviceRelationsService.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SharedPreferencesUtil.getValue(app, "devcies_relataion_status", false);
            }
        });
        String did = SharedPreferencesUtil.getValue(app, "did", "");
        // Round-tripping through parseInt requires the stored did to be a plain decimal int. For
        // example, "0042" becomes "42" and fails, and an empty value throws NumberFormatException.
        assertEquals(did, String.valueOf(Integer.parseInt(did)));

        // Second launch with the relation status already stored as true.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // No DeviceRelationsService may be started now, so the device is related only once.
        assertNull(runStartedService(DeviceRelationsService.class));
    }
}

/*
 * Tests for the feedback screens reached from settings. openFeedbackTab walks from the settings
 * row to FeedbackTabActivity to the chosen tab, and builds that tab's activity by hand. Feedback
 * rows are located by rendering every adapter position and matching the chat text, and status
 * reads a row's status label only while it is visible. linkDevice fakes a finished device link
 * through shared preferences, which decides whether the server accepts feedback. The tests cover
 * empty input, a sent message, a staff reply shown on the left, a failed message kept in
 * serialized storage across a reopen and resent by a tap, and the FAQ tab's URL.
 */
package com.lorvotra.jinghua.activity;

import static com.lorvotra.jinghua.TestSupport.latestToastText;
import static com.lorvotra.jinghua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.model.FeedBack;
import com.lorvotra.jinghua.utils.SerializeUtil;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Shared preferences and SerializeUtil are read and written through this application context,
     * so state set here is visible to the activities under test.
     */
    private final JinghuaApplication app = (JinghuaApplication) RuntimeEnvironment.getApplication();

    /** Settings' feedback row opens the tab screen; returns the activity of the tab it shows. */
    private Activity openFeedbackTab(int radioId) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.list)).performItemClick(null, 7, 7);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        FeedbackTabActivity tab = Robolectric.buildActivity(FeedbackTabActivity.class, intent).setup().get();
        tab.findViewById(radioId).performClick();
        // Robolectric's TabHost keeps the tab's intent instead of starting it
        Intent content = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        try {
            // asSubclass turns the tab intent's class name into an Activity type, so whichever
            // screen the selected tab holds gets built.
            Class<? extends Activity> shown = Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(shown, content).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The device link (DeviceRelationsService) leaves a did; a fresh one keeps the server's rows apart. */
    private String linkDevice() {
        // A nanoTime-based did is new on each call, so rows left on the server by earlier runs do
        // not appear.
        String did = "t" + System.nanoTime();
        SharedPreferencesUtil.putValue(app, "did", did);
        // These keys only take effect if they match, character for character, the ones the app
        // reads.
        SharedPreferencesUtil.putValue(app, "devcies_relataion_status", true);
        return did;
    }

    private static void send(Activity feedback, String text) {
        ((EditText) feedback.findViewById(R.id.et_sendmessage)).setText(text);
        feedback.findViewById(R.id.btn_send).performClick();
    }

    /** The last drawn row showing this content, or null. */
    private static View row(Activity feedback, String content) {
        ListView list = (ListView) feedback.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        View found = null;
        // Every position is rendered with a null convertView, and the loop keeps the last match,
        // so repeated content yields the newest row.
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            TextView text = (TextView) view.findViewById(R.id.tv_chatcontent);
            // Rows whose layout has no tv_chatcontent are skipped instead of failing.
            if (text != null && content.equals(text.getText().toString())) {
                found = view;
            }
        }
        return found;
    }

    private static String status(Activity feedback, String content) {
        View row = row(feedback, content);
        TextView status = row == null ? null : (TextView) row.findViewById(R.id.status_msg);
        // The result is null when no row matches, when the layout has no status view (the
        // left-hand one), or when the label is hidden.
        return status == null || status.getVisibility() != View.VISIBLE ? null : status.getText().toString();
    }

    private static void waitForStatus(final Activity feedback, final String content, final String expected) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(status(feedback, content));
            }
        });
    }

    @Test
    public void sentFeedbackShowsAndStaffReplyArrivesOnTheLeft() throws Exception {
        String did = linkDevice();
        Activity feedback = openFeedbackTab(R.id.feedback_radio_group);
        // Empty text is refused with a toast before anything is sent.
        send(feedback, "");
        assertEquals("反馈不能为空", latestToastText());

        send(feedback, "字体能再大一点吗");
        waitForStatus(feedback, "字体能再大一点吗", "已发送");

        HashMap<String, Object> reply = new HashMap<String, Object>();
        reply.put("did", did);
        reply.put("content", "下个版本会加大字号");
        // The admin endpoint posts a staff reply for this did; reopening the tab is what loads it
        // into the list.
        AppHttpClient.http_post("http://m.api.service.example/admin/feedback/reply", reply);
        final Activity again = openFeedbackTab(R.id.feedback_radio_group);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(again, "下个版本会加大字号") != null;
            }
        });
        // the left-hand layout has no sending status
        assertNull(row(again, "下个版本会加大字号").findViewById(R.id.status_msg));
    }

    @Test
    public void failedFeedbackSurvivesRestartAndTapResends() {
        // not linked yet: the server refuses feedback without a did
        Activity feedback = openFeedbackTab(R.id.feedback_radio_group);
        send(feedback, "收藏同步失败");
        // This label marks a failed send and doubles as the tap-to-resend prompt.
        waitForStatus(feedback, "收藏同步失败", "未发送成功，点击重新发送");
        waitFor(new Callable<Boolean>() {
            @SuppressWarnings("unchecked")
            public Boolean call() {
                // The failed message is persisted in the serialized list under this key with
                // sendingStatus 2, which is what the reopened screen reads back.
                List<FeedBack> stored = (List<FeedBack>) SerializeUtil.get(app, "feedback_lsit");
                return stored != null && stored.size() == 1 && stored.get(0).sendingStatus == 2;
            }
        });

        // The device is linked only now, so the resend below can succeed where the first send
        // failed.
        linkDevice();
        Activity again = openFeedbackTab(R.id.feedback_radio_group);
        assertEquals("未发送成功，点击重新发送", status(again, "收藏同步失败"));
        // The tap goes to the content text view, not the row, because that is the view that
        // resends.
        row(again, "收藏同步失败").findViewById(R.id.tv_chatcontent).performClick();
        waitForStatus(again, "收藏同步失败", "已发送");
    }

    @Test
    public void faqTabLoadsTheServersFaqPage() {
        Activity faq = openFeedbackTab(R.id.feedback2_radio_group);
        WebView web = (WebView) faq.findViewById(R.id.webview);
        // The FAQ tab loads a server page, with the platform as a query parameter.
        assertEquals("https://m.api.service.example/app/faq?platform=android", shadowOf(web).getLastLoadedUrl());
    }
}

/*
 * Robolectric tests of the notice tab, the notice polling service and the support badge. Each data
 * test first calls registerNewUser and sets up posts through the ReplyTestData helpers. It then
 * checks the notice rows and the jump from a reply row into the reply list, or the unread counts
 * and broadcast that CheckNoticeService stores and sends, or the badge text. One test only counts
 * the polling service's timer threads. The two static helpers locate the NoticeFragment's list
 * inside UserCenterActivity and build the adapter's view for one notice row, so row texts can be
 * read without scrolling.
 */
package com.lorvotra.jinghua.fragment;

import static com.lorvotra.jinghua.ReplyTestData.answerAndSupport;
import static com.lorvotra.jinghua.ReplyTestData.post;
import static com.lorvotra.jinghua.ReplyTestData.rows;
import static com.lorvotra.jinghua.ReplyTestData.supportByDevice;
import static com.lorvotra.jinghua.TestSupport.registerNewUser;
import static com.lorvotra.jinghua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.activity.ArticleReplyActivity;
import com.lorvotra.jinghua.activity.UserCenterActivity;
import com.lorvotra.jinghua.model.ArticleReply;
import com.lorvotra.jinghua.model.Notice;
import com.lorvotra.jinghua.service.CheckNoticeService;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class NoticeFragmentTest {

    /**
     * Searches the activity's attached fragments for the NoticeFragment; if the tab is not among
     * them, the test fails with an AssertionError instead of a null pointer.
     */
    static ListView noticeList(UserCenterActivity uc) {
        for (Fragment f : uc.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoticeFragment) {
                return ((NoticeFragment) f).getListView();
            }
        }
        throw new AssertionError("no notice tab");
    }

    static View rowView(ListView list, Notice notice) {
        List<Notice> rows = rows(list, Notice.class);
        // The ListView's adapter counts header views before data rows, so the row's index among
        // the notices is shifted by the header count. For example, with one header the third
        // notice is adapter position 3.
        return list.getAdapter().getView(list.getHeaderViewsCount() + rows.indexOf(notice), null, list);
    }

    @Test
    public void replyNoticeOpensReplyListAtThatReply() throws Exception {
        registerNewUser();
        // The returned id is the answer that the reply list must later show right below its newest
        // heading.
        int answer = answerAndSupport(104, post(104, -1, "等回复"));
        UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        ListView list = noticeList(uc);
        // Three rows are expected: a heading row with the unread count of 2, then one support
        // notice and one reply notice.
        waitFor(() -> rows(list, Notice.class).size() == 3);
        List<Notice> rows = rows(list, Notice.class);
        assertEquals("您收到了2新消息", ((TextView) rowView(list, rows.get(0)).findViewById(R.id.tag)).getText().toString());
        // The support and reply rows may come in either order, so each is picked by its
        // noticeType: 1 for support and 2 for reply.
        Notice support = rows.get(1).noticeType == 1 ? rows.get(1) : rows.get(2);
        Notice reply = rows.get(1).noticeType == 2 ? rows.get(1) : rows.get(2);
        assertEquals("(+1)", ((TextView) rowView(list, support).findViewById(R.id.new_support)).getText().toString());
        assertEquals("@me:说得对", ((TextView) rowView(list, reply).findViewById(R.id.contents)).getText().toString());

        // The click position needs the same header offset as rowView, or a different row would be
        // clicked.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + rows.indexOf(reply));
        Intent intent = shadowOf(uc).getNextStartedActivity();
        assertEquals(ArticleReplyActivity.class.getName(), intent.getComponent().getClassName());
        ArticleReplyActivity ar = Robolectric.buildActivity(ArticleReplyActivity.class, intent).setup().get();
        ListView replies = (ListView) ar.findViewById(R.id.article_reply_list);
        waitFor(() -> rows(replies, ArticleReply.class).size() > 1);
        List<ArticleReply> shown = rows(replies, ArticleReply.class);
        int newest = 0;
        // If no row has super_supported 2, this loop runs off the end of the list and the test
        // fails with an index error.
        while (shown.get(newest).super_supported != 2) { // the newest heading
            newest++;
        }
        // The answer must be the first row after that heading, which is how the list lands "at
        // that reply".
        assertEquals(answer, shown.get(newest + 1).id);
    }

    @Test
    public void pollingStoresUnreadCountsAndBroadcasts() throws Exception {
        registerNewUser();
        answerAndSupport(104, post(104, -1, "等回复"));
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and started once, with flags 0 and start id 1.
        Robolectric.buildService(CheckNoticeService.class).create().startCommand(0, 1);
        // Both stored counts must match at the same time: 2 unread notices, of which 1 is a
        // support.
        waitFor(() -> SharedPreferencesUtil.getValue(app, "notice_noread_cnt_key", 0) == 2
                && SharedPreferencesUtil.getValue(app, "notice_support_cnt_key", 0) == 1);
        boolean told = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // With |=, one matching broadcast anywhere in the recorded list passes the test,
            // whatever its position.
            told |= "com.lorvotra.jinghua.action.hasnoread.notice".equals(i.getAction());
        }
        assertTrue(told);
    }

    /** Timer threads started since the given snapshot and still alive. */
    private static List<Thread> newTimers(Set<Thread> before) {
        // A thread counts as a timer only by the "Timer-" prefix, which java.util.Timer gives its
        // threads by default. The snapshot excludes threads that already existed.
        List<Thread> timers = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && !before.contains(t)) {
                timers.add(t);
            }
        }
        return timers;
    }

    @Test
    public void restartedPollingKeepsOneTimerAndStopsAtDestroy() {
        // getAllStackTraces returns a new map, so this key set stays a fixed snapshot taken before
        // the service starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<CheckNoticeService> service = Robolectric.buildService(CheckNoticeService.class)
                .create().startCommand(0, 1).startCommand(0, 2);
        waitFor(() -> newTimers(before).size() == 1);
        service.destroy();
        // After destroy, every timer thread started by the service must end.
        waitFor(() -> newTimers(before).isEmpty());
    }

    @Test
    public void supportBadgeShowsNewSupports() throws Exception {
        registerNewUser();
        int mine = post(104, -1, "求赞");
        UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        TextView sum = (TextView) uc.findViewById(R.id.support_sum);
        // The support arrives after the activity is already on screen, so the badge must update
        // while it is shown, not only at setup.
        supportByDevice(mine);
        waitFor(() -> sum.getVisibility() == View.VISIBLE);
        assertEquals("1", sum.getText().toString());
    }
}

/*
 * Robolectric tests for the reply thread screen of a topic. Replies are first posted through
 * ReplyTestData, as the registered user or as a second user, and then the screen is opened on that
 * topic. Own replies must sit on the right and others' on the left, and answering a reply must
 * prefix "@name:". A failed send must remove its pending row, loading older replies must prepend
 * them, and a support must be counted once. The screen has finished its first load once btn_send
 * is enabled, and every test waits for that before reading rows.
 */
package com.lorvotra.jinghua.activity;

import static com.lorvotra.jinghua.ReplyTestData.answerAndSupport;
import static com.lorvotra.jinghua.ReplyTestData.post;
import static com.lorvotra.jinghua.ReplyTestData.postAsDeer;
import static com.lorvotra.jinghua.ReplyTestData.rows;
import static com.lorvotra.jinghua.ReplyTestData.setNetworkDown;
import static com.lorvotra.jinghua.TestSupport.latestToastText;
import static com.lorvotra.jinghua.TestSupport.registerNewUser;
import static com.lorvotra.jinghua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.ArticleReply;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class ReplyArticleActivityTest {

    /**
     * The reply objects the thread's list holds, in display order.
     */
    static List<ArticleReply> thread(Activity ra) {
        return rows((ListView) ra.findViewById(R.id.listview), ArticleReply.class);
    }

    /** Taps the name on a reply's row, as a user picks whom to answer. */
    static void answer(Activity ra, ArticleReply reply) {
        ListView list = (ListView) ra.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == reply) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.author_name).performClick();
            }
        }
    }

    @Test
    public void threadShowsOwnRepliesRightAndAnswersWithAtName() throws Exception {
        registerNewUser();
        int theirs = postAsDeer(102, -1, "先坐沙发"); // made here: older seed replies leave the newest page
        int own = post(102, -1, "我也来说两句");
        // This preference is set to true before the screen is built; open() below does the same.
        SharedPreferencesUtil.putValue(RuntimeEnvironment.getApplication(), "devcies_relataion_status", true);
        Article a = new Article();
        a.id = 102;
        a.type = 1;
        Activity ra = Robolectric.buildActivity(ReplyArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReplyArticleActivity.class).putExtra("article", a))
                .setup().get();
        waitFor(() -> ra.findViewById(R.id.btn_send).isEnabled());
        List<ArticleReply> rows = thread(ra);
        ArticleReply last = rows.get(rows.size() - 1);
        assertEquals(own, last.id); // newest at the bottom, on the right
        assertFalse(last.isLeftMsg);
        ArticleReply other = null;
        // Keeps the last row whose id equals theirs, so other stays null if that reply is not on
        // the page.
        for (ArticleReply r : rows) {
            other = r.id == theirs ? r : other;
        }
        assertTrue(other.isLeftMsg);

        EditText editor = (EditText) ra.findViewById(R.id.et_sendmessage);
        answer(ra, other);
        assertEquals("回复:小鹿", editor.getHint().toString());
        editor.setText("同意");
        ra.findViewById(R.id.btn_send).performClick();
        // The success toast marks a finished send. After it, the last row is the answer, with the
        // "@小鹿:" prefix and sendingStatus 1.
        waitFor(() -> "评论成功".equals(latestToastText()));
        last = thread(ra).get(thread(ra).size() - 1);
        assertEquals("@小鹿:同意", last.contents);
        assertEquals(1, last.sendingStatus);

        final int shown = thread(ra).size();
        answer(ra, other);
        editor.setText("断网了");
        // The network is cut only around the send and restored in finally, so a failed wait does
        // not leave later tests offline.
        setNetworkDown(true);
        try {
            ra.findViewById(R.id.btn_send).performClick();
            waitFor(() -> "网络不给力".equals(latestToastText()));
        } finally {
            setNetworkDown(false);
        }
        assertEquals(shown, thread(ra).size()); // the pending row is taken out again
    }

    /**
     * Builds the thread screen for a topic and returns once btn_send is enabled, that is, after
     * the first load.
     */
    static Activity open(int topic) {
        SharedPreferencesUtil.putValue(RuntimeEnvironment.getApplication(), "devcies_relataion_status", true);
        Article a = new Article();
        a.id = topic;
        a.type = 1;
        Activity ra = Robolectric.buildActivity(ReplyArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReplyArticleActivity.class).putExtra("article", a))
                .setup().get();
        waitFor(() -> ra.findViewById(R.id.btn_send).isEnabled());
        return ra;
    }

    @Test
    public void olderRepliesShowOwnRightOthersLeft() throws Exception {
        registerNewUser();
        postAsDeer(106, -1, "早先的一条");
        post(106, -1, "我早先的一条");
        // Twenty later own replies push the two earlier ones off the first page, so only the
        // older-replies request can bring them in.
        for (int i = 0; i < 20; i++) {
            post(106, -1, "新的第" + i + "条"); // the newest page
        }
        Activity ra = open(106);
        final int shown = thread(ra).size();
        ra.findViewById(R.id.right_layout).performClick(); // older replies
        waitFor(() -> thread(ra).size() > shown);
        List<ArticleReply> rows = thread(ra);
        // Older replies are added above the rows already shown. So size - shown - 1 is the newest
        // older reply and the one before it is the next oldest. For example, with 20 shown and 25
        // rows in all, they are indexes 4 and 3.
        ArticleReply mine = rows.get(rows.size() - shown - 1);
        ArticleReply theirs = rows.get(rows.size() - shown - 2);
        assertEquals("我早先的一条", mine.contents);
        assertFalse(mine.isLeftMsg);
        assertEquals("早先的一条", theirs.contents);
        assertTrue(theirs.isLeftMsg);
    }

    /** The reply's row as the list draws it, its tag the reply itself. */
    static ImageView supportButton(Activity ra, int id) {
        ListView list = (ListView) ra.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object r = list.getAdapter().getItem(i);
            if (r instanceof ArticleReply && ((ArticleReply) r).id == id) {
                return (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.support_btn);
            }
        }
        // Fails the test when no row in the list holds a reply with that id.
        throw new AssertionError("no reply " + id);
    }

    @Test
    public void supportReachesServerOnceThenSaysAlreadySupported() throws Exception {
        registerNewUser();
        // answerAndSupport returns the id of another user's reply to the user's post "求赞". That
        // reply is the one tested below.
        int theirs = answerAndSupport(102, post(102, -1, "求赞"));
        ImageView support = supportButton(open(102), theirs);
        assertEquals(R.drawable.reply_supported_bg, shadowOf(support.getDrawable()).getCreatedFromResId()); // grey
        assertTrue(support.isEnabled());
        support.performClick();
        // The two quick taps must still reach the server only once. The second gets the "已经赞过"
        // toast.
        support.performClick(); // a second tap before the row is redrawn
        waitFor(() -> "已经赞过".equals(latestToastText()));

        // A fresh screen reloads the reply from the server, so cntSupport 1 and supported 1 show
        // how many supports the server stored.
        ImageView again = supportButton(open(102), theirs);
        ArticleReply reply = (ArticleReply) again.getTag();
        assertEquals(1, reply.cntSupport);
        assertEquals(1, reply.supported);
        assertEquals(R.drawable.reply_support_bg, shadowOf(again.getDrawable()).getCreatedFromResId()); // red
        assertFalse(again.isEnabled());
    }
}

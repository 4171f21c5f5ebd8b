/*
 * Tests the reply list screen against real requests. Replies are posted through ReplyTestData, the
 * screen is opened for a topic, and the ListView adapter is read back as ArticleReply rows.
 * Heading rows and reply rows share the adapter and differ by super_supported: 3 marks the hot
 * heading and 2 the newest heading. Tests cover paging after a refresh, sending before and after
 * login, answering a reply, drafts kept in preferences, a failed first load, and supporting a
 * reply from the list or from the article page through ArticleViewActivityTest's helpers.
 */
package com.lorvotra.jinghua.activity;

import static com.lorvotra.jinghua.ReplyTestData.post;
import static com.lorvotra.jinghua.ReplyTestData.rows;
import static com.lorvotra.jinghua.ReplyTestData.setNetworkDown;
import static com.lorvotra.jinghua.ReplyTestData.supportByDevice;
import static com.lorvotra.jinghua.TestSupport.latestToastText;
import static com.lorvotra.jinghua.TestSupport.registerNewUser;
import static com.lorvotra.jinghua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.ArticleReply;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class ArticleReplyActivityTest {

    static Activity open(Intent intent) {
        Activity ar = Robolectric.buildActivity(ArticleReplyActivity.class, intent).setup().get();
        final View send = ar.findViewById(R.id.btn_send);
        // An enabled send button is what these tests take as the sign that the first load has
        // ended, whether it succeeded or failed.
        waitFor(() -> send.isEnabled());
        return ar;
    }

    static Activity open(int topic) {
        Article a = new Article();
        a.id = topic;
        a.type = 1;
        return open(new Intent(RuntimeEnvironment.getApplication(), ArticleReplyActivity.class).putExtra("article", a));
    }

    static ListView list(Activity ar) {
        return (ListView) ar.findViewById(R.id.article_reply_list);
    }

    static List<Integer> ids(Activity ar) {
        List<Integer> ids = new ArrayList<Integer>();
        for (ArticleReply r : rows(list(ar), ArticleReply.class)) {
            ids.add(r.id);
        }
        return ids;
    }

    /** A reply's row as the list draws it. */
    static View row(Activity ar, ArticleReply reply) {
        // Finds the reply by identity and builds a fresh view for it from the adapter, so the row
        // shows the reply's current fields. It fails with an AssertionError if the reply is not in
        // the list.
        ListView list = list(ar);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == reply) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row");
    }

    /** The first row under the newest heading. */
    static ArticleReply newest(Activity ar) {
        List<ArticleReply> rows = rows(list(ar), ArticleReply.class);
        // Stops one short of the end so that i + 1 is always valid. It returns null when there is
        // no newest heading or when that heading is the last row.
        for (int i = 0; i < rows.size() - 1; i++) {
            if (rows.get(i).super_supported == 2) {
                return rows.get(i + 1);
            }
        }
        return null;
    }

    @Test
    public void listShowsHotThenNewestAndPagesAfterRefresh() throws Exception {
        registerNewUser();
        int hot = post(110, -1, "最热的一条");
        // Three supports from different devices make this reply the hot one. The twenty later
        // posts fill more than the first page, and the last of them is the newest.
        for (int i = 0; i < 3; i++) {
            supportByDevice(hot);
        }
        for (int i = 0; i < 20; i++) {
            post(110, -1, "第" + i + "条[微笑]");
        }
        Activity ar = open(110);
        List<ArticleReply> rows = rows(list(ar), ArticleReply.class);
        // Row 0 is the hot heading, and row 1 must be a non-empty hot reply, marked by
        // super_supported 1.
        assertEquals(3, rows.get(0).super_supported); // hot heading
        assertTrue(rows.get(1).super_supported == 1 && rows.get(1).contents.length() > 0);
        assertEquals("第19条[微笑]", newest(ar).contents);
        TextView text = (TextView) row(ar, newest(ar)).findViewById(R.id.expandable_text);
        // The emoticon code in the text is drawn as exactly one ImageSpan. A long click must still
        // copy the raw text, code included.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
        text.performLongClick();
        assertEquals("已复制到剪贴板", latestToastText());
        ClipboardManager clip = (ClipboardManager) ar.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第19条[微笑]", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Loading more must append page 2. A refresh must shrink the list back to page 1, and
        // loading more after it must give the same ids in the same order. So a refresh restarts
        // paging instead of keeping the old page count.
        final int firstPage = ids(ar).size();
        ArticleReplyActivity replies = (ArticleReplyActivity) ar;
        replies.onLoadMore();
        waitFor(() -> ids(ar).size() > firstPage);
        List<Integer> twoPages = ids(ar);
        replies.onRefresh(); // pulled down: page 1 again, then load more brings page 2 again
        waitFor(() -> ids(ar).size() == firstPage);
        replies.onLoadMore();
        waitFor(() -> ids(ar).size() > firstPage);
        assertEquals(twoPages, ids(ar));
    }

    @Test
    public void commentWaitsForLoginThenShowsAndAnswersReply() throws Exception {
        Activity ar = open(105);
        EditText editor = (EditText) ar.findViewById(R.id.et_sendmessage);
        String text = "好文" + System.nanoTime();
        editor.setText(text);
        // Typing saves the draft to temp_comment at once. Sending while logged out starts
        // LoginActivity instead of posting.
        assertEquals(text, SharedPreferencesUtil.getValue(ar, "temp_comment", ""));
        ar.findViewById(R.id.btn_send).performClick();
        Intent login = shadowOf(ar).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        registerNewUser();
        // Returning RESULT_OK from login makes the screen send the waiting comment. On success the
        // draft is cleared.
        shadowOf(ar).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> "评论成功".equals(latestToastText()));
        assertEquals(text, newest(ar).contents);
        assertEquals("", SharedPreferencesUtil.getValue(ar, "temp_comment", ""));
        ArticleReply mine = newest(ar);

        editor.setText("");
        ar.findViewById(R.id.btn_send).performClick();
        assertEquals("评论不能为空", latestToastText());

        // Tapping a reply's text makes the next send an answer to it. The new row then carries the
        // quoted original as //@author:text.
        row(ar, mine).findViewById(R.id.expandable_text).performClick(); // answer this comment
        editor.setText("再补一句");
        ar.findViewById(R.id.btn_send).performClick();
        waitFor(() -> newest(ar).replyContents != null);
        assertEquals("//@" + mine.authorName + ":" + text, newest(ar).replyContents);
    }

    @Test
    public void draftSurvivesKeyboardAndFailedSend() throws Exception {
        registerNewUser();
        SharedPreferencesUtil.putValue(RuntimeEnvironment.getApplication(), "temp_comment", "没写完的草稿");
        // The saved draft fills the editor. Shrinking the root to half its height, as a keyboard
        // would, and idling 300 ms must not clear it.
        Activity ar = open(9997); // a topic the server no longer has
        EditText editor = (EditText) ar.findViewById(R.id.et_sendmessage);
        assertEquals("没写完的草稿", editor.getText().toString());
        View root = ar.findViewById(R.id.root);
        root.layout(0, 0, root.getWidth(), root.getHeight() / 2); // the keyboard opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("没写完的草稿", editor.getText().toString());

        // Sending to a topic the server no longer has shows the deleted-topic toast and keeps the
        // draft.
        ar.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "该帖子已被删除".equals(latestToastText()));
        assertEquals("没写完的草稿", editor.getText().toString());
    }

    @Test
    public void refreshAfterFailedLoadIsNotShownFailed() {
        Activity ar;
        // Only the first load runs without network, and the finally block restores it before the
        // refresh.
        setNetworkDown(true);
        try {
            ar = open(104);
        } finally {
            setNetworkDown(false);
        }
        ListView list = list(ar);
        String failed = ar.getString(R.string.widget_load_failed);
        // The footer must show the load-failed text now, and after the refresh it must not.
        assertEquals(failed, footer(list));
        ((ArticleReplyActivity) ar).onRefresh();
        View send = ar.findViewById(R.id.btn_send);
        waitFor(() -> send.isEnabled());
        assertNotEquals(failed, footer(list));
    }

    static String footer(ListView list) {
        // The footer is the adapter's last item, drawn fresh so it shows the current load state.
        View v = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) v.findViewById(R.id.widget_status_text)).getText().toString();
    }

    @Test
    public void supportCountsOnceThenSaysAlreadySupported() throws Exception {
        registerNewUser();
        int id = post(104, -1, "等人来赞");
        Activity ar = open(104);
        ArticleReply reply = null;
        for (ArticleReply r : rows(list(ar), ArticleReply.class)) {
            // Keeps the row whose id matches the new post. Afterwards the reply is null if the
            // post is not on the first page.
            reply = r.id == id ? r : reply;
        }
        final ArticleReply mine = reply;
        row(ar, mine).findViewById(R.id.support_layout).performClick();
        // Supporting changes the shared ArticleReply object, so the row then shows a count of 1.
        // The server must also report the reply as supported for this user's token.
        waitFor(() -> mine.supported == 1);
        assertEquals("1", ((TextView) row(ar, mine).findViewById(R.id.support_num)).getText().toString());
        final JinghuaApplication app = (JinghuaApplication) ar.getApplication();
        waitFor(() -> new JSONObject(AppHttpClient.http_get(app, "http://api.host.example/suishen/reply?id=104&pid="
                + id + "&token=" + app.getToken())).getJSONArray("reply").getJSONObject(0).getInt("supported") == 1);

        // A second tap must not count again: it shows the already-supported toast, and cntSupport
        // stays at 1.
        row(ar, mine).findViewById(R.id.support_layout).performClick();
        waitFor(() -> "已经赞过".equals(latestToastText()));
        assertEquals(1, mine.cntSupport);
    }

    @Test
    public void commentFromArticleBarOpensReplyList() throws Exception {
        registerNewUser();
        Activity av = Robolectric.buildActivity(ArticleViewActivity.class,
                ArticleViewActivityTest.articleIntent(105, 1, 0)).setup().get();
        ArticleViewActivityTest.pageFinished(av);
        View send = av.findViewById(R.id.btn_send);
        // The send button gets its click listener only after the page has loaded.
        waitFor(() -> shadowOf(send).getOnClickListener() != null);
        String text = "看完了" + System.nanoTime();
        ((EditText) av.findViewById(R.id.et_sendmessage)).setText(text);
        send.performClick();
        // The reply list may be started after a delay, so each poll advances the looper clock by
        // 300 ms.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return shadowOf(av).peekNextStartedActivity() != null;
        });
        Activity ar = open(shadowOf(av).getNextStartedActivity());
        assertEquals(text, newest(ar).contents);
    }

    @Test
    @Config(shadows = ArticleViewActivityTest.RecordingWebView.class)
    public void pageSupportReachesServerThenSaysAlreadySupported() throws Exception {
        registerNewUser();
        int id = post(105, -1, "页面上的评论");
        Activity av = Robolectric.buildActivity(ArticleViewActivity.class,
                ArticleViewActivityTest.articleIntent(105, 1, 0)).setup().get();
        // Calls the page bridge as the web page would. The answer sent back to the page must begin
        // with the reply id and a comma. A repeat call must show the already-supported toast.
        ArticleViewActivityTest.callFromPage(av, "supportPost", String.valueOf(id));
        assertTrue(ArticleViewActivityTest.pageCall(av, "supportSuccess").startsWith(id + ","));
        ArticleViewActivityTest.callFromPage(av, "supportPost", String.valueOf(id));
        waitFor(() -> "您已赞过".equals(latestToastText()));
    }
}

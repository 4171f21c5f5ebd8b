/*
 * Checks that the comment, reply and notice list calls on JinghuaApplication return the page
 * fetched earlier once the network is cut, and that an unfetched notice page still throws
 * AppException. It registers a user, posts a reply that is then answered and supported, and loads
 * each list online. It then turns the network off through JVM proxy properties and compares the
 * sizes of the offline results with the online ones.
 */
package com.lorvotra.jinghua;

import static com.lorvotra.jinghua.ReplyTestData.answerAndSupport;
import static com.lorvotra.jinghua.ReplyTestData.post;
import static com.lorvotra.jinghua.ReplyTestData.setNetworkDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lorvotra.jinghua.model.CommentList;
import com.lorvotra.jinghua.model.NoticeList;
import com.lorvotra.jinghua.model.ReplyList;

/** JinghuaApplication's list caches: the first page is kept and given back when a request fails. */
@RunWith(RobolectricTestRunner.class)
public class ListCacheTest {

    @Test
    public void firstPagesComeFromCacheWhenRequestsFail() throws Exception {
        TestSupport.registerNewUser();
        JinghuaApplication app = (JinghuaApplication) RuntimeEnvironment.getApplication();
        answerAndSupport(104, post(104, -1, "缓存一下"));
        CommentList comments = app.getCommentList(app, app, 102, 1, 0);
        ReplyList replies = app.getReplyList(app, 102, 1, 2, 0, true);
        NoticeList notices = app.getNoticeList(app, app.getToken(), 0, true);
        assertEquals(2, replies.getCommentlist().get(0).id); // reply 2, then its answers
        assertEquals(3, notices.getNoticelist().size()); // heading, answer, support

        setNetworkDown(true);
        try {
            assertEquals(comments.getCommentlist().size(), app.getCommentList(app, app, 102, 1, 0).getCommentlist().size());
            assertEquals(replies.getCommentlist().size(), app.getReplyList(app, 102, 1, 2, 0, true).getCommentlist().size());
            assertEquals(3, app.getNoticeList(app, app.getToken(), 0, true).getNoticelist().size());
            try {
                app.getNoticeList(app, app.getToken(), 1, true); // never cached
                fail();
            } catch (AppException expected) {
            }
        } finally {
            // This runs even when an assertion fails. The proxy properties are JVM-wide, and if
            // left set they would cut off every later test.
            setNetworkDown(false);
        }
    }
}

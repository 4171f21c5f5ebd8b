/*
 * Robolectric tests of the article screen: each test starts ArticleViewActivity from an intent
 * carrying an Article and then drives its WebView by hand. The RecordingWebView shadow records
 * every URL the activity loads. pageCall polls those URLs for the "javascript:fn(...)" calls the
 * activity pushes into the page, pageFinished replays the client's page-finished callback, and
 * callFromPage invokes the page bridge the way page script would. Tests that wait for formatTopic
 * or http1001 first replay page-finished after setup. Together they cover a server read that
 * writes history, the bridge's screen launches, deleted articles (fresh and from history), an
 * unreachable server, and an offline retry that falls back to the history copy.
 */
package com.lorvotra.jinghua.activity;

import static com.lorvotra.jinghua.ReplyTestData.setNetworkDown;
import static com.lorvotra.jinghua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.dao.ArticleHistoryDAO;
import com.lorvotra.jinghua.db.ArticleDBHelper;
import com.lorvotra.jinghua.model.Article;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArticleViewActivityTest.RecordingWebView.class)
public class ArticleViewActivityTest {

    /** Keeps every URL a WebView is given (Robolectric keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * URLs are kept in load order, so a scan from the start finds the earliest matching call.
         */
        final List<String> urls = new ArrayList<String>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // Calling super keeps Robolectric's own tracking, which pageFinished reads through
            // getLastLoadedUrl.
            super.loadUrl(url);
        }
    }

    static List<String> urls(Activity activity) {
        RecordingWebView web = Shadow.extract(activity.findViewById(R.id.webview));
        return web.urls;
    }

    /** The page's first call of fn, as "javascript:fn(...)", once it comes. */
    static String pageCall(final Activity activity, final String fn) {
        // The prefix includes the opening parenthesis, so a function whose name merely starts with
        // fn does not match.
        final String prefix = "javascript:" + fn + "(";
        // The anonymous Callable cannot assign a captured local, so a one-slot array carries the
        // match out.
        final String[] found = new String[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String u : urls(activity)) {
                    if (u.startsWith(prefix)) {
                        // The cut strips the prefix and the closing parenthesis:
                        // "javascript:setThemeSize('L')" yields "'L'", the value checked in the
                        // first test.
                        found[0] = u.substring(prefix.length(), u.length() - 1);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The WebView finished loading the page, as it tells the app's client. */
    static void pageFinished(Activity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView shadow = Shadow.extract(web);
        // This pretends the last loaded URL finished loading, invoking whatever WebViewClient the
        // activity installed.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
    }

    /** Calls a method of the page's "android" object; the WebView exposes only @JavascriptInterface ones. */
    static void callFromPage(Activity activity, String name, Object... args) throws Exception {
        ShadowWebView web = Shadow.extract(activity.findViewById(R.id.webview));
        // The lookup uses the name "android", under which the activity registers the bridge
        // object.
        Object js = web.getJavascriptInterface("android");
        // getMethods lists only public methods, inherited ones included, and overloads are told
        // apart by argument count alone.
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                // A matching method without @JavascriptInterface fails the test, because a real
                // WebView would not expose it to the page.
                assertTrue(name + " is hidden from the page", m.isAnnotationPresent(JavascriptInterface.class));
                m.invoke(js, args);
                return;
            }
        }
        // Reached when no public method has both this name and this number of arguments.
        throw new AssertionError("no " + name);
    }

    /**
     * Only id, type and tagId are set; jsonString stays unset, unlike the copy built in
     * historyCopyOfDeletedArticleShowsDeletedPage.
     */
    static Intent articleIntent(int id, int type, int tagId) {
        Article a = new Article();
        a.id = id;
        a.type = type;
        a.tagId = tagId;
        return new Intent(RuntimeEnvironment.getApplication(), ArticleViewActivity.class).putExtra("article", a);
    }

    /**
     * The offline test swaps this manager's active network to simulate losing and regaining the
     * connection.
     */
    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void readsArticleFromServerAndWritesHistory() throws Exception {
        Activity av = Robolectric.buildActivity(ArticleViewActivity.class, articleIntent(101, 1, 1)).setup().get();
        // The first load is the bundled asset page; the article data reaches it later through
        // javascript: calls.
        assertEquals("file:///android_asset/detail.html", urls(av).get(0));
        pageFinished(av);

        // The formatTopic argument is a JSON object whose "topic" member holds the title and
        // favcnt that the header views must match.
        JSONObject topic = new JSONObject(pageCall(av, "formatTopic")).getJSONObject("topic");
        assertEquals("周末去杭州旅行的三条路线", topic.getString("title"));
        assertEquals("'L'", pageCall(av, "setThemeSize"));
        // This is only awaited, so the test proceeds once the top-support call has been issued.
        pageCall(av, "formatTopSupport");
        assertEquals(topic.getString("title"), ((TextView) av.findViewById(R.id.article_title)).getText().toString());
        assertEquals(topic.getString("favcnt"), ((TextView) av.findViewById(R.id.article_fav)).getText().toString());
        assertEquals("老墨", ((TextView) av.findViewById(R.id.article_author_name)).getText().toString());

        // The history row is looked up by id and type; a positive date and the fetched JSON in
        // jsonString show that the read was recorded.
        Article row = ArticleHistoryDAO.getInstantce(av).getArticle(101, 1);
        assertTrue(row != null && row.date > 0 && row.jsonString.contains("周末去杭州"));

        av.findViewById(R.id.share).performClick();
        // The share button shows a popup window rather than starting an activity.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void pageBridgeOpensScreens() throws Exception {
        // tagId 2 is what gotoTaglist must forward as the tag_id extra below.
        Activity av = Robolectric.buildActivity(ArticleViewActivity.class, articleIntent(102, 1, 2)).setup().get();

        // The page passes the URL percent-encoded; the started intent must carry the decoded form.
        callFromPage(av, "photoBrowser", "http%3A%2F%2Fimg.host.example%2Fpic%2Ft102a-640x420.png");
        Intent i = shadowOf(av).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://img.host.example/pic/t102a-640x420.png", i.getStringExtra("url"));

        // The varargs become two arguments, a String[] and an Integer, so the two-parameter
        // lookImage method is the one found.
        callFromPage(av, "lookImage", new String[] {"http://a/1.png", "http://a/2.png"}, 1);
        i = shadowOf(av).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getStringArrayListExtra("articleimages").size());
        // The default 0 differs from 1, so this proves the extra was actually set.
        assertEquals(1, i.getIntExtra("position", 0));

        callFromPage(av, "gotoAuthor", "2", "光影");
        i = shadowOf(av).getNextStartedActivity();
        assertEquals(AuthorInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("id"));
        assertEquals("光影", i.getStringExtra("name"));

        callFromPage(av, "goToReplyView");
        i = shadowOf(av).getNextStartedActivity();
        assertEquals(ArticleReplyActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(102, ((Article) i.getSerializableExtra("article")).id);

        callFromPage(av, "gotoTaglist");
        i = shadowOf(av).getNextStartedActivity();
        assertEquals(TagListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("tag_id", 0));
    }

    @Test
    public void deletedArticleShowsDeletedPage() {
        Activity av = Robolectric.buildActivity(ArticleViewActivity.class, articleIntent(9999, 1, 0)).setup().get();
        pageFinished(av);
        // Id 9999 comes back from the server marked deleted, so the page receives "err":1 instead
        // of a topic.
        assertTrue(pageCall(av, "formatTopic").contains("\"err\":1"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return av.findViewById(R.id.progress).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void unreachableServerShowsRetryPage() {
        // The finally block puts the network back even when an assertion fails, so later tests are
        // not left offline.
        setNetworkDown(true);
        try {
            Activity av = Robolectric.buildActivity(ArticleViewActivity.class, articleIntent(4242, 1, 0)).setup().get();
            pageFinished(av);
            // http1001 is the page call for the retry page; it is awaited, not parsed.
            pageCall(av, "http1001");
            assertEquals(View.GONE, av.findViewById(R.id.progress).getVisibility());
        } finally {
            setNetworkDown(false);
        }
    }

    @Test
    public void historyCopyOfDeletedArticleShowsDeletedPage() {
        Article copy = new Article();
        copy.id = 9998;
        copy.type = 1;
        copy.jsonString = "{\"err\":1,\"msg\":\"该帖子已被删除\"}";
        // The activity built here is discarded; only the history row it leaves behind matters to
        // the second open of the same id and type.
        Robolectric.buildActivity(ArticleViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ArticleViewActivity.class).putExtra("article", copy)).setup(); // opened with its copy: history row
        Activity av = Robolectric.buildActivity(ArticleViewActivity.class, articleIntent(9998, 1, 0)).setup().get();
        pageFinished(av);
        assertTrue(pageCall(av, "formatTopic").contains("\"err\":1"));
    }

    @Test
    public void offlineShowsRetryThenHistoryCopy() throws Exception {
        // 103 never read: no SD copy (pre-download writes one) and no history row (the DB helper outlives a test)
        new File("/sdcard/jinghua/article_cache/103_2/103_2_.txt").delete();
        ArticleDBHelper.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete("article_history", "article_id=?", new String[] {"103"});
        // The current network info is saved so it can be restored after the offline part.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        // A null active network is how the activity sees the device as offline.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        Activity av = Robolectric.buildActivity(ArticleViewActivity.class, articleIntent(103, 2, 0)).setup().get();
        pageFinished(av);
        pageCall(av, "http1001");

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // After the network is restored, the page's reload request makes this same activity fetch
        // again and send formatTopic.
        callFromPage(av, "pageReload");
        assertTrue(pageCall(av, "formatTopic").contains("老街里的十家小吃店"));

        // read once: offline, the second open comes from the history row
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        // A new activity with no network must still show the article that the previous step just
        // read.
        Activity again = Robolectric.buildActivity(ArticleViewActivity.class, articleIntent(103, 2, 0)).setup().get();
        pageFinished(again);
        assertTrue(pageCall(again, "formatTopic").contains("老街里的十家小吃店"));
    }
}

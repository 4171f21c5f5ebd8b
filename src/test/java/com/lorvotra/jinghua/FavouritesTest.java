/*
 * Robolectric tests for favourites. They cover the star toggle in the article viewer when logged
 * out (local row plus upload and delete queues) and when logged in (server total). They check that
 * a diff keeps a favourite whose upload failed. They also check the favourites tab in the user
 * centre: it merges changes another device made on the server, opens rows and the reply screen,
 * and empties on logout. view() opens the viewer as a list row would, and post() talks to the
 * server with the current user's token.
 */
package com.lorvotra.jinghua;

import static com.lorvotra.jinghua.TestSupport.latestToastText;
import static com.lorvotra.jinghua.TestSupport.registerNewUser;
import static com.lorvotra.jinghua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.jinghua.activity.ArticleViewActivity;
import com.lorvotra.jinghua.activity.ReplyArticleActivity;
import com.lorvotra.jinghua.activity.SettingsActivity;
import com.lorvotra.jinghua.activity.UserCenterActivity;
import com.lorvotra.jinghua.dao.ArticleFavDAO;
import com.lorvotra.jinghua.fragment.FavoriteFragment;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.utils.SerializeUtil;
import com.lorvotra.jinghua.utils.SyncFavUtils;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Base of the favourites endpoints; post() appends the operation name such as add, del or
     * info.
     */
    private static final String FAV = "http://m.api.service.example/suishen/fav/";

    /**
     * Holds the token, uid and upload queue that the assertions read.
     */
    private final JinghuaApplication app = (JinghuaApplication) RuntimeEnvironment.getApplication();

    /** Opens the article as a list row hands it over. */
    private static ArticleViewActivity view(int id, int type, int replycnt) {
        Article row = new Article();
        row.id = id;
        row.type = type;
        row.title = "t" + id;
        row.replycnt = replycnt;
        // setup() runs create, start and resume, so the fav buttons exist when this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleViewActivity.class).putExtra("article", row);
        return Robolectric.buildActivity(ArticleViewActivity.class, intent).setup().get();
    }

    /** Posts to the server stand-in as another device of the same user would. */
    private String post(String op, Object... keyValues) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", app.getToken());
        // keyValues alternate name then value; an odd count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return AppHttpClient.http_post(FAV + op, params);
    }

    private void waitForServerTotal(final int total) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each check asks the server for this user's current favourite count.
                return Json2Obj.getInt(post("info"), "total") == total;
            }
        });
    }

    @Test
    public void loggedOutToggleStoresRowAndQueues() {
        ArticleViewActivity av = view(108, 5, 0);
        // A separate Article with the viewed id and type; the queues are expected to contain an
        // equal one.
        Article article = new Article();
        article.id = 108;
        article.type = 5;

        // Logged out, the favourite is saved under uid 0 and queued in fav_list for a later
        // upload.
        av.findViewById(R.id.fav).performClick();
        assertEquals(av.getString(R.string.ok_fav), latestToastText());
        assertNotNull(ArticleFavDAO.getInstantce(av).getArticle(108, 5, 0));
        assertTrue(((Stack<?>) SerializeUtil.get(app, "fav_list")).contains(article));

        // The header star toggles the same favourite, so this tap removes it and queues the
        // removal in del_fav_list.
        av.findViewById(R.id.header_fav).performClick();
        assertEquals(av.getString(R.string.un_fav), latestToastText());
        assertNull(ArticleFavDAO.getInstantce(av).getArticle(108, 5, 0));
        assertTrue(((Stack<?>) SerializeUtil.get(app, "del_fav_list")).contains(article));
    }

    @Test
    public void loggedInToggleReachesServer() {
        // A registered user has a token, so the toggle goes to the server instead of only the
        // queues.
        registerNewUser();
        ArticleViewActivity av = view(103, 2, 0);
        av.findViewById(R.id.fav).performClick();
        // A server total of 1 and then 0 shows that both the add and the removal arrived.
        waitForServerTotal(1);
        av.findViewById(R.id.fav).performClick();
        waitForServerTotal(0);
    }

    @Test
    public void emptyServerListKeepsFavouriteWhoseUploadFailed() {
        registerNewUser();
        final Article article = new Article();
        article.id = 103;
        article.type = 2;
        // With the network down the upload fails, and the article is expected to stay in the app's
        // favourite queue. The finally block restores the network even if the wait fails.
        ReplyTestData.setNetworkDown(true);
        try {
            view(103, 2, 0).findViewById(R.id.fav).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return app.getFavArticleQueue().contains(article);
                }
            });
        } finally {
            ReplyTestData.setNetworkDown(false);
        }
        // The favourites tab's comparison, with the server still holding none of this user's favourites.
        SyncFavUtils.diffFavArticles(app, app, ArticleFavDAO.getInstantce(app).getAllFavArticles(app.getUid()));
        // The local row has to survive the diff because it is still queued for upload.
        assertNotNull(ArticleFavDAO.getInstantce(app).getArticle(103, 2, app.getUid()));
    }

    /**
     * Returns the list of the FavoriteFragment among the activity's fragments; fails with
     * AssertionError when that tab was never created.
     */
    private static ListView favList(UserCenterActivity uc) {
        for (Fragment f : uc.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavoriteFragment) {
                return ((FavoriteFragment) f).getListView();
            }
        }
        throw new AssertionError("no favourites tab");
    }

    @Test
    public void favouritesTabMergesServerListAndOpensRows() throws Exception {
        registerNewUser();
        // 104 then 102 from this phone; 102's reply count (other tests add replies) is stored when its page finished.
        view(104, 2, 0).findViewById(R.id.fav).performClick();
        waitForServerTotal(1);
        HashMap<String, Object> topic = new HashMap<String, Object>();
        topic.put("id", 102);
        topic.put("type", 1);
        // Reads the live reply count so the later badge check matches the value the viewer stored.
        int replies = new JSONObject(AppHttpClient.http_post("http://m.api.news-app.example/suishen/topic", topic))
                .getJSONObject("topic").getInt("replycnt");
        ArticleViewActivity av = view(102, 1, replies);
        final WebView web = (WebView) av.findViewById(R.id.webview);
        // Robolectric's WebView does not finish pages by itself, so the callback is fired
        // directly.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // The star is tapped once the topic shows: its load replaces the viewer's article.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:formatTopSupport");
            }
        });
        av.findViewById(R.id.fav).performClick();
        // A total of 2 means both 104 and 102 reached the server before the other device's
        // changes.
        waitForServerTotal(2);
        // Another device adds an older 105 and removes 104.
        post("add", "id", 105, "type", 1, "title", "一个人的西北旅行日记", "favtime", "2024-01-01 00:00:00");
        post("del", "id", 104, "type", 2, "deltime", "2099-01-01 00:00:00");

        // setCurrentItem(1) switches to the favourites tab, whose load does the merge.
        final UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        ((ViewPager) uc.findViewById(R.id.pager)).setCurrentItem(1);
        final ListView list = favList(uc);
        // Two rows with 105 second shows that 104's removal and 105's addition both came through.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2 && ((Article) list.getItemAtPosition(1)).id == 105;
            }
        });
        assertEquals(102, ((Article) list.getItemAtPosition(0)).id);
        assertNull(ArticleFavDAO.getInstantce(uc).getArticle(104, 2, app.getUid()));

        // A null convertView makes the adapter build a fresh row to inspect.
        View row = list.getAdapter().getView(0, null, list);
        TextView badge = (TextView) row.findViewById(R.id.reply_num);
        assertEquals(String.valueOf(replies), badge.getText().toString());
        // Tapping the badge must start the reply screen, and tapping the row must open the viewer
        // with the same article.
        badge.performClick();
        assertEquals(ReplyArticleActivity.class.getName(),
                shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(uc).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(102, ((Article) open.getSerializableExtra("article")).id);

        // Logging out reloads the tab with the logged-out user's (no) favourites.
        app.updateUserStatus(null);
        // Idling the main looper runs the reload that logout posted before the counts are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, uc.findViewById(R.id.no_fav_empty_view).getVisibility());
    }

    @Test
    public void favouritesTabShowsWeiboAndUnlistedTypeRows() {
        // The activity is only built and never set up; it serves as a context for the DAO.
        ArticleFavDAO favs = ArticleFavDAO.getInstantce(Robolectric.buildActivity(SettingsActivity.class).get());
        // As the sync stores them: no post text or post time, and any type the server sends.
        int[] types = { 5, 3 };
        // One id under two types gives two separate stored rows.
        for (int type : types) {
            Article fav = new Article();
            fav.id = 987658;
            fav.type = type;
            fav.title = "@小鹿 的晚霞";
            fav.favtime = "2024-01-01 00:00:00";
            fav.isArticleFav = 0;
            favs.saveArticle(fav, app.getUid());
        }
        try {
            UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
            ((ViewPager) uc.findViewById(R.id.pager)).setCurrentItem(1);
            ListView list = favList(uc);
            assertEquals(2, list.getAdapter().getCount());
            for (int i = 0; i < 2; i++) {
                View row = list.getAdapter().getView(i, null, list);
                // A type 5 row shows its text in R.id.content, and the other types show it in
                // R.id.title.
                TextView text = (TextView) row.findViewById(((Article) list.getItemAtPosition(i)).type == 5 ? R.id.content : R.id.title);
                assertEquals("@小鹿 的晚霞", text.getText().toString());
                if (text.getId() == R.id.content) {
                    // Exactly one ForegroundColorSpan must cover the first three characters of the
                    // content text.
                    assertEquals(1, ((Spanned) text.getText()).getSpans(0, 3, ForegroundColorSpan.class).length);
                }
            }
        } finally {
            // The cleanup runs even when an assertion above fails.
            for (int type : types) {
                favs.delete(987658, type, app.getUid());
            }
        }
    }
}

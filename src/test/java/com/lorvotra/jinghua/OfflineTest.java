/*
 * Exercises offline reading of articles and the SQLite tables behind it, under Robolectric. Topics
 * reach the cache folder in two ways: directly through CacheArticleUtil, or through a Download run
 * on a simulated Wi-Fi connection. With the connection removed, ArticleViewActivity must read a
 * cached topic and record it in the history table. Other tests drive the DAO singletons directly,
 * upgrade a hand-built version-2 database through ArticleDBHelper, and clear the cache folder from
 * the settings list. The first test deletes the folders it made in a finally block.
 */
package com.lorvotra.jinghua;

import static com.lorvotra.jinghua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.jinghua.activity.ArticleViewActivity;
import com.lorvotra.jinghua.activity.SettingsActivity;
import com.lorvotra.jinghua.dao.ArticleDAO;
import com.lorvotra.jinghua.dao.ArticleHistoryDAO;
import com.lorvotra.jinghua.dao.ArticleShareDAO;
import com.lorvotra.jinghua.dao.ArticleSupportDAO;
import com.lorvotra.jinghua.dao.CacheArticleDAO;
import com.lorvotra.jinghua.db.ArticleDBHelper;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.utils.CacheArticleUtil;
import com.lorvotra.jinghua.utils.Download;
import com.lorvotra.jinghua.utils.FilesUtil;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private final JinghuaApplication app = (JinghuaApplication) RuntimeEnvironment.getApplication();

    /**
     * Builds the smallest Article the code needs. The id and type pair is what the DAOs look rows
     * up by, as in getArticle(109, 5). The title is derived from the id, so row(109, 5) gets the
     * title t109.
     */
    private static Article row(int id, int type) {
        Article a = new Article();
        a.id = id;
        a.type = type;
        a.title = "t" + id;
        return a;
    }

    /**
     * Sets what ConnectivityManager reports as the active network. A negative type means no
     * connection at all, a null NetworkInfo. Any other value means a connected network of that
     * ConnectivityManager type, such as TYPE_WIFI.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Opens the article screen the way the app does, with the row passed as the article extra. It
     * then calls onPageFinished by hand because the shadow WebView does not load the asset page
     * itself.
     */
    private static ArticleViewActivity view(Article row) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleViewActivity.class).putExtra("article", row);
        ArticleViewActivity av = Robolectric.buildActivity(ArticleViewActivity.class, intent).setup().get();
        WebView web = (WebView) av.findViewById(R.id.webview);
        // The page's load end starts the topic load.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/detail.html");
        return av;
    }

    @Test
    public void preDownloadedTopicsReadOfflineAndGoToHistory() throws Exception {
        // The two topics differ in type. bread (109, type 5) is cached at once, as from a home
        // list. list (101, type 1) is fetched by Download.
        final Article bread = row(109, 5);
        final Article list = row(101, 1);
        try {
            ArrayList<Article> home = new ArrayList<Article>();
            home.add(bread);
            // The exists check right after this call relies on the cached file already being
            // written when cacheArticle returns.
            CacheArticleUtil.cacheArticle(app, app, home);
            assertTrue(CacheArticleUtil.getCacheArticleFile(CacheArticleUtil.CACHE_ARTICLE_PATH, bread).exists());

            network(ConnectivityManager.TYPE_WIFI);
            ArrayList<Article> board = new ArrayList<Article>();
            board.add(list);
            // The download finishes asynchronously, so the test polls until the file for topic 101
            // appears instead of asserting at once.
            new Download(app, board, app, null).download();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return CacheArticleUtil.getCacheArticleFile(CacheArticleUtil.CACHE_ARTICLE_PATH, list).exists();
                }
            });

            // With no active network, the viewer can only get topic 109 from its cache file.
            network(-1);
            final ArticleViewActivity av = view(bread);
            // Polls the history table until 109/5 has a read date above zero and the cached JSON
            // body. That shows the offline read was recorded.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    Article read = ArticleHistoryDAO.getInstantce(av).getArticle(109, 5);
                    return read != null && read.date > 0 && read.jsonString.contains("刚出炉的面包");
                }
            });
            assertEquals(109, ArticleHistoryDAO.getInstantce(av).getHistoryAllArticles().get(0).id);
        } finally {
            // These deletes run even on failure, so later runs do not find these topics already
            // cached.
            FilesUtil.deleteFile(new File(CacheArticleUtil.createSavePath(bread)));
            FilesUtil.deleteFile(new File(CacheArticleUtil.createSavePath(list)));
        }
    }

    @Test
    public void cacheArticleTableSavesUpdatesAndReadsBack() {
        CacheArticleDAO dao = CacheArticleDAO.getInstantce(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        Article a = row(111, 6);
        a.jsonString = "{\"id\":111}";
        // The save must return a positive row id. The update then replaces the JSON, so reading
        // back 111/6 must give the second string, not the first.
        assertTrue(dao.saveCacheArticle(a) > 0);
        a.jsonString = "{\"id\":111,\"edit\":2}";
        dao.updateCacheArticle(a);
        assertEquals(a.jsonString, dao.getCacheArticle(111, 6).jsonString);
    }

    @Test
    public void upgradeOfAnInstallWithShareAndSupportTablesMakesTheCacheTable() {
        // The activity is built but not set up, so its onCreate does not run before the old
        // database file below is written. It serves only as a Context for the database path.
        SettingsActivity st = Robolectric.buildActivity(SettingsActivity.class).get();
        File file = st.getDatabasePath("article_db");
        file.getParentFile().mkdirs();
        // A version-2 install: its share and support tables are there already.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table article_share (id integer primary key autoincrement, oid integer)");
        old.execSQL("create table article_support (id integer primary key autoincrement, oid integer)");
        // Version 2 makes ArticleDBHelper upgrade on its next open. It must reach version 3 and
        // create cache_article_table even though the share and support tables already exist.
        old.setVersion(2);
        old.close();
        SQLiteDatabase db = new ArticleDBHelper(st).getWritableDatabase();
        assertEquals(3, db.getVersion());
        // Counts the sqlite_master entries with that name. Exactly one means the cache table
        // exists.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name=?", new String[] {"cache_article_table"}));
        db.close();
    }

    @Test
    public void savedArticleIsFoundAndTheSharedDatabaseStaysOpen() {
        SettingsActivity st = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ArticleDAO.getInstantce(st).saveArticle(row(987656, 1));
        // The shared helper's database is taken before the DAO lookup and must still be open after
        // it, so isHasArticle must not close the shared connection.
        SQLiteDatabase shared = ArticleDBHelper.getHelper(st).getWritableDatabase();
        assertTrue(ArticleDAO.getInstantce(st).isHasArticle(987656, 1));
        assertTrue(shared.isOpen());
    }

    @Test
    public void shareSheetRecordsTheShare() {
        ArticleViewActivity av = Robolectric.buildActivity(ArticleViewActivity.class,
                new Intent(app, ArticleViewActivity.class).putExtra("article", row(107, 4))).setup().get();
        // The header share button opens a popup window. Its share button is what must record the
        // share row for 107/4.
        av.findViewById(R.id.header_share).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.widget_share_btn).performClick();
        assertNotNull(ArticleShareDAO.getInstantce(av).getShare(107, 4));
    }

    @Test
    public void sharingOrSupportingAgainUpdatesThatRow() {
        SettingsActivity st = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Article a = row(987654, 4);
        a.support_id = "987655";
        // For each table, the first add inserts a row and returns a positive id. The second add
        // for the same article must return 1, treated here as the single row it updated instead of
        // a second insert.
        assertTrue(ArticleShareDAO.getInstantce(st).addShare(a) > 0);
        assertEquals(1, ArticleShareDAO.getInstantce(st).addShare(a));
        assertTrue(ArticleSupportDAO.getInstantce(st).addSupport(a) > 0);
        assertEquals(1, ArticleSupportDAO.getInstantce(st).addSupport(a));
    }

    @Test
    public void clearCacheRowDeletesTheFolder() {
        // Pre-download threads left by other tests may make the folder again: a topic cached before must go.
        Article cached = row(999999, 1);
        // The cache file is written by hand so the folder surely exists before the clear, whatever
        // other tests left behind.
        FilesUtil.writeFileToSD("{}", CacheArticleUtil.createSavePath(cached), CacheArticleUtil.createArticleFileName(cached));
        File file = CacheArticleUtil.getCacheArticleFile(CacheArticleUtil.CACHE_ARTICLE_PATH, cached);
        assertTrue(file.exists());
        SettingsActivity st = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = (ListView) st.findViewById(R.id.list);
        // Position 2 in the settings list is the clear-cache row. Clicking it first shows a
        // confirmation dialog.
        shadowOf(rows).performItemClick(2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定清除全部缓存?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clear finishes asynchronously, so the result dialog's text is polled until the
        // success message shows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_text);
                return text != null && "清除成功".equals(text.getText().toString());
            }
        });
        // The whole cache folder must be gone, not just the one file.
        assertFalse(file.getParentFile().exists());
    }
}

/*
 * Robolectric tests for the screens reached while reading: a file topic, the shake-to-pick random
 * best article, the image gallery and single-image save, an author's profile and topic list, a tag
 * list and a special. Each test builds its screen with open() and the extras that screen reads. It
 * then waits with waitFor for the view state that marks a load as finished, taps views, and checks
 * view text, visibility or the Intent the screen started. The list helpers count and tap rows with
 * header views set aside. The file screen's web page is driven through the page helpers of
 * ArticleViewActivityTest, under its RecordingWebView shadow.
 */
package com.lorvotra.jinghua.activity;

import static com.lorvotra.jinghua.TestSupport.latestToastText;
import static com.lorvotra.jinghua.TestSupport.waitFor;
import static com.lorvotra.jinghua.activity.ArticleViewActivityTest.callFromPage;
import static com.lorvotra.jinghua.activity.ArticleViewActivityTest.pageCall;
import static com.lorvotra.jinghua.activity.ArticleViewActivityTest.pageFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.ReplyTestData;
import com.lorvotra.jinghua.model.Article;

/** J3 file, J4 random best, J5 gallery, J6 image save, J11-J14 author, tags and special. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArticleViewActivityTest.RecordingWebView.class)
public class ReadingScreensTest {

    /**
     * Points the intent at the screen class and runs the full create-start-resume cycle through
     * setup(), so views exist and first loads have begun when the activity is returned. The given
     * Intent is changed in place.
     */
    private static Activity open(Class<? extends Activity> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Builds the "article" extra that the reading screens read, with only id and type set; every
     * other Article field keeps its default.
     */
    private static Intent article(int id, int type) {
        Article a = new Article();
        a.id = id;
        a.type = type;
        return new Intent().putExtra("article", a);
    }

    /**
     * Polls until the view with this id becomes VISIBLE. Screens show such a view only when an
     * asynchronous load has finished.
     */
    private static void waitVisible(final Activity screen, final int id) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Text of a TextView as a plain String; it fails with ClassCastException if the id names
     * another kind of view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the list's own rows (headers and footers aside) and returns their count. */
    private static int waitRows(final ListView list, final int atLeast) {
        // Polls until the row count reaches atLeast, then reads it again. The returned count can
        // be higher than atLeast, so callers assert the exact number.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) >= atLeast;
            }
        });
        return rows(list);
    }

    private static int rows(ListView list) {
        // A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter whose
        // count includes those views. The wrapped adapter counts only data rows; for example, 4
        // topics plus one header give 5 outside and 4 inside.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    /** Taps the list's row (counted without headers) and returns the screen it started. */
    private static Intent tapRow(Activity screen, ListView list, int row) {
        // Item positions count headers, so the header count is added; with one header, row 0 is
        // clicked at position 1. getNextStartedActivity takes the most recent started intent off
        // the shadow's queue and returns null if nothing was started.
        shadowOf(list).performItemClick(row + list.getHeaderViewsCount());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void fileTopicIsShownAndHandedToViewer() throws Exception {
        // Type 6 with id 110 is the file topic that the test data answers with a known title.
        Activity fv = open(FileViewActivity.class, article(110, 6));
        // The page must report it has finished loading before the screen hands it the topic.
        // Otherwise there is no formatTopic call to read.
        pageFinished(fv);
        String arg = pageCall(fv, "formatTopic");
        // The argument is expected in the form JSON.parse("…"). Cutting off the prefix and the
        // closing parenthesis leaves a quoted JSON string literal. nextValue decodes that literal
        // into the raw JSON text, and the "topic" object is taken from it.
        JSONObject topic = new JSONObject((String) new JSONTokener(arg.substring("JSON.parse(".length(),
                arg.length() - 1)).nextValue()).getJSONObject("topic");
        assertEquals("旅行清单模板", topic.getString("title"));

        // The page calls back with the topic's link. The screen must answer with an ACTION_VIEW
        // intent whose data is that same link.
        callFromPage(fv, "viewFile", topic.getString("link"));
        Intent view = shadowOf(fv).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(topic.getString("link"), view.getDataString());
    }

    @Test
    public void missingFileShowsRetryPage() {
        // Id 9999 has no topic in the test data, so the formatTopic step never comes and the page
        // is told to show its error instead.
        Activity fv = open(FileViewActivity.class, article(9999, 6));
        pageFinished(fv);
        pageCall(fv, "http1001");
        // After the error call, the loading spinner must be hidden so the retry page is the one
        // visible.
        assertEquals(View.GONE, fv.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void shakeFetchesRandomBestAndOpensIt() {
        // The accelerometer has to be registered with the shadow SensorManager before the activity
        // is built. The screen looks it up during setup, and a sensor added later would have no
        // listener.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        final Activity rb = open(RundBestArticleViewActivity.class, new Intent());

        // A reading far above gravity on x, with 9.8 on z as gravity, is sent to every registered
        // listener and should count as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[] {30f, 0f, 9.8f}).build());
        waitVisible(rb, R.id.rlBoxArticle);
        String title = text(rb, R.id.tvArticleTitle);
        assertFalse(title.isEmpty());

        // Tapping the article box must open ArticleViewActivity with the very article whose title
        // the box showed.
        rb.findViewById(R.id.rlBoxArticle).performClick();
        Intent open = shadowOf(rb).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(title, ((Article) open.getSerializableExtra("article")).title);

        // The go button fetches another pick without a shake, and the box shows again once that
        // fetch has finished.
        rb.findViewById(R.id.ivGo).performClick();
        waitVisible(rb, R.id.rlBoxArticle);
        assertFalse(text(rb, R.id.tvArticleTitle).isEmpty());

        // offline, go finds nothing: the article shown before is no new pick
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        rb.findViewById(R.id.ivGo).performClick();
        // The button is not clickable while a fetch runs, so its return to clickable marks the
        // offline attempt as finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rb.findViewById(R.id.ivGo).isClickable();
            }
        });
        assertEquals(View.GONE, rb.findViewById(R.id.rlBoxArticle).getVisibility());
    }

    @Test
    public void randomBestWithoutNetworkLetsTheUserTryAgain() {
        Context app = RuntimeEnvironment.getApplication();
        // Going offline before setup means the very first go press already has no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final Activity rb = open(RundBestArticleViewActivity.class, new Intent());
        rb.findViewById(R.id.ivGo).performClick();
        // Both conditions are needed: the button turns clickable and the spinner hides when the
        // failed fetch finishes, and checking only one could pass too early.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rb.findViewById(R.id.ivGo).isClickable() && rb.findViewById(R.id.progress).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, rb.findViewById(R.id.rlBoxArticle).getVisibility());
        // With no pick, the tip falls back to the text shown before any article was chosen, so the
        // user can press go again.
        assertEquals(rb.getString(R.string.rund_best_before), text(rb, R.id.tvTip));
    }

    @Test
    public void galleryPagesWithPosition() {
        // The second picture uses https, so the gallery has to load a secure URL as well as plain
        // ones.
        ArrayList<String> pics = new ArrayList<String>(Arrays.asList("http://img.host.example/pic/t101a-640x420.png",
                "https://img.host.example/pic/t102a-640x420.png", "http://img.host.example/pic/t102b-640x420.png"));
        // Position 1 is zero-based, so the pager opens on the second picture and the label reads
        // "2/3" in one-based form.
        Activity im = open(ImagesActivity.class, new Intent().putExtra("articleimages", pics).putExtra("position", 1));
        final ViewPager pager = (ViewPager) im.findViewById(R.id.images_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(im, R.id.postion_tv));
        waitFor(new Callable<Boolean>() { // each page shows its picture, the secure one too
            public Boolean call() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    Drawable d = ((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable();
                    // A page counts as failed if its ImageView has no drawable yet or holds the
                    // ic_error placeholder. Such a page keeps the wait going.
                    if (d == null || shadowOf(d).getCreatedFromResId() == R.drawable.ic_error) {
                        return false;
                    }
                }
                // Every present page is checked, but the wait only ends when all three pages exist
                // as children.
                return pager.getChildCount() == 3;
            }
        });

        // Changing the page must update the label at once. Item 2 of 3 reads "3/3".
        pager.setCurrentItem(2);
        assertEquals("3/3", text(im, R.id.postion_tv));
    }

    @Test
    public void imageSaveCopiesPicture() {
        // One http and one https URL run through the same steps, so saving is checked for both
        // schemes.
        for (String url : new String[] {"http://img.host.example/pic/t103a-640x420.png",
                "https://img.host.example/pic/t105a-640x420.png"}) {
            Activity iv = open(ImageViewActivity.class, new Intent().putExtra("url", url));
            waitVisible(iv, R.id.dl_pic_btn);

            // Clearing earlier toasts makes the wait below match only the toast from this pass.
            // Without it, the second URL would see the first URL's toast at once.
            ShadowToast.reset();
            iv.findViewById(R.id.dl_pic_btn).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return latestToastText() != null;
                }
            });
            assertEquals("保存成功", latestToastText());
            // The saved file is named after the last path segment of the URL. For the first URL
            // that is t103a-640x420.png, under lorvotra_jinghua in external storage.
            String name = url.substring(url.lastIndexOf('/') + 1);
            assertTrue(new File(Environment.getExternalStorageDirectory(), "lorvotra_jinghua/" + name).length() > 0);
        }
    }

    @Test
    public void authorProfileListsTopicsAndMore() {
        // Author id "2" has topics in the test data; the name extra is what the header shows.
        Activity ai = open(AuthorInfoActivity.class, new Intent().putExtra("id", "2").putExtra("name", "光影"));
        waitVisible(ai, R.id.svAuthorInfo);
        assertEquals("光影", text(ai, R.id.tvAuthorName));
        ListView topics = (ListView) ai.findViewById(R.id.lvTopics);
        // Three topics plus a closing "查看更多" row give 4 data rows.
        assertEquals(4, waitRows(topics, 1));
        // An unlaid ListView has no child views. Measuring and laying it out at 480x800 creates
        // the rows, so getChildAt(3) returns the fourth row.
        topics.measure(0, 0);
        topics.layout(0, 0, 480, 800);
        assertEquals("查看更多", ((TextView) topics.getChildAt(3).findViewById(R.id.title)).getText().toString());

        // Row 0 is topic 112 of type 2, and both values must reach the article screen.
        Intent first = tapRow(ai, topics, 0);
        Article a = (Article) first.getSerializableExtra("article");
        assertEquals(112, a.id);
        assertEquals(2, a.type);
        // The last row opens AuthorTopicsActivity rather than an article, passing the same author
        // id on as "uid".
        Intent more = tapRow(ai, topics, 3);
        assertEquals(AuthorTopicsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("2", more.getStringExtra("uid"));
    }

    @Test
    public void unknownAuthorShowsErrorView() {
        // Id "0" with an empty name is an author the data has no answer for, so the error view
        // must appear.
        Activity ai = open(AuthorInfoActivity.class, new Intent().putExtra("id", "0").putExtra("name", ""));
        waitVisible(ai, R.id.rlLoadError);
    }

    @Test
    public void authorRequestFailureShowsErrorViewAndTapRetries() {
        Activity ai;
        // The flag is reset in finally so the rest of this test and later tests run with the
        // network back, even if the wait fails.
        ReplyTestData.setNetworkDown(true);
        try {
            ai = open(AuthorInfoActivity.class, new Intent().putExtra("id", "2").putExtra("name", "光影"));
            waitVisible(ai, R.id.rlLoadError);
        } finally {
            ReplyTestData.setNetworkDown(false);
        }
        // Tapping the error view retries the request. With the network back, the profile loads and
        // shows the name from the intent.
        ai.findViewById(R.id.rlLoadError).performClick();
        waitVisible(ai, R.id.svAuthorInfo);
        assertEquals("光影", text(ai, R.id.tvAuthorName));
    }

    @Test
    public void authorTopicsListOpensArticle() {
        Activity at = open(AuthorTopicsActivity.class, new Intent().putExtra("uid", "2"));
        ListView list = (ListView) at.findViewById(R.id.article_list);
        // The author has 5 topics in all, and they fit on the first page.
        assertEquals(5, waitRows(list, 1));
        assertEquals(112, ((Article) tapRow(at, list, 0).getSerializableExtra("article")).id);
    }

    /** Drags a finger on the list from one height to another in slow steps, then lifts it. */
    private static void drag(ListView list, int fromY, int toY) {
        // All events share one down time t, and event times step on from it, so the list sees one
        // continuous gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten moves 100 ms apart, with y stepped in integer tenths. From 40 to 300 the steps go
        // 66, 92, … 300 at x 100, slowly enough to be a drag and not a fling.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        // Lifting the finger at the end position ends the gesture, which starts a refresh or a
        // load.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** The text of the list's pull header, or of its load-more footer. */
    private static String status(ListView list, boolean footer) {
        // The outer adapter is used on purpose: it returns the header view itself at position 0
        // and the footer view at its last position. Both hold a widget_status_text.
        View v = list.getAdapter().getView(footer ? list.getAdapter().getCount() - 1 : 0, null, list);
        return ((TextView) v.findViewById(R.id.widget_status_text)).getText().toString();
    }

    /**
     * Polls until the header or footer text equals the given text.
     */
    private static void waitStatus(final ListView list, final boolean footer, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(status(list, footer));
            }
        });
    }

    @Test
    public void authorTopicsPullRefreshesAndBottomLoadsMore() {
        Activity at = open(AuthorTopicsActivity.class, new Intent().putExtra("uid", "2"));
        ListView list = (ListView) at.findViewById(R.id.article_list);
        waitRows(list, 5);

        // Pulling down 260 px from near the top stretches the header far enough to start a
        // refresh.
        drag(list, 40, 300);
        assertEquals("正在刷新…", status(list, false));
        // The header text goes back to its idle wording when the refresh finishes, and the refresh
        // keeps the same 5 rows.
        waitStatus(list, false, "下拉刷新");
        assertEquals(5, rows(list));

        // Drags upward until the last adapter position is visible, at most five times, so the
        // footer is on screen before the load-more check.
        for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, 400, 40);
        }
        assertEquals("正在加载…", status(list, true));
        waitStatus(list, true, "加载更多");
        // The author's 5 topics leave page 2 empty; asking page 1 again would double the rows.
        assertEquals(5, rows(list));
    }

    @Test
    public void tagListOpensArticleWithTag() {
        // tag_id 2 is read as an int extra.
        Activity tl = open(TagListActivity.class, new Intent().putExtra("tag_id", 2));
        ListView list = (ListView) tl.findViewById(R.id.list);
        // The tag has 4 articles in the test data.
        assertEquals(4, waitRows(list, 1));
        Article a = (Article) tapRow(tl, list, 0).getSerializableExtra("article");
        assertEquals(112, a.id);
        // The opened article carries the list's tag id, as well as its own id.
        assertEquals(2, a.tagId);
    }

    @Test
    public void specialShowsTopicsWithBadgesAndShares() {
        Article special = new Article();
        special.id = 901;
        special.shortTitle = "书与路";
        // Only id and shortTitle are set; the title bar shows the shortTitle.
        Activity sp = open(SpecialActivity.class, new Intent().putExtra("article", special));
        assertEquals("书与路", text(sp, R.id.title));
        ListView list = (ListView) sp.findViewById(R.id.listview);
        assertEquals(3, waitRows(list, 1));
        // The row is built from the wrapped adapter, so index 0 is the first topic and not a
        // header. The badges are read from that fresh row.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.jiang).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.pin).getVisibility());

        // The right-hand button opens a share popup window, not a new screen.
        sp.findViewById(R.id.right_layout).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Tapping a topic opens that topic, id 101, and not the special itself, id 901.
        assertEquals(101, ((Article) tapRow(sp, list, 0).getSerializableExtra("article")).id);
    }
}

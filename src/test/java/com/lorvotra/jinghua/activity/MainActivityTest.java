/*
 * Tests for the home screen as the launcher opens it. launch resolves the manifest's launcher
 * intent and builds that activity, and rows unwraps the list's header wrapper to reach the
 * ArticleAdapter. The tests wait for rows loaded from the server, then check the board list, the
 * slides row (type 999) at the top and a rendered screenshot. They also check that the started
 * DeviceRelationsService stores a did, that the login prompt appears after eight days, how clicks
 * route by row type and by button, and how appended rows of other types bind.
 */
package com.lorvotra.jinghua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.TestSupport;
import com.lorvotra.jinghua.adapter.ArticleAdapter;
import com.lorvotra.jinghua.adapter.BoardAdapter;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.service.DeviceRelationsService;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity as the phone's launcher would. */
    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This resolves the manifest's MAIN/LAUNCHER activity, which the first test asserts is
        // MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private static ArticleAdapter rows(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.main_list);
        // The list has header views, so ListView wraps the adapter, and list positions are offset
        // by getHeaderViewsCount from adapter indexes.
        return (ArticleAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The result is the first adapter index holding this type, or -1 when none does.
     */
    private static int indexOfType(ArticleAdapter rows, int type) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i).type == type) {
                return i;
            }
        }
        return -1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w480dp-h800dp")
    public void launcherOpensHomeWithBoardsAndServerList() throws Exception {
        Activity main = launch();
        assertEquals(MainActivity.class, main.getClass());
        BoardAdapter boards = (BoardAdapter) ((ListView) main.findViewById(R.id.main_board_list)).getAdapter();
        // Six boards are expected, the first titled "首页".
        assertEquals(6, boards.getCount());
        assertEquals("首页", boards.getItem(0).getTitle().toString());

        final ArticleAdapter rows = rows(main);
        // Loading is done once a type-999 row, the slides row, sits at index 0 with at least one
        // article after it.
        TestSupport.waitFor(() -> rows.getCount() > 1 && rows.getItem(0).type == 999);
        assertEquals(3, rows.getItem(0).slides.size());
        assertEquals("手机摄影的五个构图技巧", rows.getItem(1).title);

        View screen = main.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480x800 px by hand; without this it
        // would have zero size and draw nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory, and the parent folders are created
        // if missing.
        File png = new File("target/screens/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startBindsPushAndStoresDeviceId() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        launch();
        // Idling runs the startup work posted to the main thread, so the services it starts are
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // The queue of started services is drained until DeviceRelationsService appears; the test
        // fails if the queue runs out first.
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("DeviceRelationsService not started", started);
        } while (!DeviceRelationsService.class.getName().equals(started.getComponent().getClassName()));
        // The host runs the service the app started.
        Robolectric.buildService(DeviceRelationsService.class, started).create().startCommand(0, 1);
        // Success is a non-empty did in shared preferences.
        TestSupport.waitFor(() -> !"".equals(SharedPreferencesUtil.getValue(app, "did", "")));
    }

    @Test
    public void loggedOutUserIsAskedToLogInAfterAWeek() throws Exception {
        JinghuaApplication app = (JinghuaApplication) RuntimeEnvironment.getApplication();
        // 8 * 86400000 ms is 691,200,000 ms, eight days, which is past the week after which the
        // login prompt should appear.
        SharedPreferencesUtil.putValue(app, app.spTipLoginTimeKey, System.currentTimeMillis() - 8 * 86400000L);
        Activity main = launch();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsAndButtonsOpenTheirScreens() throws Exception {
        Activity main = launch();
        ListView list = (ListView) main.findViewById(R.id.main_list);
        final ArticleAdapter rows = rows(main);
        // The test waits until a type-9 row exists past index 0, so the loaded list includes it.
        TestSupport.waitFor(() -> indexOfType(rows, 9) > 0);
        int[] types = { 8, 9, 1 };
        Class<?>[] screens = { FileViewActivity.class, SpecialActivity.class, ArticleViewActivity.class };
        for (int i = 0; i < types.length; i++) {
            int index = indexOfType(rows, types[i]);
            // The list position is the adapter index plus the header count; for example, with one
            // header, index 3 is clicked at position 4.
            list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each screen must receive the article of the clicked row.
            assertEquals(rows.getItem(index).id, ((Article) intent.getSerializableExtra("article")).id);
        }

        // The board "文档" lists type-6 files.
        ((ListView) main.findViewById(R.id.main_board_list)).performItemClick(null, 5, 5);
        TestSupport.waitFor(() -> indexOfType(rows, 6) >= 0);
        list.performItemClick(null, indexOfType(rows, 6) + list.getHeaderViewsCount(), 0);
        assertEquals(FileViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Buttons and expected screens are paired by index.
        int[] buttons = { R.id.main_search, R.id.main_user_center, R.id.main_rund_best };
        screens = new Class<?>[] { SearchActivity.class, UserCenterActivity.class, RundBestArticleViewActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * The row is minimal, but posttime is set so that binding has a date to show.
     */
    private static Article row(int type, String fileext) {
        Article a = new Article();
        a.type = type;
        a.fileext = fileext;
        a.title = a.text = "t" + type;
        a.posttime = "2024-05-01 00:00:00";
        return a;
    }

    @Test
    public void homeRowsBindNarrowImagesOtherFilesAndUnlistedTypes() throws Exception {
        Activity main = launch();
        ListView list = (ListView) main.findViewById(R.id.main_list);
        final ArticleAdapter rows = rows(main);
        TestSupport.waitFor(() -> rows.getCount() > 1 && rows.getItem(0).type == 999);
        ArrayList<Article> more = new ArrayList<Article>();
        more.add(row(5, null));
        more.get(0).pic_width = 1; // 1x300 is shown 0 px wide
        more.get(0).pic_height = 300;
        more.add(row(6, "pdf"));
        more.add(row(6, "xls"));
        more.add(row(3, null));
        int first = rows.getCount();
        // The new rows go after the loaded ones, so first is the index of the first appended row.
        rows.appendData(more);
        // Even a 1x300 image row keeps its image button visible.
        assertEquals(View.VISIBLE, rows.getView(first, null, list).findViewById(R.id.content_iamge_btn).getVisibility());
        View file = rows.getView(first + 1, null, list);
        assertEquals(View.VISIBLE, file.findViewById(R.id.pdf_Info).getVisibility());
        // The pdf row's view is reused as convertView for the xls row, so this checks that binding
        // hides pdf_Info on a recycled view.
        rows.getView(first + 2, file, list);
        assertEquals(View.GONE, file.findViewById(R.id.pdf_Info).getVisibility());
        // Type 3 is not one of the types clicked above, yet its row still shows the title.
        assertEquals("t3", ((TextView) rows.getView(first + 3, null, list).findViewById(R.id.title)).getText().toString());
    }
}

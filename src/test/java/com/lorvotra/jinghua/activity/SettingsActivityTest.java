/*
 * Robolectric tests for the settings list. Each test opens SettingsActivity and works one row by
 * position: 0 notice, 1 offline download, 3 font size, 4 brightness, 5 version, 6 about. Toggles
 * and the font choice are checked in SharedPreferences. The font size is also checked by opening
 * an article page and reading the size handed to it. Brightness is checked on the window and in
 * system settings, the version row by the toast from the update check, and the about row by the
 * page the next screen loads.
 */
package com.lorvotra.jinghua.activity;

import static com.lorvotra.jinghua.TestSupport.latestToastText;
import static com.lorvotra.jinghua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArticleViewActivityTest.RecordingWebView.class)
public class SettingsActivityTest {

    /**
     * One application instance is shared by the preference reads and the system-service lookups in
     * these tests.
     */
    private final JinghuaApplication app = (JinghuaApplication) RuntimeEnvironment.getApplication();

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static ListView list(SettingsActivity settings) {
        return (ListView) settings.findViewById(R.id.list);
    }

    /** The row as the list draws it. */
    private static View row(SettingsActivity settings, int position) {
        ListView list = list(settings);
        return list.getAdapter().getView(position, null, list);
    }

    private static void tapRow(SettingsActivity settings, int position) {
        // Fires the list's item click with no view and the position used as the id, which is
        // enough for handlers that only use the position.
        list(settings).performItemClick(null, position, position);
    }

    @Test
    public void noticeSwitchStoresOpenNotice() {
        // With nothing stored, the notice switch shows as on.
        ToggleButton toggle = (ToggleButton) row(open(), 0).findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // Turning it off must reach both the stored preference and the application's own flag.
        assertFalse(SharedPreferencesUtil.getValue(app, "open_notice", true));
        assertFalse(app.isOpenNotice());
    }

    @Test
    public void offlineSwitchStoresOfflineDownload() {
        ToggleButton toggle = (ToggleButton) row(open(), 1).findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(SharedPreferencesUtil.getValue(app, "offline_download", true));
        // A second, fresh screen reads the stored value, so the switch stays off after reopening.
        assertFalse(((ToggleButton) row(open(), 1).findViewById(R.id.toggle)).isChecked());
    }

    @Test
    public void fontSizeFromRadioAndDialogIsUsedByTheArticlePage() throws Exception {
        SettingsActivity settings = open();
        // unset: the row shows the size the article page renders
        View font = row(settings, 3);
        // With the size unset, the row's rbFsB is checked and the article page gets 'L'. The row
        // and the page agree on the default.
        assertTrue(((RadioButton) font.findViewById(R.id.rbFsB)).isChecked());
        assertEquals("'L'", articleThemeSize());

        ((RadioButton) font.findViewById(R.id.rbFsS)).performClick();
        // The small radio stores 0, and the article page then gets 'S'.
        assertEquals(0, SharedPreferencesUtil.getValue(app, JinghuaApplication.topicFontSize, -1));
        assertEquals("'S'", articleThemeSize());

        tapRow(settings, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks item 1 in the size dialog, then confirms. Only the positive button stores the
        // choice.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's click work is posted to the main looper, and idling it runs that work
        // before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SharedPreferencesUtil.getValue(app, JinghuaApplication.topicFontSize, -1));
        assertEquals("'M'", articleThemeSize());
    }

    /** Opens a topic the way the page does once loaded, and returns the size the page is given. */
    private String articleThemeSize() throws Exception {
        ArticleViewActivity page = Robolectric.buildActivity(ArticleViewActivity.class,
                ArticleViewActivityTest.articleIntent(101, 0, 0)).setup().get();
        ArticleViewActivityTest.callFromPage(page, "loadformatTopic");
        return ArticleViewActivityTest.pageCall(page, "setThemeSize");
    }

    @Test
    public void brightnessSeekBarSetsWindowAndSystemBrightness() {
        // Automatic mode (1) and level 200 are set before the screen opens, because the screen
        // reads them during setup.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        SettingsActivity settings = open();
        SeekBar seekbar = (SeekBar) row(settings, 4).findViewById(R.id.seekbar);
        // the slider shows the system brightness on its 0-255 scale
        assertEquals(200, seekbar.getProgress());
        // Opening settings switches the system to manual brightness (0) so the slider can take
        // effect.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        seekbar.setProgress(51);
        // Progress is taken on a 0-255 scale: 51 / 255 = 0.2 for the window, and 51 is written to
        // the system value.
        assertEquals(0.2f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(51, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void versionRowChecksForUpdate() {
        SettingsActivity settings = open();
        // The version row shows the app version with a "v" in front.
        assertEquals("v1.0", ((TextView) row(settings, 5).findViewById(R.id.text2)).getText().toString());
        tapRow(settings, 5);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.no_update).equals(latestToastText());
            }
        });

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same tap must give the not-connected toast instead of asking
        // for an update.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapRow(settings, 5);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.network_not_connected).equals(latestToastText());
            }
        });
    }

    @Test
    public void aboutRowShowsAboutPage() {
        SettingsActivity settings = open();
        tapRow(settings, 6);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The started intent is used to build the About screen, which must load the bundled
        // about.html from assets.
        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        WebView web = (WebView) about.findViewById(R.id.webview);
        assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
    }
}

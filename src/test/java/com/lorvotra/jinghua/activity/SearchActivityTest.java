/*
 * Robolectric tests for the search screen: typed text runs a search with no button press, and a
 * result row opens ArticleViewActivity. A blank key and a key with no matches each get their own
 * message. The button also works when no view has focus. When the box is empty, the screen shows
 * history and hot keywords; tapping either puts its text back in the box, and the history footer
 * clears the list. Waits poll the result count or a view state, since searches finish
 * asynchronously.
 */
package com.lorvotra.jinghua.activity;

import static com.lorvotra.jinghua.TestSupport.latestToastText;
import static com.lorvotra.jinghua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.model.Article;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Rows of the result list, header and footer left out. */
    private static int results(SearchActivity a) {
        // The adapter count includes header and footer views, so both counts are subtracted. For
        // example, 6 items with one header and one footer give 4 results.
        ListView list = (ListView) a.findViewById(R.id.search_listview);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void typingSearchesAndARowOpensTheArticle() {
        final SearchActivity a = open();
        ((EditText) a.findViewById(R.id.search_editer)).setText("摄影");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results(a) == 4;
            }
        });
        ListView list = (ListView) a.findViewById(R.id.search_listview);
        // The first result sits after the header views, so its position is the header count.
        int first = list.getHeaderViewsCount();
        shadowOf(list).performItemClick(first);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), next.getComponent().getClassName());
        Article article = (Article) next.getSerializableExtra("article");
        assertTrue(article.title.contains("摄影"));
    }

    @Test
    public void blankKeyAndNoResultSaySo() {
        final SearchActivity a = open();
        EditText box = (EditText) a.findViewById(R.id.search_editer);
        // Giving the box focus checks the blank-key path while a view is focused.
        // searchButtonWorksWithNoViewFocused covers the case with no focus.
        shadowOf(a).setCurrentFocus(box);
        a.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入关键字", latestToastText());
        box.setText("没有这种题目");
        final TextView empty = (TextView) a.findViewById(R.id.no_fav_empty_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        // The empty view quotes the searched text inside its message.
        assertEquals("找不到与“没有这种题目”相关的结果", empty.getText().toString());
    }

    @Test
    public void searchButtonWorksWithNoViewFocused() {
        final SearchActivity a = open();
        ((EditText) a.findViewById(R.id.search_editer)).setText("旅行");
        a.findViewById(R.id.search_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results(a) == 3;
            }
        });
    }

    @Test
    public void historyAndHotKeywordsInsertTheirTextAndFooterClears() {
        final SearchActivity a = open();
        final EditText box = (EditText) a.findViewById(R.id.search_editer);
        box.setText("旅行");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results(a) == 3;
            }
        });
        // Clearing the box swaps the results for the history list, which now holds the search just
        // made.
        box.setText("");
        final ListView history = (ListView) a.findViewById(R.id.search_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        // Newest search first.
        shadowOf(history).performItemClick(history.getHeaderViewsCount());
        assertEquals("旅行", box.getText().toString());

        // Hot keywords from /suishen/hottags, most read tag first.
        box.setText("");
        final ViewGroup keywords = (ViewGroup) a.findViewById(R.id.key_words_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends only once all four hot keywords have been added as child views.
                return keywords.getChildCount() == 4;
            }
        });
        keywords.getChildAt(0).performClick();
        // Tapping a keyword copies that keyword's text into the box.
        assertEquals(((TextView) keywords.getChildAt(0)).getText().toString(), box.getText().toString());

        box.setText("");
        // The wrapping adapter hands out the footer view itself as its last row.
        history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history).performClick();
        // After the footer tap, no history rows remain between the header and footer.
        assertEquals(0, history.getAdapter().getCount() - history.getHeaderViewsCount() - history.getFooterViewsCount());
    }
}

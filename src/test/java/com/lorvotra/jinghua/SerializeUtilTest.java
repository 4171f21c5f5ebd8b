package com.lorvotra.jinghua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;

import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.utils.SerializeUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SerializeUtilTest {

    @Test
    public void listSurvivesInFilesDirAndRemoveDeletesIt() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Article> list = new ArrayList<Article>();
        Article article = new Article();
        article.id = 7;
        article.title = "标题";
        list.add(article);
        SerializeUtil.put(context, list, SerializeUtil.ARTICLE_FAV_LIST);

        @SuppressWarnings("unchecked")
        ArrayList<Article> back = (ArrayList<Article>) SerializeUtil.get(context, SerializeUtil.ARTICLE_FAV_LIST);
        assertEquals(1, back.size());
        assertEquals("标题", back.get(0).title);

        SerializeUtil.remove(context, SerializeUtil.ARTICLE_FAV_LIST);
        assertNull(SerializeUtil.get(context, SerializeUtil.ARTICLE_FAV_LIST));
    }
}

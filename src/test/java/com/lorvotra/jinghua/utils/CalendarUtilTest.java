/*
 * Robolectric tests of CalendarUtil's relative time labels and of Json2Obj's error-code and
 * article/tag parsing.
 */
package com.lorvotra.jinghua.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorvotra.jinghua.https.Json2Obj;

/** The rules the lists show times and read answers by. */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

    /**
     * Shifts the current time back by whole days and formats it with DF_ALL, so the time of day
     * stays that of the run.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return CalendarUtil.DF_ALL.format(c.getTime());
    }

    @Test
    public void relativeTimes() {
        assertEquals("刚刚", CalendarUtil.getFormat2(daysAgo(0)));
        assertEquals("昨天", CalendarUtil.getFormat2(daysAgo(1)));
        assertEquals("前天", CalendarUtil.getFormat2(daysAgo(2)));
        // An older time in this two-digit-year form is shown as a full date rather than a relative
        // label.
        assertEquals("2019-03-05", CalendarUtil.getFormat2("19-03-05 08:00"));
        assertEquals("前天", CalendarUtil.getFavTimeFormat2(
                CalendarUtil.YMDHMS_SDF.format(CalendarUtil.DF_ALL.parse(daysAgo(2), new java.text.ParsePosition(0)))));
    }

    @Test
    public void answerWithoutErrIsAFailure() {
        assertEquals(0, Json2Obj.getErrCode("{\"err\":0}"));
        // An answer with no err field and a body that is not JSON both give -1, the same as a
        // failure.
        assertEquals(-1, Json2Obj.getErrCode("{\"msg\":\"ok\"}"));
        assertEquals(-1, Json2Obj.getErrCode("<html>"));
    }

    @Test
    public void topicTagInsideTopicAndEmptyHotTags() throws Exception {
        // The tag id is read from the tag_id nested inside "topic", not from the top level.
        assertEquals(3, Json2Obj.parseJson2Article(
                "{\"err\":0,\"topic\":{\"id\":7,\"tag_id\":3,\"author\":{\"name\":\"a\"}}}").tagId);
        assertEquals(0, Json2Obj.parseJson2Arr("{\"err\":0,\"tags\":[]}").size());
    }
}

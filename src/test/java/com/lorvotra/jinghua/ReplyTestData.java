package com.lorvotra.jinghua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;

/** Replies, answers and supports made on the server stand-in, a dead network, and a list's rows. */
public final class ReplyTestData {
    private static final String API = "http://api.host.example/suishen/";

    private ReplyTestData() {
    }

    /** The logged-in user comments on a topic (parent -1) or answers a reply; returns the new id. */
    public static int post(int topic, int parent, String text) throws Exception {
        JinghuaApplication app = (JinghuaApplication) RuntimeEnvironment.getApplication();
        return Json2Obj.getInt(app.pubComment(app, app.getToken(), topic, 1, parent, text), "postid");
    }

    /** 小鹿 comments on a topic (parent -1) or answers a reply; returns the new id. */
    public static int postAsDeer(int topic, int parent, String text) throws Exception {
        JSONObject login = new JSONObject(AppHttpClient.http_post(API + "passport/login",
                params("account", "小鹿", "passwd", "123456")));
        String token = login.getInt("uid") + "@" + login.getString("token");
        return Json2Obj.getInt(AppHttpClient.http_post(API + "reply/create",
                params("token", token, "id", topic, "postid", parent, "content", text)), "postid");
    }

    /** 小鹿 answers the reply, and a visitor's device supports it; returns the answer's id. */
    public static int answerAndSupport(int topic, int reply) throws Exception {
        int answer = postAsDeer(topic, reply, "@me:说得对");
        supportByDevice(reply);
        return answer;
    }

    public static void supportByDevice(int reply) throws Exception {
        AppHttpClient.http_post(API + "support/reply", params("postid", reply, "did", "d" + System.nanoTime()));
    }

    /** Every request fails to connect (a dead proxy) until setNetworkDown(false). */
    public static void setNetworkDown(boolean down) {
        for (String p : new String[] {"http", "https"}) {
            if (down) {
                System.setProperty(p + ".proxyHost", "127.0.0.1");
                System.setProperty(p + ".proxyPort", "9");
            } else {
                System.clearProperty(p + ".proxyHost");
                System.clearProperty(p + ".proxyPort");
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> rows(ListView list, Class<T> type) {
        List<T> rows = new ArrayList<T>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                rows.add((T) adapter.getItem(i));
            }
        }
        return rows;
    }

    private static HashMap<String, Object> params(Object... kv) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }
}

/*
 * Turns JSON response text into the app's model objects (boards, articles, a special topic with
 * its articles, home-page slides plus topics, feedback messages, favourites, search results and
 * tag strings), plus small helpers that read one top-level value. Every parser follows the same
 * path: it builds a JSONObject from the raw text, reads a named array or object, and copies each
 * field into a fresh model. Fields read with opt* fall back to 0 or an empty string, while fields
 * read with get* are required, so one missing key aborts the whole list. A JSONException is logged
 * and rethrown as an AppException; the get* helpers at the end return null or -1 instead of
 * throwing.
 */
package com.lorvotra.jinghua.https;

import android.content.Context;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.Board;
import com.lorvotra.jinghua.model.FeedBack;
import com.lorvotra.jinghua.model.Slides;
import com.lorvotra.jinghua.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json2Obj {
    public static final String TAG = "Json2Obj";

    /**
     * Reads the "board" array into Board objects; a missing "board" key or malformed text becomes
     * an AppException.
     */
    public static final ArrayList<Board> parseJsonToBoardList(String json) throws AppException {

        try {
            ArrayList<Board> res = new ArrayList<Board>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("board");
            for (int i = 0; i < array.length(); i++) {
                Board tmp = new Board();
                // opt(i) returns the raw element, and the cast assumes each array entry is a JSON
                // object.
                JSONObject boardObj = (JSONObject) array.opt(i);
                tmp.id = boardObj.optInt("id");
                tmp.name = boardObj.optString("name");
                tmp.todaynum = boardObj.optInt("todaynum");
                // optInt gives 0 for a missing or non-numeric id, so such entries are dropped; an
                // input of three boards with ids 2, 0 and 7 yields a list of two.
                if (tmp.id != 0) {
                    res.add(tmp);
                }
            }
            return res;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }

    /**
     * Reads the "topics" array into Articles, stamping each with the given board id as a string;
     * every field is optional, so only the missing array or bad JSON fails the call.
     */
    public static final ArrayList<Article> parseJson2ArticleList(JinghuaApplication appContext, Context context, String json, int boradid) throws AppException {
        try {
            ArrayList<Article> res = new ArrayList<Article>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("topics");
            for (int i = 0; i < array.length(); i++) {
                Article tmp = new Article();
                JSONObject articleObj = (JSONObject) array.opt(i);
                tmp.id = articleObj.optInt("id");
                tmp.type = articleObj.optInt("type");
                tmp.title = articleObj.optString("title");
                tmp.text = articleObj.optString("text");
                tmp.pic = articleObj.optString("pic");
                tmp.pic_width = articleObj.optInt("pic_width");
                tmp.pic_height = articleObj.optInt("pic_height");
                tmp.original_pic = articleObj.optString("original_pic");
                tmp.author = articleObj.optString("author");
                tmp.favcnt = articleObj.optInt("favcnt");
                tmp.replycnt = articleObj.optInt("replycnt");
                tmp.avatar = articleObj.optString("avatar");
                tmp.posttime = articleObj.optString("posttime");
                tmp.day = articleObj.optString("day");
                tmp.hits = articleObj.optInt("hits");
                // The test is on the whole raw response, not on this element: if "edittime"
                // appears anywhere, every article gets optString, which is "" for entries without
                // it; otherwise editTime keeps whatever default Article gives it.
                if (json.contains("edittime")) {
                    tmp.editTime = articleObj.optString("edittime");
                }
                tmp.boardid = String.valueOf(boradid);
                // File-specific fields are copied only for file-type topics, so other articles
                // leave them at Article's defaults.
                if (tmp.type == Urls.ARTICLE_TYPE_FILE) {
                    tmp.fileext = articleObj.optString("fileext");
                    tmp.filesize = articleObj.optString("filesize");
                    tmp.filemimetype = articleObj.optString("filemimetype");
                }

                res.add(tmp);
            }
            return res;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }


    /**
     * Same topic parsing as the overload above, but it also sets tagId, which makes "tag_id"
     * required for most boards.
     */
    public static final ArrayList<Article> parseJson2ArticleList(String json, int boardId) throws AppException {
        try {
            ArrayList<Article> res = new ArrayList<Article>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("topics");
            for (int i = 0; i < array.length(); i++) {
                Article tmp = new Article();
                JSONObject articleObj = (JSONObject) array.opt(i);
                tmp.id = articleObj.optInt("id");
                tmp.type = articleObj.optInt("type");
                tmp.boardid = String.valueOf(boardId);
                tmp.title = articleObj.optString("title");
                tmp.text = articleObj.optString("text");
                tmp.pic = articleObj.optString("pic");
                tmp.pic_width = articleObj.optInt("pic_width");
                tmp.pic_height = articleObj.optInt("pic_height");
                tmp.original_pic = articleObj.optString("original_pic");
                tmp.author = articleObj.optString("author");
                tmp.favcnt = articleObj.optInt("favcnt");
                tmp.replycnt = articleObj.optInt("replycnt");
                tmp.avatar = articleObj.optString("avatar");
                tmp.posttime = articleObj.optString("posttime");
                tmp.day = articleObj.optString("day");
                tmp.hits = articleObj.optInt("hits");
                if (tmp.type == Urls.ARTICLE_TYPE_FILE) {
                    tmp.fileext = articleObj.optString("fileext");
                    tmp.filesize = articleObj.optString("filesize");
                    tmp.filemimetype = articleObj.optString("filemimetype");
                }
                // As in the other list parsers, this checks the raw text, so one element carrying
                // "edittime" makes every element read it.
                if (json.contains("edittime")) {
                    tmp.editTime = articleObj.optString("edittime");
                }
                // Boards 4 and 5 are given tag 0 without reading the field; for any other board
                // getInt throws when an element lacks a numeric "tag_id", and the whole list is
                // lost through the AppException.
                if (boardId == 4 || boardId == 5) {
                    tmp.tagId = 0;
                } else {
                    tmp.tagId = articleObj.getInt("tag_id");
                }
                res.add(tmp);
            }
            return res;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }

    /**
     * Board-agnostic variant: no board id or tag is set, and all per-topic fields are optional.
     */
    public static final ArrayList<Article> parseJson2ArticleList(String json) throws AppException {
        try {
            ArrayList<Article> res = new ArrayList<Article>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("topics");
            for (int i = 0; i < array.length(); i++) {
                Article tmp = new Article();
                JSONObject articleObj = (JSONObject) array.opt(i);
                tmp.id = articleObj.optInt("id");
                tmp.type = articleObj.optInt("type");
                tmp.title = articleObj.optString("title");
                tmp.text = articleObj.optString("text");
                tmp.pic = articleObj.optString("pic");
                tmp.pic_width = articleObj.optInt("pic_width");
                tmp.pic_height = articleObj.optInt("pic_height");
                tmp.original_pic = articleObj.optString("original_pic");
                tmp.author = articleObj.optString("author");
                tmp.favcnt = articleObj.optInt("favcnt");
                tmp.replycnt = articleObj.optInt("replycnt");
                tmp.avatar = articleObj.optString("avatar");
                tmp.posttime = articleObj.optString("posttime");
                tmp.day = articleObj.optString("day");
                tmp.hits = articleObj.optInt("hits");
                if (tmp.type == Urls.ARTICLE_TYPE_FILE) {
                    tmp.fileext = articleObj.optString("fileext");
                    tmp.filesize = articleObj.optString("filesize");
                    tmp.filemimetype = articleObj.optString("filemimetype");
                }
                if (json.contains("edittime")) {
                    tmp.editTime = articleObj.optString("edittime");
                }
                res.add(tmp);
            }
            return res;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }

    /**
     * Returns a map holding exactly one entry: the header article built from the "special" object,
     * mapped to the list parsed from "topics".
     */
    public static final HashMap<Article, ArrayList<Article>> parseJson2SpecialArticleList(String json) throws AppException {
        try {
            HashMap<Article, ArrayList<Article>> map = new HashMap<Article, ArrayList<Article>>();
            ArrayList<Article> res = new ArrayList<Article>();
            JSONObject jsonObject = new JSONObject(json);

            // Unlike the topic fields, most header fields use get*, so a "special" object missing
            // type_name, type_color, title, short_title, pic, hits, posttime or link fails the
            // whole parse.
            JSONObject specialObj = jsonObject.getJSONObject("special");
            Article special = new Article();
            special.id = specialObj.optInt("id");
            special.type = specialObj.optInt("type");
            special.type_name = specialObj.getString("type_name");

            special.typeColor = specialObj.getString("type_color");
            special.title = specialObj.getString("title");
            special.shortTitle = specialObj.getString("short_title");
            special.pic = specialObj.getString("pic");
            special.hits = specialObj.getInt("hits");
            special.posttime = specialObj.getString("posttime");
            special.link = specialObj.getString("link");
            // Both mlink and link are filled from the same "link" key.
            special.mlink = specialObj.getString("link");
            // The header has no text of its own, so its title is reused as text.
            special.text = special.title;

            JSONArray array = jsonObject.getJSONArray("topics");
            for (int i = 0; i < array.length(); i++) {
                Article tmp = new Article();
                JSONObject articleObj = (JSONObject) array.opt(i);
                tmp.id = articleObj.optInt("id");
                tmp.type = articleObj.optInt("type");
                tmp.title = articleObj.optString("title");
                tmp.text = articleObj.optString("text");
                tmp.pic = articleObj.optString("pic");
                tmp.pic_width = articleObj.optInt("pic_width");
                tmp.pic_height = articleObj.optInt("pic_height");
                tmp.original_pic = articleObj.optString("original_pic");
                tmp.author = articleObj.optString("author");
                tmp.favcnt = articleObj.optInt("favcnt");
                tmp.replycnt = articleObj.optInt("replycnt");
                tmp.avatar = articleObj.optString("avatar");
                tmp.posttime = articleObj.optString("posttime");
                tmp.day = articleObj.optString("day");
                tmp.hits = articleObj.optInt("hits");
                if (tmp.type == Urls.ARTICLE_TYPE_FILE) {
                    tmp.fileext = articleObj.optString("fileext");
                    tmp.filesize = articleObj.optString("filesize");
                    tmp.filemimetype = articleObj.optString("filemimetype");
                }
                // The three tag flags are required for every topic; one element without them makes
                // the method throw.
                tmp.jiang = articleObj.getInt("tag_jiang");
                tmp.pin = articleObj.getInt("tag_pin");
                tmp.xue = articleObj.getInt("tag_xue");
                res.add(tmp);
            }
            map.put(special, res);
            return map;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }

    /**
     * 将首页的返回值转为 List<Article>
     */
    public static final ArrayList<Article> parseJson2HomeImageArticleList(String json) throws AppException {
        try {
            ArrayList<Article> res = new ArrayList<Article>();
            JSONObject jsonObject = new JSONObject(json);


            // A missing "slides" array throws before any topic is read, so the home feed needs
            // both arrays.
            JSONArray arrayPics = jsonObject.getJSONArray("slides");

            // One shared Article gathers every slide; its type, board and editTime are reassigned
            // on each pass, so editTime ends up as the last slide's value.
            Article tmpImages = new Article();
            for (int j = 0; j < arrayPics.length(); j++) {
                Slides slides = new Slides();
                JSONObject articleObj = (JSONObject) arrayPics.opt(j);
                slides.id = articleObj.optInt("id");
                slides.type = articleObj.optInt("type");
                slides.pic = articleObj.optString("pic");
                slides.block_type = articleObj.optString("block_type");
                slides.title = articleObj.optString("title");
                slides.editTime = articleObj.optString("edittime");
                tmpImages.type = Urls.ARTICEL_TYPE_VIEW_FLOW;
                tmpImages.boardid = "1";
                tmpImages.editTime = slides.editTime;
                tmpImages.slides.add(slides);
            }
            if (tmpImages != null) {
                // The slide holder is added only when at least one slide was parsed; with an empty
                // "slides" array the result starts directly with the topics.
                if (tmpImages.slides.size() > 0) {
                    res.add(tmpImages);
                }
            }

            JSONArray array = jsonObject.getJSONArray("topics");
            for (int i = 0; i < array.length(); i++) {
                Article tmp = new Article();
                JSONObject articleObj = (JSONObject) array.opt(i);
                tmp.id = articleObj.optInt("id");
                tmp.type = articleObj.optInt("type");
                // File-type topics are renumbered to 8, and the remapped value is what the type 9
                // check below sees.
                if (tmp.type == Urls.ARTICLE_TYPE_FILE) {
                    tmp.type = 8;
                }
                // Type 9 entries carry extra display fields; type_color, special_type and
                // today_new are required here, and the colour is trimmed of surrounding
                // whitespace.
                if (tmp.type == 9) {
                    tmp.type_name = articleObj.optString("type_name");
                    tmp.shortTitle = articleObj.optString("short_title");
                    tmp.typeColor = articleObj.getString("type_color").trim();
                    tmp.speciatType = articleObj.getInt("special_type");
                    tmp.todayNew = articleObj.getInt("today_new");
                }
                // tag_id is required for every home topic, whatever its type.
                tmp.tagId = articleObj.getInt("tag_id");
                tmp.title = articleObj.optString("title");
                tmp.text = articleObj.optString("text");
                tmp.pic = articleObj.optString("pic");
                tmp.pic_width = articleObj.optInt("pic_width");
                tmp.pic_height = articleObj.optInt("pic_height");
                tmp.original_pic = articleObj.optString("original_pic");
                tmp.author = articleObj.optString("author");
                tmp.favcnt = articleObj.optInt("favcnt");
                tmp.replycnt = articleObj.optInt("replycnt");
                tmp.avatar = articleObj.optString("avatar");
                tmp.posttime = articleObj.optString("posttime");
                tmp.day = articleObj.optString("day");
                tmp.hits = articleObj.optInt("hits");
                if (json.contains("edittime")) {
                    tmp.editTime = articleObj.optString("edittime");

                }
                tmp.boardid = "1";
                // fileext is read for every topic here, not only for file types, so non-file
                // entries usually get "".
                tmp.fileext = articleObj.optString("fileext");

                res.add(tmp);
            }
            return res;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }

    /**
     * Parses a single "topic" object with its nested "author"; the author object and its "name"
     * are required, other fields fall back to defaults.
     */
    public static final Article parseJson2Article(String json) throws AppException {

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject articleObj = jsonObject.getJSONObject("topic");
            Article tmp = new Article();
            tmp.id = articleObj.optInt("id");
            tmp.title = articleObj.optString("title");
            tmp.posttime = articleObj.optString("posttime");
            tmp.replycnt = articleObj.optInt("replycnt");
            tmp.favcnt = articleObj.optInt("favcnt");
            tmp.hits = articleObj.optInt("hits");
            tmp.isclosed = articleObj.optString("isclosed");
            tmp.contents = articleObj.optString("contents");
            // Checks the raw text, so an "edittime" found elsewhere in the response still sets
            // editTime, possibly to "".
            if (json.contains("edittime")) {
                tmp.editTime = articleObj.optString("edittime");
            }
            JSONObject authorObj = articleObj.getJSONObject("author");
            tmp.author = authorObj.getString("name");
            tmp.avatar = authorObj.optString("avatar");
            tmp.type = articleObj.optInt("type");
            tmp.mlink = articleObj.optString("mlink");
            tmp.link = articleObj.optString("link");
            tmp.text = articleObj.optString("text");
            // When "tag_id" occurs anywhere in the text, the topic's own value wins; if it is
            // missing or not a number, the fallback comes from the top-level "tag_id" via getInt,
            // or -1 if that is absent too. For example, a topic without tag_id in a response whose
            // root has "tag_id": 3 gets 3. The fallback is evaluated before optInt runs, so the
            // JSON is parsed a second time on every call.
            if (json.contains("tag_id")) {
                tmp.tagId = articleObj.optInt("tag_id", getInt(json, "tag_id"));
            } else {
                tmp.tagId = 0;
            }
            return tmp;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }

    /**
     * Reads only id, title, posttime and edittime from "topic"; anything else in the object is
     * ignored.
     */
    public static final Article parseJson2RundBestArticle(String json) throws AppException {

        try {

            JSONObject jsonObject = new JSONObject(json);
            JSONObject articleObj = jsonObject.getJSONObject("topic");
            Article tmp = new Article();
            tmp.id = articleObj.optInt("id");
            tmp.title = articleObj.optString("title");
            tmp.posttime = articleObj.optString("posttime");
            if (json.contains("edittime")) {
                tmp.editTime = articleObj.optString("edittime");
            }

            return tmp;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }

    /**
     * Parses a file-style "topic": fileext, filesize and the nested author with its "id" are
     * required, other fields are optional.
     */
    public static final Article parseJson2_6Article(String json) throws AppException {

        try {

            JSONObject jsonObject = new JSONObject(json);
            JSONObject articleObj = jsonObject.getJSONObject("topic");
            Article tmp = new Article();
            tmp.id = articleObj.optInt("id");
            tmp.type = articleObj.optInt("type");
            tmp.title = articleObj.optString("title");
            tmp.downcnt = articleObj.optInt("downcnt");
            tmp.uploadtime = articleObj.optString("uploadtime");
            tmp.posttime = articleObj.optString("posttime");
            tmp.contents = articleObj.optString("contents");
            tmp.filemimetype = articleObj.optString("filemimetype");
            tmp.fileext = articleObj.getString("fileext");
            tmp.filesize = articleObj.getString("filesize");
            JSONObject authorObj = articleObj.getJSONObject("author");
            // The author field receives the author object's "id", not a name as in
            // parseJson2Article.
            tmp.author = authorObj.getString("id");
            tmp.avatar = authorObj.optString("avatar");
            tmp.mlink = articleObj.optString("mlink");
            tmp.link = articleObj.optString("link");
            return tmp;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }

    // 将返回值转为反馈列表
    public static final ArrayList<FeedBack> parseJson2Feedback(String json) throws AppException {

        try {
            ArrayList<FeedBack> res = new ArrayList<FeedBack>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("feedbacks");
            for (int i = 0; i < array.length(); i++) {
                JSONObject feedbackObj = (JSONObject) array.opt(i);
                FeedBack tmp = new FeedBack();
                tmp.id = feedbackObj.optInt("id");
                tmp.parentId = feedbackObj.optString("parent_id");
                tmp.platformId = feedbackObj.optString("platform_id");
                tmp.utype = feedbackObj.optString("utype");
                // utype "2" marks a message to show on the left; any other value, including a
                // missing one (""), gives false.
                if ("2".equals(tmp.utype)) {
                    tmp.isLeftMsg = true;
                } else {
                    tmp.isLeftMsg = false;
                }
                tmp.uid = feedbackObj.optString("uid");
                tmp.did = feedbackObj.optString("did");
                tmp.content = feedbackObj.optString("content");
                tmp.timeAdd = feedbackObj.optString("time_add");
                tmp.timeReply = feedbackObj.optString("time_reply");
                tmp.day = feedbackObj.optString("day");
                tmp.postTime = feedbackObj.optString("posttime");
                // maxid and minid sit at the root but are copied into each item; they are
                // required, so a non-empty list without them throws, while an empty array returns
                // without ever reading them.
                tmp.maxid = jsonObject.getString("maxid");
                tmp.minid = jsonObject.getString("minid");
                res.add(tmp);
            }
            return res;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }

    }

    // 我的收藏帖子列表
    public static final ArrayList<Article> parseJson2FavArticles(String json) throws AppException {
        try {
            ArrayList<Article> res = new ArrayList<Article>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("topics");
            for (int i = 0; i < array.length(); i++) {
                Article tmp = new Article();
                JSONObject articleObj = (JSONObject) array.opt(i);
                tmp.author = articleObj.getString("author");
                tmp.favcnt = articleObj.optInt("favcnt");
                tmp.favtime = articleObj.optString("favtime");
                tmp.fileext = articleObj.optString("fileext");
                tmp.hits = articleObj.optInt("hits");
                tmp.id = articleObj.optInt("id");
                tmp.isdel = articleObj.optInt("isdel");
                tmp.replycnt = articleObj.optInt("replycnt");
                tmp.title = articleObj.optString("title");
                tmp.type = articleObj.optInt("type");
                // Every parsed favourite gets isArticleFav 0 regardless of what the response
                // holds.
                tmp.isArticleFav = 0;
                res.add(tmp);
            }
            return res;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }

    /**
     * Compact topic parsing for search results; only id, type, title, author, counters and
     * posttime are kept, and "author" is required.
     */
    public static final ArrayList<Article> parseJson2SearchArticle(String json) throws AppException {
        try {
            ArrayList<Article> res = new ArrayList<Article>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("topics");
            for (int i = 0; i < array.length(); i++) {
                Article tmp = new Article();
                JSONObject articleObj = (JSONObject) array.opt(i);
                tmp.id = articleObj.optInt("id");
                tmp.type = articleObj.optInt("type");
                tmp.title = articleObj.optString("title");
                tmp.author = articleObj.getString("author");
                tmp.favcnt = articleObj.optInt("favcnt");
                tmp.hits = articleObj.optInt("hits");
                tmp.replycnt = articleObj.optInt("replycnt");
                tmp.posttime = articleObj.optString("posttime");
                res.add(tmp);
            }
            return res;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }

    /**
     * 将json数组转化为StringArr
     */
    public static final ArrayList<String> parseJson2Arr(String json) throws AppException {
        Log.e("tags", json);
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String stringReplace = jsonObject.getString("tags").replace("[", "").replace("]", "").replace("\"", "");
            // Splitting an empty string would give one empty entry, so "[]" is mapped to an empty
            // array instead, producing an empty list.
            String[] arrayStr = stringReplace.length() == 0 ? new String[0] : stringReplace.split(",");
            for (int i = 0; i < arrayStr.length; i++) {
                list.add(arrayStr[i]);
            }
            Log.v(TAG, list.toString());
            return list;
        } catch (JSONException e) {
            Log.v(TAG, e.getMessage());
            throw AppException.json(e);
        }
    }

    /**
     * Returns the root "err" value, or -1 when the text is not JSON or has no numeric "err";
     * org.json's getInt also accepts numeric strings such as "0".
     */
    public static int getErrCode(String json) {
        int err = -1;
        try {
            JSONObject jsonObject = new JSONObject(json);
            err = jsonObject.getInt("err");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return err;
    }

    /**
     * Returns the root "msg" as a string, or null when parsing fails or the key is absent; nothing
     * is thrown to the caller.
     */
    public static String getErrMsg(String json) {
        String msg = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            msg = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Generic form of getErrMsg for any root key: a non-string value comes back in its string
     * form, and a failure gives null.
     */
    public static String getString(String json, String key) {
        String msg = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            msg = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Generic root-level integer read, returning -1 on any failure; parseJson2Article relies on
     * that -1 as its last tag fallback.
     */
    public static int getInt(String json, String key) {
        int id = -1;
        try {
            JSONObject jsonObject = new JSONObject(json);
            id = jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

}

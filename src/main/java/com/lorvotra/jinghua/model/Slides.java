/*
 * One slide entry; Article.slides holds a list of these.
 */
package com.lorvotra.jinghua.model;

import java.io.Serializable;

public class Slides implements Serializable{

    public int id;
    public int type;
    public String title;
    public String pic;
    public String block_type;
    //编辑文章的编辑时间
    public String editTime;
    public Slides() {
    }
}

/*
 * Holds one forum post with fields named exactly like the keys that ForumFireModel.toMap writes,
 * so the same data can be read back into it.
 */
package com.cysavel.doogold.model;

public class ForumListModel {

    public String uid, color, date, name, forum, title, content;

    public ForumListModel() {
    }

    public ForumListModel(String uid, String color, String date, String name, String forum, String title, String content) {
        this.uid = uid;
        this.color = color;
        this.date = date;
        this.name = name;
        this.forum = forum;
        this.title = title;
        this.content = content;
    }

}

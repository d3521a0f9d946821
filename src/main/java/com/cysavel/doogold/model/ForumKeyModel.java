package com.cysavel.doogold.model;

/**
 * Forum post as read from Firebase Realtime Database. Field names equal the keys in
 * ForumFireModel.toMap.
 */
public class ForumKeyModel {

    public String uid, color, date, name, forum, title, content;

    public ForumKeyModel() {
    }

    public String getUid() {
        return uid;
    }

    public String getColor() {
        return color;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getForum() {
        return forum;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

package com.cysavel.doogold.model;

/**
 * Chat message as read from Firebase Realtime Database. Field names equal the keys in
 * ChatFireModel.toMap.
 */
public class ChatKeyModel {

    public String uid, color, date, name, comment;

    public ChatKeyModel() {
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

    public String getComment() {
        return comment;
    }
}

/*
 * Holds one chat message, with its author's uid, color and name, the date and the comment text,
 * for writing to Firebase Realtime Database. toMap returns these under the short keys uid, color,
 * date, name and comment, not the field names.
 */
package com.cysavel.doogold.model;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class ChatFireModel {

    public String strUID, strColor, strDate, strName, strComment;

    public ChatFireModel() {
    }

    public ChatFireModel(String strUID, String strColor, String strDate, String strName, String strComment) {
        this.strUID = strUID;
        this.strColor = strColor;
        this.strDate = strDate;
        this.strName = strName;
        this.strComment = strComment;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", strUID);
        result.put("color", strColor);
        result.put("date", strDate);
        result.put("name", strName);
        result.put("comment", strComment);

        return result;
    }
}

/*
 * Holds one forum post for writing to Firebase Realtime Database: its author's uid, color and
 * name, the date, its forum, and its title and content. toMap returns these under the short keys
 * uid, color, date, name, forum, title and content, which differ from the field names.
 */
package com.cysavel.doogold.model;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class ForumFireModel {

    public String strUID, strColor, strDate, strName, strForum, strTitle, strContent;

    public ForumFireModel() {
    }

    public ForumFireModel(String strUID, String strColor, String strDate, String strName, String strForum, String strTitle, String strContent) {
        this.strUID = strUID;
        this.strColor = strColor;
        this.strDate = strDate;
        this.strName = strName;
        this.strForum = strForum;
        this.strTitle = strTitle;
        this.strContent = strContent;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", strUID);
        result.put("color", strColor);
        result.put("date", strDate);
        result.put("name", strName);
        result.put("forum", strForum);
        result.put("title", strTitle);
        result.put("content", strContent);

        return result;
    }
}

/*
 * One row of the message list: conversation id and type, title, description, access right, avatar
 * and unread message count.
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * A serializable bean shaped like RelationSummary, except that the second field is a String type
 * instead of an int mid. id and message_num default to 0 and the strings to null until set.
 */
public class TalkSummary implements Serializable {

    private int id;
    /**
     * type is text here, unlike the int type in Talk, so comparisons on it must use equals rather
     * than ==.
     */
    private String type;
    private String title;
    private String description;
    private String access_right;
    private String snailview;
    /**
     * message_num is a plain int, so an unset count reads 0 and cannot be told apart from a real
     * count of zero.
     */
    private int message_num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccess_right() {
        return access_right;
    }

    public void setAccess_right(String access_right) {
        this.access_right = access_right;
    }

    public String getSnailview() {
        return snailview;
    }

    public void setSnailview(String snailview) {
        this.snailview = snailview;
    }

    public int getMessage_num() {
        return message_num;
    }

    public void setMessage_num(int message_num) {
        this.message_num = message_num;
    }
}

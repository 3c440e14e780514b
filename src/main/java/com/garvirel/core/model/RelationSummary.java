/*
 * One row of a relation list: ids, title, description, access right, avatar and unread message count.
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * A plain serializable bean with only the default constructor. Every field starts at Java's
 * default, so id, mid and message_num read 0 and the strings read null until their setters run.
 * The serialVersionUID is computed from the class shape, so adding, removing or retyping a field
 * changes it and copies serialized before can no longer be read.
 */
public class RelationSummary implements Serializable {

    private int id;
    private int mid;
    private String title;
    private String description;
    /**
     * The snake_case field name carries into getAccess_right and setAccess_right, so bean-style
     * property names match the field names. Renaming only one side makes them differ.
     */
    private String access_right;
    private String snailview;
    private int message_num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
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

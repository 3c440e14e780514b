/*
 * One message in a conversation: sender, texts, time, read marker, type and, for info cards, the
 * related object (relation_type, relation_id) with its display data.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A serializable bean for one message. The ints read, type and relation_id default to 0, and
 * user_id, a boxed Integer, defaults to null. Readers should expect those values when the source
 * left a field out.
 */
public class Talk implements Serializable {

    private Integer user_id;
    private String displayname;
    private String description;
    private String created;
    private String snailview;
    private int read;
    private int type;
    private int relation_id;
    /**
     * relation_type starts as the empty string rather than null. equals and isEmpty checks on it
     * work without a null test, unless setRelation_type was given null.
     */
    private String relation_type = "";
    /**
     * data is declared as Map, which is not Serializable itself. Serializing a Talk succeeds only
     * if the map passed to setData is a serializable implementation such as HashMap. It stays null
     * when never set.
     */
    private Map<String, String> data;

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getSnailview() {
        return snailview;
    }

    public void setSnailview(String snailview) {
        this.snailview = snailview;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(int relation_id) {
        this.relation_id = relation_id;
    }

    public String getRelation_type() {
        return relation_type;
    }

    public void setRelation_type(String relation_type) {
        this.relation_type = relation_type;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}

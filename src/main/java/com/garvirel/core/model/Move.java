/*
 * A move (a post on a demand): its id, the demand it belongs to, category, description,
 * subjects and media.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike most models here, both lists start as empty ArrayLists. On a fresh Move, getSubject and
 * getMedias therefore return a non-null empty list that callers can add to directly. A setter
 * passed null undoes that.
 */
public class Move implements Serializable {

    private int id;
    private int demand_id;
    private String demand_title;
    private String category;
    private String description;
    private List<String> subject = new ArrayList<String>();
    /**
     * Declared as the concrete ArrayList type, so setMedias accepts only an ArrayList and
     * getMedias hands one back. Changing this to List would change both signatures for every
     * caller.
     */
    private ArrayList<MediaSummary> medias = new ArrayList<MediaSummary>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDemand_id() {
        return demand_id;
    }

    public void setDemand_id(int demand_id) {
        this.demand_id = demand_id;
    }

    public String getDemand_title() {
        return demand_title;
    }

    public void setDemand_title(String demand_title) {
        this.demand_title = demand_title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live list, so adding a subject through it edits this Move in place.
     */
    public List<String> getSubject() {
        return subject;
    }

    public void setSubject(List<String> subject) {
        this.subject = subject;
    }

    public ArrayList<MediaSummary> getMedias() {
        return medias;
    }

    public void setMedias(ArrayList<MediaSummary> medias) {
        this.medias = medias;
    }
}

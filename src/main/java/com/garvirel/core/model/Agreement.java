/*
 * One agreement shown on a chance or person page: its title, description and image,
 * the related demand it opens, and the comments left on it.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class Agreement implements Serializable {

    private String title;
    private String description;
    private String image;
    private int relation_demand_id;
    private List<CommentSummary> comments;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getRelation_demand_id() {
        return relation_demand_id;
    }

    public void setRelation_demand_id(int relation_demand_id) {
        this.relation_demand_id = relation_demand_id;
    }

    public List<CommentSummary> getComments() {
        return comments;
    }

    public void setComments(List<CommentSummary> comments) {
        this.comments = comments;
    }
}

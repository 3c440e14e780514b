/*
 * A short linked item (a member, partner or demand) on a profile page: id, title,
 * description and image URL.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class NewItemSummary implements Serializable {

    private int id;
    private String title;
    private String description;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

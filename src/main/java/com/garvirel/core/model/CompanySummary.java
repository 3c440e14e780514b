/*
 * One organisation in search results and pickers: its id ("0" for one not created
 * yet), title and description.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class CompanySummary implements Serializable {

    private String id;
    private String title;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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
}

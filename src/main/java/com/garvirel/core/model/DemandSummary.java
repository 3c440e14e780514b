/*
 * A short entry in a list of the user's demands: its id and title.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class DemandSummary implements Serializable {

    private int id;
    private String title;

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
}

/*
 * One entry in a list of marks (followed or followed-by items): the id of the marked item.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class MarkSummary implements Serializable {

    private Integer id;
    private String title;
    private String description;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

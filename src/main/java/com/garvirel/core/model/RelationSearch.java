/*
 * One page of the user's relations: the filter tags (statis), the relation rows and a title.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class RelationSearch implements Serializable {

    private String title;
    private List<Tag> statis;
    private List<RelationSummary> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Tag> getStatis() {
        return statis;
    }

    public void setStatis(List<Tag> statis) {
        this.statis = statis;
    }

    public List<RelationSummary> getItems() {
        return items;
    }

    public void setItems(List<RelationSummary> items) {
        this.items = items;
    }
}

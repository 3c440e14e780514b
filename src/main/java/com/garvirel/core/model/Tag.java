/*
 * A filter tag shown above a list: id, title and whether it is the selected one.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class Tag implements Serializable {

    private String id;
    private String title;
    private boolean selected;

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

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * One contact in the invite list: title, description and whether it is checked.
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * Keeps a selection flag next to its two texts; selected starts false.
 */
public class ContactSummary implements Serializable {

    private String title;
    private String description;
    private boolean selected;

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

    /**
     * A get prefix on a boolean; Jackson still maps it, together with setSelected, to the property
     * selected.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

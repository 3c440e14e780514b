/*
 * A subject tag shown in the tag list of a move, with whether it is selected.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class MyTag implements Serializable {

    private String id;
    private String subject;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

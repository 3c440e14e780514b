/*
 * A member identity the user can act as: its id and title.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class MemberSummary implements Serializable {

    private Integer id;
    private String title;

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
}

/*
 * One user row in the user lists: user and demand ids, title, description, thumbnail and a local
 * selection flag.
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * A serializable bean for one user row. user_id and demand_id are primitive ints that default to
 * 0, and the three strings start null.
 */
public class UserSummary implements Serializable {

    private int user_id;
    private int demand_id;
    private String title;
    private String description;
    private String snailview;
    /**
     * selected starts false and belongs to this row only. Setting it on one row leaves every other
     * row's flag as it was, so single-choice behaviour must clear the other rows itself.
     */
    private boolean selected;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getDemand_id() {
        return demand_id;
    }

    public void setDemand_id(int demand_id) {
        this.demand_id = demand_id;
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

    public String getSnailview() {
        return snailview;
    }

    public void setSnailview(String snailview) {
        this.snailview = snailview;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

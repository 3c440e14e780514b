/*
 * One comment as listed under a relation or agreement: author, title, description,
 * rate, charge to read it, and its dig count and whether it can still be dug.
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so unset numbers read 0 and diggable reads false.
 */
public class CommentSummary implements Serializable {

    private int id;
    /**
     * user_id identifies the author by number, while displayname and snailview are kept as given.
     */
    private int user_id;
    private String displayname;
    private String snailview;
    private String title;
    private String description;
    /**
     * rate is a plain int with no range checked here.
     */
    private int rate;
    /**
     * charge is a float, unlike the int rate and dig count.
     */
    private float charge;
    /**
     * dig and diggable are set separately, so nothing here ties the count to whether digging is
     * still allowed.
     */
    private int dig;
    private boolean diggable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getSnailview() {
        return snailview;
    }

    public void setSnailview(String snailview) {
        this.snailview = snailview;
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

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public float getCharge() {
        return charge;
    }

    public void setCharge(float charge) {
        this.charge = charge;
    }

    public int getDig() {
        return dig;
    }

    public void setDig(int dig) {
        this.dig = dig;
    }

    /**
     * Uses a get prefix on a boolean; bean introspection and Jackson still read it as the property
     * diggable, paired with setDiggable.
     */
    public boolean getDiggable() {
        return diggable;
    }

    public void setDiggable(boolean diggable) {
        this.diggable = diggable;
    }
}

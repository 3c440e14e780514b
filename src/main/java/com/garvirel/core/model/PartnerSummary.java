/*
 * One partner in a relation or conversation: the user, the linked demand, display texts, avatar and
 * contact details (mobile, wechat, email, office).
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * The contact fields (mobile, wechat, email, office) are plain Strings with no format checks, so
 * each holds whatever its setter received, or null when never set. Getters return values
 * unchanged.
 */
public class PartnerSummary implements Serializable {

    /**
     * Both ids are primitive ints, so an unset user or demand reads 0, and a stored 0 cannot be
     * told apart from a missing value.
     */
    private int user_id;
    private int demand_id;
    private String title;
    private String displayname;
    private String description;
    /**
     * Two separate image fields, image and snailview, are stored side by side; this class does not
     * choose between them or fall back from one to the other.
     */
    private String image;
    private String snailview;
    private String mobile;
    private String wechat;
    private String email;
    private String office;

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

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSnailview() {
        return snailview;
    }

    public void setSnailview(String snailview) {
        this.snailview = snailview;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }
}

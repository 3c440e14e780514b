/*
 * One member row in an org's member management list: the membership id, the member's user id
 * and display name, the member's title in the org and status ("apply" while applying).
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class MemberMgmtSummary implements Serializable {

    private int id;
    private int user_id;
    private String displayname;
    private String title;
    private String status;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * One member row in an org's member management list: the membership id and the member's
 * user id.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class MemberMgmtSummary implements Serializable {

    private int id;
    private int user_id;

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
}

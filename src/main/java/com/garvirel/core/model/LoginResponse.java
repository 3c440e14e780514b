/*
 * The reply to a login: the logged-in user's id as text, plus a content payload that the app
 * reads but does not use.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class LoginResponse extends BaseResponse implements Serializable {

    private String userid;
    private Object content;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}

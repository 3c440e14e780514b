/*
 * Reply to getprofile: the current user's profile as a User in content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class ProfileResponse extends BaseResponse implements Serializable {

    private User content;

    public User getContent() {
        return content;
    }

    public void setContent(User content) {
        this.content = content;
    }
}

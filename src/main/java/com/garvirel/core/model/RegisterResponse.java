/*
 * Reply to register: on success it carries the new user's id.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class RegisterResponse extends BaseResponse implements Serializable {

    private Integer userId;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}

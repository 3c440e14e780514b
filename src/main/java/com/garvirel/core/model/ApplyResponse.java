/*
 * The reply to an apply: BaseResponse plus a condition telling what the user must do
 * next (such as verify, charge, personal, demand, modifydemand, relation) or a partner id.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class ApplyResponse extends BaseResponse implements Serializable {

    private String condition;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}

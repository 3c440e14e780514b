/*
 * The part every server reply shares: whether the call succeeded and a message (an error text, or
 * a value such as a code). Replies with a payload extend it.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private boolean success;
    private String message;
    /** What the user must do next when a call is refused (verify, charge, personal...). */
    private String condition;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
